package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's billing SDK PayTask: nothing is paid. It answers the unpaid status 6001
 * (the player left the Alipay page) unless a test has set another status.
 */
public class PayTask {
    private static String status = "6001";

    public PayTask(Activity activity) {
    }

    /** Only a test calls this. */
    public static void setStatus(String testStatus) {
        status = testStatus;
    }

    public String pay(String orderInfo) {
        return "resultStatus={" + status + "};memo={};result={" + orderInfo + "}";
    }
}
