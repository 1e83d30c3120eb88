/*
 * Builds the fragment for type 0 by excess support only, Sup when supported and Unsup otherwise;
 * supportAmount plays no part, so creation cannot fail.
 */
package cn.m4399.recharge.ui.fragment.factory;

import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragmentFactory;
import cn.m4399.recharge.ui.fragment.concrete.YbSupFragment;
import cn.m4399.recharge.ui.fragment.concrete.YbUnsupFragment;

public class YbFactory implements TypeFragmentFactory {

	@Override
	public TypeFragment createFragment(boolean supportExcess,
			boolean supportAmount) {
        if (supportExcess) {
            return new YbSupFragment();
        } else {
            return new YbUnsupFragment();
        }
	}

}
