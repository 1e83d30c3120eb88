/*
 * Holds the shared state and flow for one payment channel. The constructor looks up the channel's
 * PayType config by id. pay copies the order, stores the callback host and stops early when the
 * channel is closed or the amount is rejected; subclasses then send an order request built by
 * buildRequestParams. finishPay ends a flow in a fixed order: it marks the history handled,
 * records accepted results, notifies the global listener, and hands a PayResultFragment to the
 * host in the way DisplayMode picks. Factory lets callers create a channel instance from an
 * activity and a channel id.
 */
package cn.m4399.recharge.pay.impl;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.pay.HistoryStore;
import cn.m4399.recharge.pay.PayTypeVector;
import cn.m4399.recharge.pay.SdkEnvironment;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callback.PayCallback;
import cn.m4399.recharge.validate.Validator;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.fragment.other.PayResultFragment;
import cn.m4399.recharge.ui.widget.InstructionDialog;
import cn.m4399.recharge.ui.widget.ToastHelper;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * Base of every payment channel. pay must run before the order-dependent members, since it sets
 * payInfo and fragmentHost; subclasses set validator and orderId.
 */
public abstract class BasePay {
    /**
     * Context for validation, dialogs, toasts and result-text lookup; it is kept for the whole
     * life of the instance.
     */
    protected FragmentActivity activity;
    /**
     * Set in pay from order.copy(), and the request parameters are built from this field rather
     * than from the caller's order.
     */
    protected Order payInfo;
    protected int channelId;
    protected PayType channel;
    /**
     * Set only in pay, and both result display paths call it, so finishPay before pay would
     * dereference null.
     */
    protected PayCallback fragmentHost;
    protected Validator validator;
    /**
     * Stays null until a subclass's order request succeeds; the inquiry URL, timer arguments and
     * every PayResult read it.
     */
    protected String orderId;

    public BasePay(FragmentActivity activity, int channelId) {
        this.activity = activity;
        this.channelId = channelId;
        // 预先加载支付方式配置.
        this.channel = PayTypeVector.getPayType(channelId);
    }

    /**
     * 确认当前支付方式是否支持该金额支付.
     *
     * @param amount 传入的金额.
     * @return 是否支持该金额支付.
     */
    public boolean isPayTypeSupported(String amount) {
        // validator is null here unless a subclass assigned it, as WebPay does.
        return this.validator.checkAmount(activity, this.channel.config.allowMoney, amount);
    }

    /**
     * 校验输入的金额.
     *
     * @param amount 传入的金额.
     */
    protected boolean isInputValid(String amount) {
        // Same allowMoney range as isPayTypeSupported, but it goes through checkInput, which is
        // the check pay uses to decide whether to go on.
        return this.validator.checkInput(activity, this.channel.config.allowMoney, amount);
    }

    //---------------------------------------------------------------------------------------

    /**
     * 展示当前支付方式的维护提示
     *
     * @param maintenanceInfo 传入的维护通知
     */
    private void showMtTipDialog(String maintenanceInfo) {
        // The mt_title resource is used as a format pattern, with the mt_channel resource text as
        // its argument.
        String title = String.format(RStringStr("m4399_rec_mt_title"), RStringStr("m4399_rec_mt_channel"));
        InstructionDialog dialog = new InstructionDialog(this.activity);
        dialog.setTitle(title);
        dialog.setMessage(maintenanceInfo);
        dialog.show();
    }

    //---------------------------------------------------------------------------------------

    public interface Factory {
        /**
         * 创建支付实例.
         *
         * @param activity  当前上下文环境
         * @param channelId 支付渠道类别 id
         */
        BasePay create(FragmentActivity activity, int channelId);
    }

    //---------------------------------------------------------------------------------------

    public boolean pay(Order order, PayCallback fragmentHost) {
        // The callback host is stored before the open check, so even a stopped flow leaves
        // fragmentHost set.
        this.payInfo = order.copy();
        this.fragmentHost = fragmentHost;

        // A channel that is not open now shows the maintenance message; it returns true to stop
        // the subclass before any order request.
        if (!this.channel.isOpenNow()) {
            this.showMtTipDialog(this.channel.config.shutdownNotice);
            return true;
        }

        // Returns false when the input is valid, which is the signal subclasses use to go on with
        // the order request; invalid input returns true and stops the flow.
        if (this.isInputValid(order.getAmount())) {
            return false;
        }

        return true;
    }

