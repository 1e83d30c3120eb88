/*
 * Behaves like DirectPayment and only adds the chosen bank, taken from the order's extra3, to the
 * request parameters.
 */
package cn.m4399.recharge.payment;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.pay.impl.BasePay;
import cn.m4399.recharge.model.Order;
import com.loopj.android.http.RequestParams;

/**
 * 网银充值支持
 *
 */
public class BankPayment extends DirectPayment {
    public static class BankFactory implements Factory {
        @Override
        public BasePay create(FragmentActivity activity, int channelId) {
            return new BankPayment(activity, channelId);
        }
    }

    public BankPayment(FragmentActivity activity, int channelId) {
        super(activity, channelId);
    }

    @Override
    protected RequestParams buildRequestParams(String channelId, Order payInfo) {
        RequestParams params = super.buildRequestParams(channelId, payInfo);
        // 网银充值特有的
        params.put("pay_bank", payInfo.getExtra3());

        return params;
    }
}
