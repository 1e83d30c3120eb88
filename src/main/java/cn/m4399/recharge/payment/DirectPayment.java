/*
 * Turns the page result and the server response of a web payment into a PayResult, which is always
 * shown with DisplayMode.SHOW. Success needs stat success, order_stat 1 and no "msg=" in the page
 * result.
 */
package cn.m4399.recharge.payment;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.pay.impl.BasePay;
import cn.m4399.recharge.pay.impl.WebPay;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

/**
 * 网页充值类型，处理网页返回的充值结果
 *
 */
public class DirectPayment extends WebPay {
    public static class DirectFactory implements Factory {
        @Override
        public BasePay create(FragmentActivity activity, int channelId) {
            return new DirectPayment(activity, channelId);
        }
    }

    public DirectPayment(FragmentActivity activity, int channelId) {
        super(activity, channelId);
    }

    @Override
    protected void onAcDisplayResult(String acResult, JSONObject response) {
        // If the response is present but shows neither success nor "msg=", the result keeps code 0
        // and empty text.
        int resultCode = 0;
        String result = "";

        boolean hasError = StringUtils.hasKeyword(acResult, "msg=");
        if (response == null) {
            resultCode = 7001;
            result = getErrorMessage(resultCode);
        } else if (response.optString("stat").equals("success")
                && response.optString("order_stat").equals("1")
                && !hasError) {
            // 充值成功
            resultCode = 9000;
            result = getErrorMessage(resultCode);
        } else if (hasError) {
            // 有失败的情况，优先显示响应中的 msg
            resultCode = 7001;
            if (response.has("msg") && !response.isNull("msg")) {
                result = response.optString("msg");
            } else {
                result = getErrorMessage(resultCode);
            }
        }
        // Unlike CardPayment, the delay flag is always 1 here.
        finishPay(new PayResult(channelId, resultCode, result, orderId, null, 1),
                DisplayMode.SHOW);
    }
}