    /**
     * 构造支付参数
     *
     * @param payType    支付渠道类型.
     * @param parameters 包含参数的回执.
     * @return 构造的支付参数.
     */
    protected RequestParams buildRequestParams(String payType, Order parameters) {
        // pay_type comes from the caller (both subclasses pass the channel id as text), while
        // game_union and game_name come from global settings and phone from SdkEnvironment.
        RequestParams params = new RequestParams();
        params.put("pay_type", payType);
        params.put("uid", parameters.getUserId());
        params.put("uname", parameters.getUserName());
        params.put("token", parameters.getToken());
        params.put("server", parameters.getServer());
        params.put("game_union", RechargeSettings.getSettings().getGameUnion());
        params.put("game_name", RechargeSettings.getSettings().getGameName());
        params.put("mark", parameters.getMark());
        params.put("pay_money", parameters.getAmount());
        params.put("jelock", "1");
        params.put("subject", parameters.getSubject());
        // The signature is computed by the order itself, keyed on the same payType sent as
        // pay_type.
        params.put("sdk_sign", parameters.encode(payType));
        params.put("phone", SdkEnvironment.getTelNum());
        return params;
    }

    /**
     * 拉取订单失败处理.
     */
    public void showOrderError(String reason) {
        // The reason is appended after ": " only when it is non-empty, so a reason of "timeout"
        // gives "<order error text>: timeout" and a null or empty reason gives the bare text.
        String message = RStringStr("m4399_rec_result_order_error");
        if (!StringUtils.isEmpty(reason)) {
            message += ": " + reason;
        }
        // The toast is the only feedback on this path; no result fragment is shown and finishPay
        // is not called.
        ToastHelper.showText(activity, message, 2000);
    }

    //--------------------------------------------------------------------

    public enum DisplayMode {
        SHOW,
        ADD
    }

    /**
     * The history flag and record are updated before the listener and UI are touched, so they are
     * already current when the host reacts to the result.
     */
    public void finishPay(PayResult result, DisplayMode mode) {
        HistoryStore.setHandled(true);
        recordPayResult(result);
        notifyPayFinished(result);

        switch (mode) {
            case SHOW:
                showResultFragment(result);
                break;
            case ADD:
                addResultFragment(result);
                break;
            default:
                break;
        }
    }

    private void notifyPayFinished(PayResult result) {
        boolean isOk = result.isAccepted();
        // The static listener is called for every finished pay, accepted or not, with the
        // acceptance flag, code and message.
        RechargeCenter.sOnPayFinishedListener
                .onPayFinished(isOk, result.getCode(), result.getMessage());
    }

    private void showResultFragment(PayResult result) {
        Bundle data = new Bundle();
        data.putParcelable("pay_result", result);
        PayResultFragment resultFragment = new PayResultFragment();
        resultFragment.setArguments(data);
        // SHOW routes the fragment through onNextFragment; ADD builds the same "pay_result"
        // argument but routes it through onPayResult.
        fragmentHost.onNextFragment(resultFragment, channelId);
    }

    private void addResultFragment(PayResult result) {
        Bundle data = new Bundle();
        data.putParcelable("pay_result", result);
        PayResultFragment resultFragment = new PayResultFragment();
        resultFragment.setArguments(data);
        fragmentHost.onPayResult(resultFragment, channelId);
    }

    //--------------------------------------------------------------------

    public void recordPayResult(PayResult result) {
        // Only accepted results change history: the last type becomes the result id and the count
        // goes up by one; rejected results leave both unchanged.
        if (result.isAccepted()) {
            HistoryStore.setType(result.getId());
            HistoryStore.incrementTimes();
        }
    }

    //--------------------------------------------------------------------

    public String getOrderId() {
        return this.orderId;
    }

    public String getErrorMessage(int code) {
        // Text is resolved from the code alone, through PayResult, using the activity as context.
        return PayResult.resolveResultText(activity, code);
    }

    //--------------------------------------------------------------------

    public static String RStringStr(String name) {
        // Looks up a string resource by its name through FtnnRes.
        return FtnnRes.RStringStr(name);
    }
}
