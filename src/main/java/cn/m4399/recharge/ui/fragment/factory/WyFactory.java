/*
 * Builds the fragment for type 710 by excess support alone, Sup when true and Unsup otherwise; the
 * amount flag is unused and nothing is thrown.
 */
package cn.m4399.recharge.ui.fragment.factory;

import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragmentFactory;
import cn.m4399.recharge.ui.fragment.concrete.WySupFragment;
import cn.m4399.recharge.ui.fragment.concrete.WyUnsupFragment;

public class WyFactory implements TypeFragmentFactory {

	@Override
	public TypeFragment createFragment(boolean supportExcess, boolean supportAmount) {
		if (supportExcess) {
			return new WySupFragment();
		} else {
			return new WyUnsupFragment();
		}
	}

}
