/*
 * Unsupported-layout counterpart of the Wy page. goToPay never pays directly but switches to
 * WyCfmFragment, passing the order amount as "money" along with the card type. The next button is
 * relabelled as a next step.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.widget.Button;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.WyCfmFragment;

public class WyUnsupFragment extends NormalUnsupFragment {
	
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
