/*
 * Single callback method through which a finished payment arrives as one PayResult object.
 */
package cn.m4399.recharge.model.callback;

import cn.m4399.recharge.model.PayResult;

/**
 * 支付结果回调。
 */
public interface PayResultListener {
    void onPayResult(PayResult result);
}
