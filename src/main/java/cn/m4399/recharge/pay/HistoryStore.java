/*
 * Keeps a launch count, a times counter and a type value as strings in a property store, plus a
 * handled flag that lives only in memory. init must run before any other accessor that reads or
 * writes the store, because every property call goes through the static store it creates.
 */
package cn.m4399.recharge.pay;

import android.content.Context;

import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.StringUtils;

public class HistoryStore {
	private static PropertyUtils store;

	/**
	 * Never written to the store, so it starts false each time the class loads.
	 */
	private static boolean handled = false;

	public static void init(Context context) {
		store = new PropertyUtils(context, "rec_config", "history");
	}

	public static void setHandled(boolean flag) {
		handled = flag;
	}

	public static boolean isHandled() {
		return handled;
	}

	/**
	 * True before any launch is recorded and also after exactly one incrementLaunch: a stored "1"
	 * gives true, while "2" gives false.
	 */
	public static boolean isFirstLaunch() {
		String launchType = getProperty("launch", null);
		if (launchType == null) {
			// The first launch when the property does not exist.
			return true;
		}
		if (StringUtils.str2Int(launchType, 0) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * A missing value reads as "0", so the first call stores "1"; incrementTimes does the same
	 * through getTimes.
	 */
	public static void incrementLaunch() {
		String launch = getProperty("launch", "0");
		int launchInt = StringUtils.str2Int(launch, 0);
		setProperty("launch", "" + (launchInt + 1));
	}

	public static void incrementTimes() {
		setProperty("times", "" + (getTimes() + 1));
	}

	public static int getTimes() {
		String times = getProperty("times", null);
		if (times == null) {
			return 0;
		}
		return StringUtils.str2Int(times, 0);
	}

	public static void setType(int type) {
		setProperty("type", "" + type);
	}

	/**
	 * Returns 68 when nothing has been stored yet.
	 */
	public static int getType() {
		String type = getProperty("type", null);
		if (type == null) {
			return 68;
		}

		return StringUtils.str2Int(type, 68);
	}

	private static String getProperty(String key, String defaultValue) {
		return store.getProperty(key, defaultValue);
	}

	private static void setProperty(String key, String value) {
		store.setProperty(key, value);
	}

}
