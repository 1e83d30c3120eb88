/*
 * Converts between Timestamps and yyyy-MM-dd HH:mm:ss text and compares the current time with such
 * text. after and before cut the current time to whole seconds by formatting and reparsing it,
 * then compare; text that does not parse makes them false. between(a, b) holds only when now is
 * strictly after a and strictly before b.
 */
package cn.m4399.recharge.utils.common;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 该类用于给定时间与当前时间的判断
 */
public class FtnnTimeUtils {
	public static final String TAG = "TimeUtils";

	public static String timestampToString(Timestamp ts) {
		// Same pattern that Timestamp.valueOf accepts, so output can be read back by
		// stringToTimestamp; Locale.US keeps its digits ASCII.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return sdf.format(ts);
	}

	public static Timestamp stringToTimestamp(String timeStr) {
		Timestamp ts = null;
		try {
			// Returns null when timeStr is not in yyyy-mm-dd hh:mm:ss form; after and before then
			// answer false.
			ts = Timestamp.valueOf(timeStr);
			return ts;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return ts;
	}

	public static boolean after(String timeStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		// Dropping milliseconds means that when the current time and timeStr are equal to the
		// second, the result is neither after nor before.
		Timestamp tp1 = Timestamp.valueOf(sdf.format(new Date()));
		Timestamp tp2 = stringToTimestamp(timeStr);
		return tp2 != null && tp1.after(tp2);
	}

	public static boolean before(String timeStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Timestamp tp1 = Timestamp.valueOf(sdf.format(new Date()));
		Timestamp tp2 = stringToTimestamp(timeStr);
		return tp2 != null && tp1.before(tp2);
	}

	public static boolean between(String beforeTime, String afterTime) {
		if (after(beforeTime) && before(afterTime)) {
			return true;
		}
		return false;
	}

	/**
	 * @param time 以秒为单位的时间
	 */
	public static String formatDate(long time) {
		// The seconds are multiplied by 1000 for Date, and the default time zone decides which day
		// is printed.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return sdf.format(new Date(time * 1000));
	}

	public void test() {
		String s1 = "2014-03-03 18:30:24";
		String s2 = "2014-03-03 19:30:33";
		String s3 = "2014-05-08 20:30:33";
		String s4 = "2014-05-08 21:30:33";
		FtnnLog.d(TAG, between(s1, s2));
		// Reversed bounds can never be true, since no instant is after the later time and before
		// the earlier one.
		FtnnLog.d(TAG, between(s2, s1));
		FtnnLog.d(TAG, between(s1, s3));
		FtnnLog.d(TAG, between(s3, s4));
	}
}
