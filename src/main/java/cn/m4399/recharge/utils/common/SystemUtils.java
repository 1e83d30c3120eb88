/*
 * Reads SIM and screen facts from system services: the short-message pay channel for the SIM's
 * operator code, the line number, and the display metrics. The two telephony readers turn a
 * missing value into -1 or an empty string.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 手机卡与屏幕信息
 */
public class SystemUtils {

	/**
	 * 本机 SIM 卡运营商对应的短信充值渠道：82 话付宝（中国移动），79 联通，80 电信；无卡或未知为 -1。
	 */
	public static int getSMSType(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager is treated like an empty operator string, so both give -1.
		String operator = tm == null ? null : tm.getSimOperator();
		if (StringUtils.isEmpty(operator)) {
			return -1;
		}
		// Each channel matches one of three fixed operator codes, compared exactly; any other
		// non-empty code falls through to -1.
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
			return 82;
		} else if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
			return 79;
		} else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
			return 80;
		}
		return -1;
	}

	/**
	 * 本机号码，读取失败时为空串
	 */
	public static String getTelNum(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String num = tm.getLine1Number();
			return num == null ? "" : num;
		} catch (Exception e) {
			return "";
		}
	}

	public static DisplayMetrics getResolution(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
