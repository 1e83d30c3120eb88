/*
 * Exchanges the user's youbi balance through the server. Input is valid only when the base check
 * passes and the amount is no larger than the balance. The balance is a static string shared by
 * every instance. RechargeCenter resets it and fills it in after its own balance query. pay posts
 * the exchange request, and handleExchangeResult maps the response to a result code and order
 * number before finishing.
 */
package cn.m4399.recharge.payment;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.validate.AmountValidator;
import cn.m4399.recharge.pay.impl.BasePay;
import cn.m4399.recharge.request.PayNotifyRequest;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.PayCallback;
import cn.m4399.recharge.pay.PayRequest;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.ToastHelper;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

/**
 * 游币中心
 *
 */
public class YoubiPayment extends BasePay {
    public static class YoubiFactory implements Factory {
        @Override
        public BasePay create(FragmentActivity activity, int channelId) {
            return new YoubiPayment(activity, channelId);
        }
    }

    // 游币余额，未查询到时为 UninquiryYoubi
    protected static String youbiBalance = "UninquiryYoubi";

    public YoubiPayment(FragmentActivity activity, int channelId) {
        super(activity, channelId);
        // The amount validator feeds super.isInputValid, which must pass before the balance is
        // compared.
        validator = new AmountValidator();
    }

    // 判断余额与要兑换的游币之间的关系
    @Override
    protected boolean isInputValid(String amount) {
        FtnnLog.d("YoubiPayment", amount);
        // The balance is checked only when the base check passes; otherwise the input is
        // reported as not valid.
        if (super.isInputValid(amount)) {
            // Reached only after the base check, so the balance toast is never shown for input
            // that already failed.
            return checkBalance(amount);
        }

        return false;
    }

    // 余额不足时提示并返回 false
    private boolean checkBalance(String payAmount) {
        // 游币余额
        double youbis = StringUtils.str2Double(getYoubiBalance(), 0);
        // 充值的游币额
        double charge = StringUtils.str2Double(payAmount, 0);
        // Both strings are parsed with 0 as the fallback. The unqueried marker therefore counts as
        // a zero balance, and any amount above 0 is refused. Example: balance 50 and amount 60
        // give the toast and false.
        if (charge > youbis) {
            ToastHelper.showById(activity, FtnnRes.RString("m4399_rec_youbi_not_sufficient"),
                    2000);
            return false;
        }

        return true;
    }

    @Override
    public boolean pay(final Order payInfo, PayCallback fragmentHost) {
        // As in the other channels, the exchange request is sent only when the base pay returns
        // false; true is returned either way.
        if (!super.pay(payInfo, fragmentHost)) {
            RequestParams params = buildRequestParams(String.valueOf(channelId), this.payInfo);
            new PayRequest<JSONObject>(activity,
                    new PayNotifyRequest("https://pay.example/pay/sdk_pay_notify.php?ac=exchange", params),
                    new PayRequest.RequestCallback<JSONObject>() {
                @Override
                public void onResult(boolean isSuccess, int errno, String msg, JSONObject response) {
                    FtnnLog.d("YoubiPayment", isSuccess + ": " + errno + ": " + response);
                    if (isSuccess) {
                        handleExchangeResult(response);
                    } else {
                        showOrderError(msg);
                    }
                }
            }).startRequest(RStringStr("m4399_rec_exchanging_youbi"));
        }
        return true;
    }

    private void handleExchangeResult(JSONObject response) {
        int resultCode;
        String result = null;

        // A null response yields 7003 and an empty order number. Success takes ordernum, while the
        // failure branch takes order and the server's msg.
        if (response == null) {
            resultCode = 7003;
            orderId = "";
        } else if (response.optString("order_stat").equals("1")
                && response.optString("stat").equals("success")) {
            // 兑换游币成功
            resultCode = 9000;
            orderId = response.optString("ordernum");
        } else {
            resultCode = 7002;
            orderId = response.optString("order");
            result = response.optString("msg");
        }

        // optString returns an empty string, not null, when msg is absent. So the default text
        // fills in only for the null and success cases.
        if (result == null) {
            result = super.getErrorMessage(resultCode);
        }
        finishPay(new PayResult(channelId, resultCode, result, orderId, null, 1), DisplayMode.SHOW);
    }

    /**
     * Static state: any instance, and RechargeCenter, see the same value.
     */
    public static String getYoubiBalance() {
        return youbiBalance;
    }

    public static void setYoubiBalance(String balance) {
        youbiBalance = balance;
    }

    /**
     * Resets the balance to the unqueried marker, which checkBalance reads as 0 until a query
     * stores a real balance.
     */
    public static void resetYoubiBalance() {
        youbiBalance = "UninquiryYoubi";
    }
}
