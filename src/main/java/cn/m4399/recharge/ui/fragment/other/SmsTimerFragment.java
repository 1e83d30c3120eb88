/*
 * Shows a countdown page while an SMS payment settles, polling the server for the order's state.
 * initData reads the channel's pay config and order id, onStart runs a PayStatusTimer, and onStop
 * cancels it. On each one-second tick the timer sends a status query and refreshes the
 * remaining-seconds label. A query reporting the paid state yields result 9000, a failed or empty
 * query yields 7003, and a timer that runs out yields 9002. Every result goes to the listener from
 * setResultListener, so it must be set before the timer starts.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.pay.PayTypeVector;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callback.PayResultListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

/**
 * <br>
 * Desc: 显示短信倒计时 <br>
 */
public class SmsTimerFragment extends BaseFragment {

    private PayType payConfig;
    private String orderId;
    /**
     * Full countdown length in milliseconds, taken from the config's finishTime in seconds; a
     * finishTime of 60 gives 60000.
     */
    private long timeoutMillis;
    /**
     * Drives the label only: lowered by 1000 per tick and reset only in initData, so a restart in
     * onStart does not refill it.
     */
    private long remainingMillis;
    /**
     * Channel id used to look up payConfig and stamped on every PayResult this page sends.
     */
    private int payChannel;

    private PayStatusTimer countdownTimer;
    private PayResultListener resultListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(RLayout("m4399_rec_page_duanxin_timer"), container, false);
        // showTitle reads payConfig, so initData must already have run when the view is created.
        initViews();
        return rootView;
    }

    @Override
    protected void initData() {
        payChannel = getPayType();
        payConfig = PayTypeVector.getPayType(payChannel);
        orderId = getArguments().getString("porder");
        // finishTime is in seconds and CountDownTimer takes milliseconds, hence the factor of
        // 1000.
        timeoutMillis = payConfig.config.finishTime * 1000;
        remainingMillis = timeoutMillis;
    }

    protected void initViews() {
        showTitle();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new timer of the full timeoutMillis is built on every start, ticking each 1000 ms.
        countdownTimer = new PayStatusTimer(timeoutMillis, 1000);
        countdownTimer.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling stops further polling and keeps onFinish from reporting a timeout while the
        // page is stopped.
        countdownTimer.cancel();
    }

    public void setResultListener(PayResultListener listener) {
        this.resultListener = listener;
    }

    private void showTitle() {
        TextView title = (TextView) findView("sdk_title");
        if (title != null) {
            title.setText(payConfig.config.pageTitle);
        }
    }

    private class PayStatusTimer extends CountDownTimer {

        public PayStatusTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Reached only when no success or failure cancelled the timer first; the message text
            // comes from the config's unknownError.
            int code = 9002;
            PayResult result = new PayResult(payChannel, code, getResultText(code), orderId,
                payConfig.config.unknownError, 1);
            resultListener.onPayResult(result);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Once remainingMillis reaches zero, later ticks neither query nor change the label;
            // with 60000 the first tick leaves 59000.
            if (remainingMillis > 0) {
                inquiryPayResult();
                remainingMillis -= 1000;
                updateLeftTime();
            }
        }
    }

    private void updateLeftTime() {
        // Whole seconds by integer division: 59000 becomes "59".
        String remaining = String.valueOf(remainingMillis / 1000);
        TextView leftTimeTV = (TextView) findView("left_time_text");
        if (leftTimeTV != null) {
            CharacterStyle[] styles = new CharacterStyle[] { new ForegroundColorSpan(0xFFFF7F17) };
            leftTimeTV.setText(StringUtils.sectionFormat(remaining, RStringStr("m4399_rec_duanxin_timer"), styles));
        }
    }

    private void inquiryPayResult() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The order id goes in the porder parameter; a new client is made per tick, so queries
        // from successive ticks can overlap.
        String url = "https://m.portal.example/pay/sdk_pay_notify.php?ac=display&porder=" + orderId;
        FtnnLog.v("SmsTimerFragment", "inquiryPayResult, url: " + url);
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FtnnLog.v("SmsTimerFragment", "inquiryPayResult, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");
                // An empty body is handled like a transport failure.
                if (response == null) {
                    notifyPayFailed();
                } else {
                    handlePayResult(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                FtnnLog.v("SmsTimerFragment", "inquiryPayResult, onFailure: [ statusCode=" + statusCode + ", errorResponse="
                    + errorResponse + "]");
                // Both failure overloads end the same way, so any failed query ends the countdown.
                notifyPayFailed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                FtnnLog.v("SmsTimerFragment", "inquiryPayResult, onFailure: [ statusCode=" + statusCode + ", responseString="
                    + responseString + "]");
                notifyPayFailed();
            }
        });
    }

    /**
     * 查询结果为支付成功时，停止倒计时并回调
     * 
     * @param response
     *            查询接口返回的JSON
     */
    private void handlePayResult(JSONObject response) {
        // All three fields must match. optInt gives 0 and optString gives an empty string for a
        // missing key, so a partial answer counts as not yet paid and polling goes on.
        if (response.optInt("upstat") == 1 && response.optString("order_stat").equals("1")
            && response.optString("stat").equals("success")) {

            // Cancelled before reporting so that no later tick or timeout follows the success.
            countdownTimer.cancel();
            int code = 9000;
            PayResult result = new PayResult(payChannel, code, getResultText(code), orderId, null,
                1);
            resultListener.onPayResult(result);
        }
    }

    private void notifyPayFailed() {
        // Stops the timer so that onFinish cannot also report a timeout after this failure.
        countdownTimer.cancel();
        int code = 7003;
        PayResult result = new PayResult(payChannel, code, getResultText(code), orderId, null,
            1);
        resultListener.onPayResult(result);
    }
}
