/*
 * Wraps android.util.Log behind one shared threshold, LogLevel, and adds PREFIX to every tag. A
 * message is written only when its level number is at least LogLevel, so the default DEBUG (3)
 * lets d, i, w and e through but drops v. init can lower the threshold to VERBOSE from a dated
 * file in external storage. setLogEnabled switches between DEBUG and INFO, but only while the
 * threshold is DEBUG or higher, so it has no effect once VERBOSE is set.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple logger.
 */
public class FtnnLog {
	private static final String PREFIX = "AcmeSDK-";

	/**
	 * These match the android.util.Log priority numbers; a higher number is more severe.
	 */
	private static final int VERBOSE = 2, DEBUG = 3, INFO = 4, WARN = 5, ERROR = 6;

	public static final boolean Compileable = true;

	private static int LogLevel = DEBUG;

	public static void init(Context context) {
		Time time = new Time();
		time.setToNow();
		File file = null;
		FileInputStream in = null;
		ByteArrayOutputStream outStream = null;
		byte[] bytes;
		String content = null;
		int length = 0;

		// A file named after today's date enables verbose logging when it contains "2"
		String loggerPath = (new StringBuilder(String.valueOf(time.year))).append("-").append(time.month).append("-").append(time.monthDay).toString();

		file = new File(Environment.getExternalStorageDirectory(), loggerPath);
		// A missing or unreadable file leaves content null, so the level stays as it was.
		try {
			in = new FileInputStream(file);
			// The buffer is sized from available() and filled by one read; only what that read
			// returns is kept.
			bytes = new byte[in.available()];
			length = in.read(bytes);

			outStream = new ByteArrayOutputStream();
			outStream.write(bytes, 0, length);
			content = new String(outStream.toByteArray());

		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outStream != null) {
				try {
					outStream.flush();
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (!StringUtils.isEmpty(content)) {
			// Strips all whitespace, so " 2\n" becomes "2" before it is parsed.
			Pattern compilePattern = Pattern.compile("\\s*|\t|\r|\n");
			Matcher matcher = compilePattern.matcher(content);
			content = matcher.replaceAll("");
			// Text that is not a number falls back to INFO (4), which is not VERBOSE, so nothing
			// changes.
			length = StringUtils.str2Int(content, INFO);
			if (length == VERBOSE) {
				setLogLevel(VERBOSE);
			}
		}
	}

	public static void setLogEnabled(boolean enabled) {
		if (DEBUG <= LogLevel) {
			if (enabled) {
				setLogLevel(DEBUG);
			} else {
				setLogLevel(INFO);
			}
		}
	}

	public static void setLogLevel(int level) {
		LogLevel = level;
	}

	public static void d(String tag, String msg) {
		if (DEBUG >= LogLevel) {
			// A null message is logged as the text "null".
			Log.d(PREFIX + tag, msg != null ? msg : "null");
		}
	}

	public static void d(String tag, Object msgObj) {
		if (DEBUG >= LogLevel) {
			String msg = "null";
			if (msgObj != null) {
				msg = msgObj.toString();
			}

			Log.d(PREFIX + tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (ERROR >= LogLevel) {
			Log.e(PREFIX + tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (INFO >= LogLevel) {
			Log.i(PREFIX + tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (VERBOSE >= LogLevel) {
			Log.v(PREFIX + tag, (msg != null) ? msg : "null");
		}
	}

	public static void v(String tag, Object msgObj) {
		if (VERBOSE >= LogLevel) {
			String msg = "null";
			if (msgObj != null) {
				msg = msgObj.toString();
			}

			Log.v(PREFIX + tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (WARN >= LogLevel) {
			Log.w(PREFIX + tag, msg);
		}
	}
}
