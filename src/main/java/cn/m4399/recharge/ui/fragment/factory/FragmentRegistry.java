/*
 * Chooses the fragment for a pay type. create reads excess support from the settings and checks
 * whether the type allows the current order amount, then hands both flags to the factory
 * registered for that type id. Several ids share one factory class: 71, 76 and 77 use the normal
 * factory, for example.
 */
package cn.m4399.recharge.ui.fragment.factory;

import android.content.Context;
import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayErrors.PayException;
import cn.m4399.recharge.pay.PayTypeVector;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragmentFactory;

public class FragmentRegistry {
    /**
     * Public and static, so entries can be changed at runtime; the static block fills it when the
     * class loads.
     */
    public static SparseArray<TypeFragmentFactory> factories = new SparseArray<TypeFragmentFactory>();

    // Maps each pay type id to the factory that builds its fragment.
    static {
        factories.put(0, new YbFactory());
        factories.put(71, new NormalFactory());
        factories.put(72, new SingleCardFactory());
        factories.put(73, new MultiCardFactory());
        factories.put(74, new MultiCardFactory());
        factories.put(75, new MultiCardFactory());

        factories.put(76, new NormalFactory());
        factories.put(77, new NormalFactory());

        factories.put(79, new SmsFactory());
        factories.put(80, new SmsFactory());
        factories.put(82, new SmsFactory());
        
        factories.put(222, new SingleCardFactory());
        factories.put(710, new WyFactory());
    }

    public static TypeFragment create(int payType, Context context) {
        boolean supportExcess = RechargeSettings.getSettings().isSupportExcess();
        boolean supportAmount = PayTypeVector.getPayType(payType).matchesAllowMoney(Order.getInstance().getAmount());

        TypeFragment typeFragment = null;
        try {
            TypeFragmentFactory factory = factories.get(payType);
            // A factory throws PayException for flag combinations it has no fragment for; the
            // exception is logged and null is returned, which callers treat as nothing to show.
            typeFragment = factory.createFragment(supportExcess, supportAmount);
        } catch (PayException e) {
            e.printStackTrace();
        }

        return typeFragment;
    }
}
