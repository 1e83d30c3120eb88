/*
 * Runs the SMS payment flow. pay applies the base checks and then sends an order request through
 * PayNotifyRequest; on success it stores the "order" field as orderId and passes the response to
 * the subclass's onOrderResult. A subclass can then call inquireSmsResult, which fetches the order
 * status by orderId: a confirmed payment finishes with code 9000, an unconfirmed one opens
 * SmsTimerFragment whose listener finishes later, and a failed request or empty body finishes with
 * code 7003. Every ending goes through BasePay.finishPay in SHOW mode.
 */
package cn.m4399.recharge.pay.impl;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.pay.PayRequest;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.callback.PayCallback;
import cn.m4399.recharge.model.callback.PayResultListener;
import cn.m4399.recharge.request.PayNotifyRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.fragment.other.SmsTimerFragment;
import cn.m4399.recharge.utils.common.FtnnLog;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

/**
 * SMS 计费.
 */
public abstract class SmsPay extends BasePay {
    public SmsPay(FragmentActivity activity, int channelId) {
        super(activity, channelId);
    }

    /**
     * A true result from BasePay.pay means the flow already stopped, either at the maintenance
     * dialog or a rejected amount, so the order is requested only on false; this method itself
     * always returns true.
     */
    @Override
    public boolean pay(Order order, PayCallback fragmentHost) {
        if (!super.pay(order, fragmentHost)) {
            RequestParams params =
                    this.buildRequestParams(channelId + "", this.payInfo);
            PayRequest<JSONObject> request = new PayRequest<JSONObject>(activity,
                    new PayNotifyRequest(params),
                    new PayRequest.RequestCallback<JSONObject>() {
                        @Override
                        public void onResult(boolean isOk, int code, String desc, JSONObject resultObj) {
                            if (isOk) {
                                // orderId is stored before onOrderResult runs, so the subclass and
                                // any later inquiry or timer already see it; optString yields ""
                                // if the field is absent.
                                orderId = resultObj.optString("order");
                                SmsPay.this.onOrderResult(resultObj);
                            } else {
                                // A failed order request only shows the toast; the flow ends
                                // without finishPay or any result fragment.
                                showOrderError(desc);
                            }
                        }
                    });
            // The processing message resource is passed to the request as the text it shows while
            // running.
            request.startRequest(RStringStr("m4399_rec_on_processing"));
        }
        return true;
    }

    /**
     * 接收订单之后的处理，由子类实现.
     *
     * @param resultObj 订单详细信息.
     */
    protected abstract void onOrderResult(JSONObject resultObj);

    //---------------------------------------------------------------------------------------

    /**
     * 查询短信付款结果.
     */
    protected void inquireSmsResult() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // The query depends on orderId, so it must come after a successful order request.
        String url =
                "https://sdk.example/pay/sdk_pay_notify.php?ac=display&porder=" + orderId;
        FtnnLog.v("SmsPay", "inquireSmsResult, url: " + url);
        httpClient.get(url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        FtnnLog.v("SmsPay", "inquireSmsResult: onSuccess: [ statusCode="
                                + statusCode
                                + ", response="
                                + response
                                + "]");
                        // An empty body counts as a failed request, so it gets the same
                        // unknown-error result.
                        if (null == response) {
                            onInquiryFailed();
                        } else {
                            handleInquiryResult(response);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        FtnnLog.v("SmsPay", "inquireSmsResult: onFailure: [ statusCode="
                                + statusCode
                                + ", errorResponse="
                                + errorResponse
                                + "]");
                        // Both failure overloads, for a JSON error body and for a plain string
                        // body, end in the same unknown-error result.
                        onInquiryFailed();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        FtnnLog.v("SmsPay", "inquireSmsResult: onFailure: [ statusCode="
                                + statusCode
                                + ", responseString="
                                + responseString
                                + "]");
                        onInquiryFailed();
                    }
                });
    }

    private void handleInquiryResult(JSONObject resultObj) {
        // optInt returns 0 when "upstat" is missing, so a response without it counts as not
        // uploaded and leads to the timer.
        int uploadStatus = resultObj.optInt("upstat");
        String orderStat = resultObj.optString("order_stat");
        String stat = resultObj.optString("stat");

        if (uploadStatus == 1) {
            // Success needs all three fields: upstat 1, order_stat "1" and stat "success"; for
            // example, upstat 1 with order_stat "0" still goes to the timer.
            if (orderStat.equals("1") && stat.equals("success")) {
                int code = 9000;
                PayResult result = new PayResult(channelId,
                        code,
                        getErrorMessage(code),
                        orderId,
                        null,
                        1);
                finishPay(result, DisplayMode.SHOW);
            } else {
                // An upload that is not yet confirmed does not fail the pay; the user waits on the
                // timer screen instead.
                showSmsTimer();
            }
        } else {
            showSmsTimer();
        }
    }

    /**
     * Unlike the success path, this result carries the channel's unknown-error text in place of null.
     */
    private void onInquiryFailed() {
        int code = 7003;
        PayResult result = new PayResult(channelId,
                code,
                getErrorMessage(code),
                orderId,
                channel.config.unknownError,
                1);
        finishPay(result, DisplayMode.SHOW);
    }

    //---------------------------------------------------------------------------------------

    /**
     * 展示短信倒计时界面.
     */
    public void showSmsTimer() {
        Bundle data = new Bundle();
        // The timer receives the order id under "porder", the same name the inquiry URL uses for
        // its order parameter.
        data.putString("porder", orderId);
        SmsTimerFragment timerFragment = new SmsTimerFragment();
        timerFragment.setArguments(data);
        timerFragment.setResultListener(new PayResultListener() {
            @Override
            public void onPayResult(PayResult result) {
                // Whatever result the timer reports takes the same finishing path as a direct
                // inquiry result.
                finishPay(result, DisplayMode.SHOW);
            }
        });
        // The timer is pushed as the next screen of the same channel, like a SHOW result.
        fragmentHost.onNextFragment(timerFragment, channelId);
    }
}
