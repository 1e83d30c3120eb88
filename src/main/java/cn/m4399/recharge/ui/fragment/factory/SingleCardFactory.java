/*
 * Builds the single-card fragment with the amount check first. An allowed amount gives the Hit
 * fragment even with excess off; otherwise excess support gives the Miss fragment.
 */
package cn.m4399.recharge.ui.fragment.factory;

import cn.m4399.recharge.model.PayErrors.PayException;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragmentFactory;
import cn.m4399.recharge.ui.fragment.concrete.SingleCardHitFragment;
import cn.m4399.recharge.ui.fragment.concrete.SingleCardMissFragment;

public class SingleCardFactory implements TypeFragmentFactory {

	@Override
	public TypeFragment createFragment(boolean supportExcess, boolean supportAmount)
			throws PayException {
        if (supportAmount) {
            return new SingleCardHitFragment();
        } else if (supportExcess) {
            return new SingleCardMissFragment();
        } else {
            // With neither flag set this throws, and FragmentRegistry.create turns that into null.
            throw new PayException("Impossible to create such fragment: [ SingleCard, " + supportExcess + ", " + supportAmount + "]");
        }
	}

}
