/*
 * Builds the list of payment channel icons from a config object, keyed by each channel's sdk_rank,
 * and derives from it an indexed list of the enabled icons. Both lists are static, so all
 * instances share them, and the constructor resets the full list. matchIcons then enables or
 * disables each icon for a given amount, rebuilds the visible list and hands it to the caller.
 */
package cn.m4399.recharge.pay;

import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class PayIconList {

	private static SparseArray<PayIco> icoList;
	private static SparseArray<PayIco> visibleIcons;

	public PayIconList() {
		icoList = new SparseArray<PayIco>();
	}

	/**
	 * 组装充值渠道图标列表
	 */
	public boolean parseIcons(JSONObject jo) {
		// Channels that share a rank are merged into the PayIco first stored for that rank; a null
		// shutdown field falls back to a title formatted with the channel name. Keys must parse as
		// integers, and an exception stops the loop partway, but icons parsed so far stay and the
		// visible list is still rebuilt.
		boolean success = false;
		if (icoList == null) {
			icoList = new SparseArray<PayIco>();
		}
		try {
			Iterator<?> its = jo.keys();
			while (its.hasNext()) {
				String key = (String) its.next();
				int pluginId = Integer.parseInt(key);
				JSONObject pluginJo = jo.optJSONObject(key);
				int rank = pluginJo.optInt("sdk_rank");

				// Hidden channels are skipped unless they match the SIM's SMS type; id 71 is
				// always skipped.
				if (PayChannelSets.hiddenChannelIds.contains(pluginId)
						&& pluginId != SystemUtils.getSMSType(SdkEnvironment.getAppContext())) {
					continue;
				}
				if (pluginId == 71) {
					continue;
				}

				if (icoList.get(rank, null) != null) {
					String shutdownMsg = "";
					if (pluginJo.isNull("shutdown")) {
						shutdownMsg = String.format(FtnnRes.RStringStr("m4399_rec_mt_title"),
								pluginJo.optString("name"));
					} else {
						shutdownMsg = pluginJo.optString("shutdown");
					}
					icoList.get(rank).merge(pluginId, pluginJo.optString("sdk_allow_money"),
							shutdownMsg);
				} else {
					icoList.put(rank, new PayIco(pluginId, pluginJo));
				}
			}
			success = true;
		} catch (Exception e) {
			FtnnLog.e("PayIconList", "Stuff PayIconList error: " + e.getMessage());
		}
		filterVisible();

		return success;
	}

	/**
	 * Renumbers the enabled icons 0, 1, 2 in ascending rank order; for example, ranks 3, 5 and 9
	 * with rank 5 disabled give 0 for rank 3 and 1 for rank 9.
	 */
	private static void filterVisible() {
		SparseArray<PayIco> visibles = new SparseArray<PayIco>();
		int index = 0;
		PayIco ico;
		for (int i = 0; i < icoList.size(); i++) {
			ico = icoList.valueAt(i);
			if (null != ico && ico.enabled) {
				visibles.put(index++, ico);
			}
		}
		visibleIcons = visibles;
	}

	/**
	 * 匹配充值金额
	 * 
	 * @param rmb
	 *            本次充值的人民币金额
	 * @return 可用的充值渠道列表
	 */
	public static SparseArray<PayIco> matchIcons(String rmb) {
		if (icoList == null) {
			return null;
		}

		// With excess allowed, an icon whose allowed money does not match rmb is still enabled
		// when its largest allowed amount is at least rmb.
		boolean allowExcess = RechargeSettings.getSettings().isSupportExcess();
		PayIco ico;
		for (int i = 0; i < icoList.size(); i++) {
			ico = icoList.valueAt(i);
			if (null != ico) {
				if (StringUtils.match(rmb, ico.allowMoney)) {
					ico.setEnabled(true);
				} else {
					if (allowExcess) {
						// sdk_allow_money 的最大值 >= rmb 时可用
						ico.setEnabled(isAmountInRange(rmb, ico.allowMoney));
					} else {
						ico.setEnabled(false);
					}
				}
			}
		}

		filterVisible();

		return visibleIcons;
	}

	/**
	 * Finds the largest number in a list split on commas and dashes: "10,30-50" gives 50, so "40"
	 * passes and "60" fails. rmb must be an integer string for parseInt.
	 */
	private static boolean isAmountInRange(String rmb, String allowMoney) {
		if (allowMoney != null) {
			String[] sdkAllowMoneys = allowMoney.split(",|-");
			int max = -1;
			int money;
			for (int i = sdkAllowMoneys.length; i > 0; i--) {
				money = StringUtils.str2Int(sdkAllowMoneys[i - 1], 0);
				max = max > money ? max : money;
			}
			if (Integer.parseInt(rmb) <= max) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

}
