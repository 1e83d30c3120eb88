/*
 * Builds the SMS fragment in the same order as the single-card factory: Hit for an allowed amount,
 * otherwise Miss if excess is supported.
 */
package cn.m4399.recharge.ui.fragment.factory;

import cn.m4399.recharge.model.PayErrors.PayException;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragmentFactory;
import cn.m4399.recharge.ui.fragment.concrete.SmsHitFragment;
import cn.m4399.recharge.ui.fragment.concrete.SmsMissFragment;

public class SmsFactory implements TypeFragmentFactory {

	@Override
	public TypeFragment createFragment(boolean supportExcess, boolean supportAmount)
			throws PayException {
		if (supportAmount) {
			return new SmsHitFragment();
		} else if (supportExcess) {
			return new SmsMissFragment();
		}

		// With both flags false no fragment fits, so a PayException is thrown.
		throw new PayException("Impossible to create such fragment: [ SMS, "
				+ supportExcess + ", " + supportAmount + "]");
	}

}
