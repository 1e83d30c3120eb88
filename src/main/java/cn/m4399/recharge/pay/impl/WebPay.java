/*
 * Runs web payment channels. The constructor sets up an AmountValidator and a progress dialog. pay
 * applies the base checks, asks the server for a payment URL through PayUrlRequest, takes the
 * order id from that URL and opens FtnnPayWebDialog on it. The dialog reports back through
 * webPayListener, either with a final result code that finishes the pay or with a captured display
 * URL. That URL is fetched while the progress dialog shows; a JSON reply goes to the subclass's
 * onAcDisplayResult and a failed request finishes with code 3003.
 */
package cn.m4399.recharge.pay.impl;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.pay.PayChannelSets;
import cn.m4399.recharge.pay.PayRequest;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.callback.PayCallback;
import cn.m4399.recharge.model.callback.PayWebCallback;
import cn.m4399.recharge.request.PayUrlRequest;
import cn.m4399.recharge.validate.AmountValidator;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnPayWebDialog;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

/**
 * Web 支付基类.
 */
public abstract class WebPay extends BasePay {
    /**
     * Created once per instance, then shown and hidden around each display-URL request.
     */
    protected MyProgressDialog progressDialog;

    public WebPay(FragmentActivity activity, int channelId) {
        super(activity, channelId);
        // 创建对金额进行检测的实例.
        this.validator = new AmountValidator();
        // Built in the constructor from the parsing-result message, so it exists before any
        // request can need it.
        this.progressDialog = MyProgressDialog.create(activity, RStringStr("m4399_rec_on_parsing_result"));
    }

    @Override
    public boolean pay(Order order, PayCallback fragmentHost) {
        // Same contract as BasePay.pay: a false result means the order request should go ahead.
        if (!super.pay(order, fragmentHost)) {
            // As in the SMS flow, the numeric channel id is sent as the pay_type text.
            RequestParams params =
                    this.buildRequestParams(channelId + "", this.payInfo);
            PayRequest<String> request = new PayRequest<String>(activity,
                    new PayUrlRequest(params),
                    new PayRequest.RequestCallback<String>() {
                        @Override
                        public void onResult(boolean isOk, int code, String desc, String payUrl) {
                            if (isOk) {
                                // The order id is taken from the returned URL, with "order=" and
                                // "&" as the bounds, before the dialog opens, so later results and
                                // queries can carry it.
                                orderId = StringUtils.extractSubstring(payUrl, "order=", "&");
                                showWebDialog(channelId, payUrl);
                            } else {
                                // No web dialog opens on failure; the toast with the server's
                                // description is the only feedback.
                                showOrderError(desc);
                            }
                        }
                    });
            request.startRequest(FtnnRes.RStringStr("m4399_rec_on_processing"));
        }
        return true;
    }

    /**
     * 展示 Web 支付界面.
     *
     * @param channelId 支付渠道 id.
     * @param url       接收订单后返回的网页地址.
     */
    private void showWebDialog(int channelId, String url) {
        FtnnPayWebDialog webDialog =
                FtnnPayWebDialog.newInstance(PayChannelSets.webDialogChannels.contains(channelId), url);
        webDialog.setPayCallback(this.webPayListener);
        // The dialog is shown on the activity's support fragment manager under the tag
        // "PayWebDialog".
        webDialog.show(activity.getSupportFragmentManager(), "PayWebDialog");
    }

    /**
     * A field initializer, so it is assigned before the constructor body runs; its callbacks read
     * channelId and orderId when they fire, not when it is created.
     */
    PayWebCallback webPayListener = new PayWebCallback() {
        @Override
        public void onCaptureAcDisplayUrl(String url) {
            requestAcDisplay(url);
        }

        @Override
        public void onPayFinished(int resultCode, String callbackRawResult) {
            // The message is the raw callback text from the web page, and the extra text is ""
            // rather than null, unlike the failure results in this flow.
            PayResult result = new PayResult(channelId,
                    resultCode,
                    callbackRawResult,
                    orderId,
                    "",
                    1);
            finishPay(result, DisplayMode.SHOW);
        }
    };

    /**
     * 向服务器申请订单的支付结果.
     *
     * @param url 回执地址.
     */
    protected void requestAcDisplay(final String url) {
        FtnnLog.v("WebPay", "requestAcDisplay: " + url);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Shown in onStart and hidden in onFinish, so the dialog closes after both
                        // success and failure.
                        progressDialog.showDialog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        progressDialog.hideDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        FtnnLog.v("WebPay", "onCaptureAcDisplayUrl, onSuccess: [ statusCode="
                                + statusCode
                                + ", response="
                                + response
                                + "]");

                        // The subclass gets both the queried URL and the parsed reply, and decides
                        // how to finish.
                        onAcDisplayResult(url, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        FtnnLog.v("WebPay", "onCaptureAcDisplayUrl, onFailure: [ statusCode="
                                + statusCode
                                + ", errorResponse="
                                + errorResponse
                                + "]");
                        showFailureResult();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        FtnnLog.v("WebPay", "onCaptureAcDisplayUrl, onFailure: [ statusCode="
                                + statusCode
                                + ", responseString="
                                + responseString
                                + "]");
                        showFailureResult();
                    }

                    private void showFailureResult() {
                        // Both failure overloads end here, with the text resolved from code 3003
                        // in the same way getErrorMessage does.
                        int code = 3003;
                        PayResult result = new PayResult(channelId,
                                code,
                                PayResult.resolveResultText(activity, code),
                                orderId,
                                null,
                                1);
                        finishPay(result, DisplayMode.SHOW);
                    }
                });
    }

    /**
     * 展示 Web 支付的支付结果
     *
     * @param url       回执地址
     * @param resultObj 服务器返回的回执信息
     */
    protected abstract void onAcDisplayResult(String url, JSONObject resultObj);
}
