/*
 * Collects static string helpers that share no state. The three str2 parsers return the given
 * default for null or unparsable text, and findMatchestSum relies on this to count bad entries as
 * 0. FtnnLog uses str2Int and isEmpty to read its level file.
 */
package cn.m4399.recharge.utils.common;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串和正则表达式工具类
 */
public class StringUtils {

	/**
	 * 将 [str] 转为整型。
	 * 
	 * @param def
	 *            转换失败设置的默认值
	 */
	public static int str2Int(String str, int def) {
		// Whitespace is not trimmed, so str2Int(" 7", 4) and str2Int("12a", 4) both return 4.
		int val = def;
		if (str != null) {
			try {
				val = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return val;
	}

	public static long str2Long(String str, long def) {
		long val = def;
		if (str != null) {
			try {
				val = Long.parseLong(str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return val;
	}

	public static double str2Double(String str, double def) {
		double val = def;
		if (str != null) {
			try {
				val = Double.parseDouble(str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return val;
	}

	public static String strToMd5(String str) {
		// Null or empty input returns null, not the digest of an empty string.
		if (str == null || str.length() == 0) {
			return null;
		}
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			byte[] bstr = str.getBytes("UTF-8");
			messagedigest.update(bstr);
			bstr = messagedigest.digest();
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < bstr.length; i++) {
				// Negative bytes get 256 added and values below 16 get a leading zero, so -1
				// becomes "ff" and 5 becomes "05"; the result is always 32 lower-case hex
				// characters.
				int tmp = bstr[i];
				if (tmp < 0)
					tmp += 256;
				if (tmp < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(tmp));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String extractSubstring(String str, String prexReg, String postReg) {
		// Both bounds are regexes, and the lazy group takes the shortest text after the first
		// prefix match: "a[1]b[2]" with "\\[" and "\\]" gives "1".
		Pattern pattern = Pattern.compile(prexReg + "(.*?)" + postReg);
		String value = null;

		if (!isEmpty(str)) {
			Matcher matcher = pattern.matcher(str);
			if (matcher.find()) {
				value = matcher.group(1);
			}
		}

		return value;
	}

	public static boolean isEmpty(String str){
		if(str == null || str.length() == 0 ){
			return true;
		}
		return false;
	}

	public static boolean match(String param, String targets) {
		if (targets != null) {
			// Any "-" anywhere makes every param match, so "1-5" accepts "9".
			if (targets.indexOf("-") != -1) {
				// 暂不作检查
				return true;
			} else {
				// Only whole elements match, so "1" matches "3,1" but not "11"; a null targets
				// always gives false.
				String[] targetArr = targets.split(",");
				for (int i = 0; i < targetArr.length; ++i) {
					if (param.equals(targetArr[i])) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 查找随动列表中不小于金额且最接近金额的一项。
	 * 
	 * @return 若没有这样的项，则返回列表最后一项的索引
	 */
	public static int findMatchestSum(String money, String[] followList) {
		double s = str2Double(money, 0);
		// This index is returned when no entry is at least the amount.
		int matchestIdx = followList.length - 1;
		Double matchestPrice = -1.0;

		for (int i = 0, length = followList.length; i < length; ++i) {
			String subS = followList[i];
			if (subS == null || subS.length() == 0) {
				continue;
			}

			double sub_s_i = str2Double(subS, 0);
			// 若 金额 大于 随动项，则不匹配，应寻找下一项
			if (sub_s_i - s >= 0 && (matchestPrice > sub_s_i - s || matchestPrice.doubleValue() == -1)) {
				matchestPrice = sub_s_i - s;
				matchestIdx = i;
			}
		}

		return matchestIdx;
	}

	public static boolean hasKeyword(String haystack, String subject) {
		if (haystack == null || subject == null) {
			return false;
		}
		// This is a plain substring test, not a regex, and an empty subject always matches.
		return haystack.indexOf(subject) != -1;
	}

	/**
	 * 将 [pieceTimes] 填入 [format]，并为其所在部分设置样式。
	 * 
	 * @param format
	 *            格式化字符串
	 * @param pieceTimes
	 *            要设置样式的文字
	 * @param styles
	 *            Spannable 样式
	 * @return 设置样式失败则返回不带样式的文字
	 */
	public static SpannableStringBuilder sectionFormat(String pieceTimes, String format, CharacterStyle... styles) {
		// String.format runs outside the try, so a bad format throws to the caller instead of
		// falling back to plain text.
		String rawStr = String.format(format, pieceTimes);
		SpannableStringBuilder spanStr = null;
		try {
			spanStr = new SpannableStringBuilder(rawStr);
			// Styles the first occurrence, so "Left: %s" with "3" spans 6 to 7. If pieceTimes is
			// absent, the index is -1 and setSpan throws, which leads to the unstyled copy.
			int showIdx = rawStr.indexOf(pieceTimes);

			for (CharacterStyle style : styles) {
				spanStr.setSpan(style, showIdx, showIdx + pieceTimes.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		} catch (Exception e) {
			// 出错则只显示纯文字
			spanStr = new SpannableStringBuilder(rawStr);
		}

		return spanStr;
	}

	/**
	 * 全角转半角
	 */
	public static String toHalfWidth(String input) {
		// input must not be null.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is U+3000, the ideographic space, and it becomes ASCII space; 65281 to 65374
			// shift down by 65248 to 33 to 126, so full-width 'Ａ' (65313) becomes 'A' (65).
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}
