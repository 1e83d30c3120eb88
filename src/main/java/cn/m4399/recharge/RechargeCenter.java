package cn.m4399.recharge;

import android.content.Context;
import android.content.Intent;

import cn.m4399.recharge.payment.YoubiPayment;
import cn.m4399.recharge.request.AmountRequest;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.pay.HistoryStore;
import cn.m4399.recharge.pay.PayChannelSets;
import cn.m4399.recharge.pay.PayConfigLoader;
import cn.m4399.recharge.pay.PayIconList;
import cn.m4399.recharge.pay.PayRequest;
import cn.m4399.recharge.pay.PayTypeVector;
import cn.m4399.recharge.pay.SdkEnvironment;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.HashMap;

import org.json.JSONObject;

// 充值中心。
public class RechargeCenter {
    /**
     * 充值完成的回调。
     */
    public interface OnPayFinishedListener {

        /**
         * 支付完成后的回调。
         *
         * @param isSuccess 如果充值成功，为 true；否则为 false。
         * @param code      充值的错误码。
         * @param msg       对应错误码的消息。
         */
        public void onPayFinished(boolean isSuccess, int code, String msg);
    }

    /**
     * Shared loader instance; the pay types and icon list below are per-RechargeCenter and filled
     * by applyConfig.
     */
    private PayConfigLoader configLoader;
    // 支付方式配置
    private PayTypeVector payTypes;
    // 支付图标配置
    private PayIconList payIcons;
    // 远程配置是否有效
    private boolean configValid = false;

    /**
     * Static so the config and payment callbacks can report results; it is overwritten by every
     * pay call, so only the latest caller is notified.
     */
    public static OnPayFinishedListener sOnPayFinishedListener;

    /**
     * 充值入口。
     *
     * @param context Activity 的 context。
     */
    public RechargeCenter(Context context) {
        // The SDK environment and logger are initialised before anything else so later config
        // loading and logging have a context to use.
        SdkEnvironment.getInstance().init(context);
        FtnnLog.init(context);

        payTypes = new PayTypeVector();
        payIcons = new PayIconList();
        configLoader = PayConfigLoader.getInstance();
    }

    /**
     * 根据给定的充值配置信息初始化 RechargeCenter。
     *
     * @param rechargeConfig 充值配置信息。
     */
    public void init(JSONObject rechargeConfig) {
        FtnnLog.d("RechargeCenter", "Get rec config from outside...");
        // A null config is ignored, leaving configValid unchanged, so a later pay call retries the
        // web load.
        if (rechargeConfig != null) {
            configLoader.setPayConfig(rechargeConfig);
            applyConfig(rechargeConfig);
        }
    }

    /**
     * 从 web 端获取充值配置信息初始化 RechargeCenter。注意：此方法异步的。
     */
    public void init() {
        FtnnLog.d("RechargeCenter", "Get rec config from web...");
        // Asynchronous: configValid stays false until onSuccess runs, and a failure only logs,
        // leaving pay to retry.
        configLoader.preloadConfig(new PayConfigLoader.ConfigCallback() {
            @Override
            public void onSuccess(JSONObject payConf) {
                // Reuse the previous interface to configure
                init(payConf);
            }

            @Override
            public void onFailure(int code, String msg) {
                FtnnLog.d("RechargeCenter", "RechargeCenter, Failed to init recharging config...: " + msg);
            }
        });
    }

