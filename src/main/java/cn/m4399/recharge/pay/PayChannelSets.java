/*
 * Holds fixed groups of integer channel ids that other code checks for membership, such as which
 * channels to hide or which count as multi-card or online. The sets are public, static and
 * mutable, and each is filled once by its static initializer; pluginChannelIds holds the same
 * three ids as multiCardChannelIds, but as an array.
 */
package cn.m4399.recharge.pay;

import java.util.HashSet;

public final class PayChannelSets {
	/**
	 * 隐藏的充值渠道，与本机短信类型相同者除外
	 */
	public static HashSet<Integer> hiddenChannelIds = new HashSet<Integer>();
	static {
		// PayIconList skips these ids unless one equals the SIM's SMS type.
		hiddenChannelIds.add(79);
		hiddenChannelIds.add(82);
		hiddenChannelIds.add(80);
	}

	/**
	 * 在线充值渠道
	 */
	public static int[] pluginChannelIds = new int[] { 73, 74, 75 };
	/**
	 * 多卡充值渠道
	 */
	public static HashSet<Integer> multiCardChannelIds = new HashSet<Integer>();
	static {
		multiCardChannelIds.add(73);
		multiCardChannelIds.add(74);
		multiCardChannelIds.add(75);
	}
	/**
	 * 游戏支持的充值渠道
	 */
	public static HashSet<Integer> allowedChannelIds = new HashSet<Integer>();
	static {
		allowedChannelIds.add(73);
		allowedChannelIds.add(74);
		allowedChannelIds.add(75);
		allowedChannelIds.add(72);
		allowedChannelIds.add(222);
	}
	/**
	 * 再次支付时回到充值首页的在线渠道
	 */
	public static HashSet<Integer> onlineShows = new HashSet<Integer>();
	static {
		onlineShows.add(76);
		onlineShows.add(77);
		onlineShows.add(710);
	}
	/**
	 * Web 页面隐藏且不可取消的卡类渠道
	 */
	public static HashSet<Integer> webDialogChannels = new HashSet<Integer>();
	static {
		webDialogChannels.add(72);
		webDialogChannels.add(73);
		webDialogChannels.add(74);
		webDialogChannels.add(75);
		webDialogChannels.add(222);
	}
}
