/*
 * Unsupported-layout page whose next button is relabelled as a next step. For card types 80 and 79
 * it opens SmsCfmFragment with the order amount under "money" instead of paying directly. It also
 * receives the result of request 5554 from an activity. A returned success flag lets the channel,
 * cast to HuafubaoChannel, continue the payment; otherwise the payment finishes with a failure
 * result in SHOW mode.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.ActivityResultHandler;
import cn.m4399.recharge.pay.impl.BasePay;
import cn.m4399.recharge.pay.channel.impl.HuafubaoChannel;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.SmsCfmFragment;

public class SmsHitFragment extends NormalUnsupFragment implements ActivityResultHandler {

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

    @Override
    protected void goToPay() {
        if (cardType == 80
                || cardType == 79) {
            Bundle data = new Bundle();
            data.putString("money", payOrder.getAmount());

            BaseFragment f = new SmsCfmFragment();
            f.setArguments(data);

            listener.onSwitchFragment(f, cardType);
        } else {
            super.goToPay();
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored. A null intent gives result 7003; an intent whose succ
        // extra is not true gives 6002.
        if (requestCode == 5554) {
            if (null != data && data.getExtras().getBoolean("succ")) {
                ((HuafubaoChannel) payLauncher).continuePay();
            } else {
                final int result;
                if (null == data) {
                    result = 7003;
                } else {
                    result = 6002;
                }
                PayResult payResult = new PayResult(cardType, result, getResultText(result),
                        payLauncher.getOrderId(), null, 1);
                payLauncher.finishPay(payResult, BasePay.DisplayMode.SHOW);
            }
        }
    }
}
