/*
 * Maps each numeric channel id to a factory that builds the matching BasePay object for an
 * activity. The table is filled once in a static initializer. create looks up the id and passes
 * both the activity and the id on, so one factory class can serve several ids and still know which
 * one it was asked for.
 */
package cn.m4399.recharge.pay.channel;

import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.recharge.payment.AlipayPayment;
import cn.m4399.recharge.payment.BankPayment;
import cn.m4399.recharge.payment.CardPayment;
import cn.m4399.recharge.payment.DirectPayment;
import cn.m4399.recharge.payment.YoubiPayment;
import cn.m4399.recharge.pay.impl.BasePay;
import cn.m4399.recharge.pay.channel.impl.HuafubaoChannel;
import cn.m4399.recharge.pay.channel.impl.SmsChannel;

public class ChannelFactory {
	// Payment factories keyed by channel id
	private static SparseArray<BasePay.Factory> CHANNELS;
	static {
		CHANNELS = new SparseArray<BasePay.Factory>();
		CHANNELS.put(0, new YoubiPayment.YoubiFactory());
		CHANNELS.put(71, new AlipayPayment.AlipayFactory());
		CHANNELS.put(72, new CardPayment.CardFactory());
		CHANNELS.put(73, new CardPayment.CardFactory());
		CHANNELS.put(74, new CardPayment.CardFactory());
		CHANNELS.put(75, new CardPayment.CardFactory());
		CHANNELS.put(76, new DirectPayment.DirectFactory());
		CHANNELS.put(77, new AlipayPayment.AlipayFactory());
		CHANNELS.put(79, new SmsChannel.Factory());
		CHANNELS.put(80, new SmsChannel.Factory());
		CHANNELS.put(82, new HuafubaoChannel.Factory());
		CHANNELS.put(222, new CardPayment.CardFactory());
		CHANNELS.put(710, new BankPayment.BankFactory());
	}

	/**
	 * The channel must be one of the ids registered above. The same id is handed to the factory,
	 * so the created payment knows its own channel.
	 */
	public static BasePay create(FragmentActivity activity, int channel) {
		return CHANNELS.get(channel).create(activity, channel);
	}
}