    /**
     * Retry path used by pay when the config is not valid; unlike init(), it continues straight
     * into payment or reports failure.
     */
    public void init(final Context context) {
        // 从 web 端获取充值信息
        FtnnLog.d("RechargeCenter", "Retry to get rec config from web...");
        configLoader.loadConfig(context, false, new PayConfigLoader.ConfigCallback() {
            @Override
            public void onSuccess(JSONObject payConf) {
                // A null config returns without notifying the listener, so the pay call gets no
                // result.
                if (payConf == null) {
                    return;
                }
                applyConfig(payConf);

                // configValid was just recomputed by applyConfig, so this checks the freshly
                // loaded config.
                if (configValid) {
                    // 配置有效，开始支付
                    payImp(context);
                } else {
                    // 充值异常
                    sOnPayFinishedListener.onPayFinished(false, 3008, FtnnRes
                            .RStringStr("m4399_rec_result_access_rec_config_error"));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                sOnPayFinishedListener.onPayFinished(false, code, msg);
                // Marks the current pay as handled after the failure has been reported.
                HistoryStore.setHandled(true);
            }
        });
    }

    /**
     * Both parts must load; if either fails the whole remote config counts as invalid and the next
     * pay reloads it.
     */
    private void applyConfig(JSONObject payConf) {
        boolean vec = payTypes.load(payConf);
        boolean lst = payIcons.parseIcons(payConf);
        configValid = vec && lst;
    }

    /**
     * 充值入口。
     *
     * @param context            调用 RechargeCenter 的当前 Activity。
     * @param payInfo            充值信息。
     * @param onPayFinishedListener 充值返回后的充值结果。
     */
    public void pay(final Context context, HashMap<String, String> payInfo,
                    OnPayFinishedListener onPayFinishedListener) {

        // 保存充值结果回调
        sOnPayFinishedListener = onPayFinishedListener;
        // 填充充值 Order
        Order.getInstance().fillFrom(payInfo);

        // accept this pay
        HistoryStore.setHandled(false);

        // 如果从远程获取配置信息失败，则重新获取、并且等待
        if (!configValid) {
            // Payment continues from the async callback once the config arrives.
            init(context);
        } else {
            payImp(context);
        }
    }

    public void payImp(Context context) {
        // Clears the cached balance first so a stale value is not shown while the new query runs.
        YoubiPayment.resetYoubiBalance();

        // 预获取游币信息
        Order payInfo = Order.getInstance();
        // The balance query runs alongside the activity launch below; its result only updates the
        // Youbi channel label.
        queryYoubi(context, payInfo.getUserId(), payInfo.getToken(),
                RechargeSettings.getSettings().getGameUnion(),
                PayRequest.FLAG_LOADING | PayRequest.FLAG_CAPTCHA, new YoubiCallback() {

                    @Override
                    public void onResult(boolean isSuccess, int code, String msg, String youbis) {
                        FtnnLog.d("RechargeCenter", "Pre-inquiry youbi: " + isSuccess
                                + ", " + code + ", " + youbis);

                        if (isSuccess) {
                            // Refresh youbi balance displayed in the youbi channel
                            YoubiPayment.setYoubiBalance(youbis);
                        }
                    }
                });

        // 是支付流程中的第一次启动，则显示选择支付方式的界面，否则根据上次支付记录选择界面
        if (HistoryStore.getTimes() == 0) {
            startRechargeActivity(context, 67);
        } else {
            startRechargeActivity(context, deducePayId(context));
        }
    }

    /**
     * 是否支持超额充值。
     *
     * @param support true：支持超额充值；false：不支持超额充值。默认不支持。
     */
    public void setSupportExcess(boolean support) {
        RechargeSettings.getSettings().setSupportExcess(support);
    }

    /**
     * 查询用户游币余额。
     *
     * @param context  Activity 的 context。
     * @param memId    用户 id。
     * @param session  登录生成的 session。
     * @param gameId   游戏联运码。
     * @param callback 查询游币回调。
     */
    public static void inquiryYoubi(Context context, String memId, String session,
                                    String gameId, YoubiCallback callback) {
        // Public variant shows only the loading style, without the captcha flag used by payImp.
        queryYoubi(context, memId, session, gameId, PayRequest.FLAG_LOADING, callback);
    }

    /**
     * 游币查询回调。
     */
    public interface YoubiCallback {

        /**
         * 查询结果。
         *
         * @param isSuccess 是否成功。
         * @param code      错误码。
         * @param msg       结果消息。
         * @param youbis    用户的游币余额。
         */
        void onResult(boolean isSuccess, int code, String msg, String youbis);
    }

    /**
     * 查询用户游币余额。
     *
     * @param context  Activity 的 context。
     * @param memId    用户 id。
     * @param session  登录生成的 session。
     * @param gameId   游戏联运码。
     * @param flags    请求的显示样式，见 {@code PayRequest}。
     * @param callback 查询游币回调。
     */
    private static void queryYoubi(Context context, String memId, String session, String gameId,
                                   int flags, final YoubiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", memId);
        params.put("token", session);
        params.put("game_union", gameId);
        FtnnLog.v("RechargeCenter", "queryYoubi params: " + params);

        new PayRequest<String>(context, new AmountRequest(params),
                new PayRequest.RequestCallback<String>() {
                    public void notifyYoubi(boolean isSuccess, int errno, String msg,
                                            String youbis) {
                        callback.onResult(isSuccess, errno, msg, youbis);
                    }

                    @Override
                    public void onResult(boolean isSuccess, int errno, String msg, String youbis) {
                        notifyYoubi(isSuccess, errno, msg, youbis);
                    }
                }
        ).startRequestWithMode(flags, FtnnRes.RStringStr("m4399_rec_fetching_youbi_balance"));
    }

    /**
     * RechargeActivity reads the page to open from the "dId" extra.
     */
    private void startRechargeActivity(Context context, int payId) {
        Intent rechargeAc = new Intent(context, RechargeActivity.class);
        rechargeAc.putExtra("dId", payId);
        context.startActivity(rechargeAc);
    }

    // 根据上次的支付记录推断要打开的支付页面，67 为选择支付方式的界面
    private int deducePayId(Context context) {
        int id = HistoryStore.getType();
        if (id == 68) {
            id = 67;
        } else if (PayChannelSets.onlineShows.contains(id)) {
            id = 67;
        } else {
            PayType channel = PayTypeVector.getPayType(id);
            if (channel == null) {
                // Check stand
                id = 67;
            } else if (!channel.isOpenNow()) {
                // Check stand
                id = 67;
            }
        }
        FtnnLog.v("RechargeCenter", "deducePayId: " + id);
        return id;
    }
}
