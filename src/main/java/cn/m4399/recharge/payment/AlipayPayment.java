/*
 * Runs an Alipay payment in two stages. First it posts the order to the server through
 * PayNotifyRequest and stores the returned order number in orderId. Then it builds a signed
 * parameter string and passes it to the SDK's PayTask on a new thread. The raw result string comes
 * back through mHandler, where parseResult turns it into a PayResult that carries that same
 * orderId. So orderId must be set before the task starts. A result with code 6001 never reaches
 * finishPay.
 */
package cn.m4399.recharge.payment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.validate.AmountValidator;
import cn.m4399.recharge.pay.impl.BasePay;
import cn.m4399.recharge.request.PayNotifyRequest;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.PayCallback;
import cn.m4399.recharge.pay.PayRequest;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.StringUtils;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 *   支付宝充值实现。
 *
 */
public class AlipayPayment extends BasePay {
    // 支付宝返回的结果码对应的提示资源
    static SparseArray<String> resultMessages = new SparseArray<String>();
    static {
        // Maps SDK result codes to string resource names; parseResult uses this table only when
        // the memo part of the result is empty, and any code not listed here falls back to the
        // generic online-failure resource.
        resultMessages.put(9000, "m4399_rec_result_success");
        resultMessages.put(8000, "m4399_rec_result_inquriying_result");
        resultMessages.put(4000, "m4399_rec_result_system_abnormal");
        resultMessages.put(4001, "m4399_rec_result_error_data");
        resultMessages.put(6001, "m4399_rec_result_user_canclled");
    }

    public static class AlipayFactory implements Factory {
        @Override
        public BasePay create(FragmentActivity activity, int channelId) {
            return new AlipayPayment(activity, channelId);
        }
    }

    /**
     * new Handler(Callback) binds to the Looper of the constructing thread, so this object must be
     * created on a thread that has one; handlePayResult then runs on that thread, not on the pay
     * thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 支付结果消息
            if (msg.what == 1) {
                handlePayResult((String)msg.obj);
            }
            return false;
        }

        private void handlePayResult(String result) {
            PayResult payResult = parseResult(result);
            // 用户取消时不结束本次支付
            if (payResult.getCode() != 6001) {
                finishPay(payResult, DisplayMode.ADD);
            }
        }
    });

    public AlipayPayment(FragmentActivity activity, int channelId) {
        super(activity, channelId);
        validator = new AmountValidator();
    }

    @Override
    protected RequestParams buildRequestParams(String channelId, Order payInfo) {
        RequestParams params = super.buildRequestParams(channelId, payInfo);
        params.put("body", RechargeSettings.getSettings().getGameName());
        return params;
    }

    @Override
    public boolean pay(Order payInfo, PayCallback fragmentHost) {
        // The base pay returns true when it has already handled the call; the order is requested
        // only when it returns false.
        if (!super.pay(payInfo, fragmentHost)) {
            // Reads the field this.payInfo, not the argument, when building the order request.
            RequestParams params = buildRequestParams(String.valueOf(channelId), this.payInfo);
            new PayRequest<JSONObject>(activity, new PayNotifyRequest(params),
                    new PayRequest.RequestCallback<JSONObject>() {
                @Override
                public void onResult(boolean isSuccess, int errno, String msg, JSONObject info) {
                    if (isSuccess) {
                        // Kept in the field so parseResult can put the same order number into the
                        // PayResult after the SDK call returns.
                        orderId = info.optString("order");
                        // 执行支付
                        startPayTask(info);
                    } else {
                        showOrderError(msg);
                    }
                }
            }).startRequest(RStringStr("m4399_rec_on_processing"));
        }
        return true;
    }

    protected void startPayTask(JSONObject response) {
        String payInfo = buildPayParams(response);
        // PayTask.pay blocks until the user leaves the SDK, so it runs on its own thread and
        // reports back only through mHandler.
        Thread payThread = new Thread(new PayTaskRunnable(payInfo));
        payThread.start();
    }

    private String buildPayParams(JSONObject response) {
        String params = response.optString("params");
        String sign = response.optString("sign");
        // sign 需要经过 URL 编码
        try {
            // UTF-8 is a charset every Java platform must support, so the catch should not run; if
            // it did, the unencoded sign would be sent.
            sign = URLEncoder.encode(sign, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Example: params a=1 and sign x/y give a=1&sign="x%2Fy"&sign_type="RSA".
        return params
                + "&sign=\"" + sign + "\"&"
                + "sign_type=\"RSA\"";
    }

    private class PayTaskRunnable implements Runnable {
        private String payInfo;

        public PayTaskRunnable(String payInfo) {
            this.payInfo = payInfo;
        }

        @Override
        public void run() {
            PayTask alipay = new PayTask(activity);
            String result = alipay.pay(payInfo);
            // Report to the main thread
            Message msg = mHandler.obtainMessage(1);
            msg.obj = result;
            msg.sendToTarget();
        }
    }

    private PayResult parseResult(String payResponse) {
        // Example: for resultStatus={9000};memo={} the code is 9000 and the memo is empty, so the
        // text comes from the resource mapped to 9000; 7020 is passed as the fallback value when
        // no number can be read.
        String result = StringUtils.extractSubstring(payResponse, "resultStatus=\\{", "\\}");
        int resultCode = StringUtils.str2Int(result, 7020);

        String extra = StringUtils.extractSubstring(payResponse, "\\};memo=\\{", "\\}");
        if (StringUtils.isEmpty(extra)) {
            extra = RStringStr(resultMessages.get(resultCode, "m4399_rec_result_failed_pay_online"));
        }

        return new PayResult(channelId, resultCode, extra, orderId, null, 1);
    }
}
