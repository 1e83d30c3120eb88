/*
 * Builds the multi-card fragment with excess support taking priority: excess true gives the Miss
 * fragment whatever the amount, and excess false with an allowed amount gives the Unsup fragment.
 */
package cn.m4399.recharge.ui.fragment.factory;

import cn.m4399.recharge.model.PayErrors.PayException;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragmentFactory;
import cn.m4399.recharge.ui.fragment.concrete.MultiCardMissFragment;
import cn.m4399.recharge.ui.fragment.concrete.MultiCardUnsupFragment;

public class MultiCardFactory implements TypeFragmentFactory {

	@Override
	public TypeFragment createFragment(boolean supportExcess, boolean supportAmount)
			throws PayException {
        if (supportExcess) {
            return new MultiCardMissFragment();
        } else if (supportAmount) {
            return new MultiCardUnsupFragment();
        } else {
            // Both flags false, such as an amount the type does not allow with excess off, has no
            // fragment and throws.
            throw new PayException("Impossible to create such fragment: [ MultiCard, " + supportExcess + ", " + supportAmount + "]");
        }
	}

}
