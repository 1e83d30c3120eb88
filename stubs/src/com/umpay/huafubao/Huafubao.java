package com.umpay.huafubao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Map;

/**
 * Stand-in for Huafubao's billing SDK (phone-bill payment of China Mobile): it checks the request
 * and starts the Huafubao screen for result with request code 5554. Nothing is paid: the answer
 * (extra "succ") only comes from a test.
 */
public class Huafubao {
    public static final int REQUEST_CODE = 5554;
    public static final String ACTION = "com.umpay.huafubao.PAY";

    private Activity activity;
    private HuafubaoListener listener;

    public Huafubao(Activity activity, HuafubaoListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public boolean setRequest(Map<String, String> params, boolean needOlCheck) {
        for (String key : new String[] {"merId", "goodsId", "orderId", "merDate", "amount"}) {
            String value = params.get(key);
            if (value == null || value.length() == 0) {
                return listener.onError(2, "缺少参数 " + key);
            }
        }
        long amount;
        try {
            amount = Long.parseLong(params.get("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return listener.onError(4, "金额无效");
        }
        String operator = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .getSimOperator();
        if (!"46000".equals(operator) && !"46002".equals(operator) && !"46007".equals(operator)) {
            return listener.onError(5, "请使用中国移动手机卡支付");
        }
        if (!params.get("merDate").matches("\\d{8}")) {
            return listener.onError(6, "商户日期格式错误");
        }
        if (params.get("orderId").length() > 32) {
            return listener.onError(7, "订单号过长");
        }
        Intent intent = new Intent(ACTION);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        intent.putExtra("needOlCheck", needOlCheck);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return true;
    }
}
