/*
 * Handles card payments through the web flow. The card number and password come from the order's
 * extra1 and extra2. Both validation checks use them in place of the amount, and both go into the
 * request as kastr and kapwd. onAcDisplayResult reads the page result and the server response to
 * build a PayResult. finishPay then swaps the text for the card delay and card error codes.
 */
package cn.m4399.recharge.payment;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.validate.InputValidator;
import cn.m4399.recharge.pay.impl.BasePay;
import cn.m4399.recharge.pay.impl.WebPay;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

public class CardPayment extends WebPay {
    public static class CardFactory implements Factory {
        @Override
        public BasePay create(FragmentActivity activity, int channelId) {
            return new CardPayment(activity, channelId);
        }
    }

    public CardPayment(FragmentActivity activity, int channelId) {
        super(activity, channelId);
        validator = new InputValidator();
    }

    @Override
    protected RequestParams buildRequestParams(String channelId, Order payInfo) {
        RequestParams params = super.buildRequestParams(channelId, payInfo);
        // 充值卡充值特有的
        params.put("kastr", payInfo.getExtra1());
        params.put("kapwd", payInfo.getExtra2());
        return params;
    }

    @Override
    public boolean isPayTypeSupported(String amount) {
        // The amount argument is not used; only the card number and password from the order are
        // checked.
        return validator.checkAmount(activity, payInfo.getExtra1(), payInfo.getExtra2());
    }

    @Override
    protected boolean isInputValid(String amount) {
        return validator.checkInput(activity, payInfo.getExtra1(), payInfo.getExtra2());
    }

    @Override
    protected void onAcDisplayResult(String acResult, JSONObject response) {
        // delayed starts true, so a missing response is reported as delayed with code 7001.
        // finishPay then replaces its empty text with the card error tip.
        boolean delayed = true;
        int resultCode = 0;
        String result = "";

        // "msg=" in the page result marks an error. When neither it nor a success pair is present,
        // the code stays 0 with empty text.
        boolean hasError = StringUtils.hasKeyword(acResult, "msg=");
        if (response == null) {
            resultCode = 7001;
        } else {
            // 响应中的订单号与当前订单不一致时，按延迟处理
            delayed = response.optString("ordernum").equals(orderId) == false;
            // 同时存在 stat 和 order_stat 且值分别为 success 和 1 时表示充值成功
            if (response.optString("stat").equals("success")
                    && response.optString("order_stat").equals("1")
                    && hasError == false) {
                // 充值成功
                resultCode = 9000;
                result = getErrorMessage(resultCode);
            } else if (hasError && StringUtils.hasKeyword(acResult, "card-99")) {
                // 充值卡延迟
                delayed = true;
                // Example: a page result containing msg= and card-99 gives 9001 and delayed true,
                // even when the order numbers match.
                resultCode = 9001;
                result = getErrorMessage(resultCode);
            } else if (hasError) {
                resultCode = 7001;
                // A server msg set here for 7001 is later overwritten by the card error tip in
                // finishPay.
                if (response.has("msg") && !response.isNull("msg")) {
                    result = response.optString("msg");
                } else {
                    result = getErrorMessage(resultCode);
                }
            }
        }
        // The last argument is 1 when delayed and 0 otherwise.
        finishPay(new PayResult(channelId, resultCode, result, orderId, null,
                        delayed ? 1 : 0),
                DisplayMode.SHOW);
    }

    @Override
    public void finishPay(PayResult payResult, DisplayMode show) {
        // 充值卡延迟与失败时给出特定的提示
        if (payResult.getCode() == 9001) {
            // Runs for every result, so any text set earlier for 9001 or 7001 is replaced.
            payResult.setExtra(RStringStr("m4399_rec_card_delay_tips"));
        } else if (payResult.getCode() == 7001) {
            payResult.setExtra(RStringStr("m4399_rec_card_error_tips"));
        }

        super.finishPay(payResult, show);
    }
}
