/*
 * Typed-or-grid amount page inherited from NormalSupFragment, with its next button relabelled as a
 * next step. The button opens WyCfmFragment with the order amount under "money" and the card type,
 * instead of paying.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.widget.Button;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.WyCfmFragment;

public class WySupFragment extends NormalSupFragment {
	
	@Override
	protected void goToPay() {
		Bundle data = new Bundle();
        data.putString("money", payOrder.getAmount());
        BaseFragment f = new WyCfmFragment();
        f.setArguments(data);
        listener.onSwitchFragment(f, cardType);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		setNextStepText();
	}
	
	private void setNextStepText() {
		final Button nextStep = (Button) findView("goto_pay");
		if (null != nextStep) {
			nextStep.setText(RString("m4399_rec_next_step"));
		}
	}
}
