/*
 * Builds the normal-type fragment from excess support alone: Sup when true, Unsup when false;
 * supportAmount is ignored, so this factory never throws.
 */
package cn.m4399.recharge.ui.fragment.factory;

import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragmentFactory;
import cn.m4399.recharge.ui.fragment.concrete.NormalSupFragment;
import cn.m4399.recharge.ui.fragment.concrete.NormalUnsupFragment;

public class NormalFactory implements TypeFragmentFactory {

	@Override
	public TypeFragment createFragment(boolean supportExcess, boolean supportAmount) {
		if (supportExcess) {
			return new NormalSupFragment();
		} else {
			return new NormalUnsupFragment();
		}
	}

}
