/*
 * Small string helpers for empty checks, trimming trailing decimal zeros, grouping characters in
 * fours and masking phone numbers.
 */
package com.yobn.baselib.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/** null 或"" */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** null 或""时为"0",否则原样返回 */
	public static String emptyStrToZero(String str) {
		return isEmpty(str) ? "0" : str;
	}

	/** 去掉小数末尾的 0 和多余的小数点:"3.00" -> "3","2.50" -> "2.5" */
	public static String subZeroAndDot(String str) {
		if (isEmpty(str)) {
			return "0";
		}
		// Only strings with a dot after the first character are trimmed, so "100" keeps its zeros,
		// "1.500" becomes "1.5" and ".50" is left as it is.
		if (str.indexOf('.') > 0) {
			str = str.replaceAll("0+$", "");
			str = str.replaceAll("\\.$", "");
		}
		return str;
	}

	/** 每 4 个字符插入一个空格,便于阅读券号:"123456789012" -> "1234 5678 9012" */
	public static String insertSpace(String str) {
		if (str == null) {
			return "";
		}
		// Existing spaces are stripped first, so formatting "1234 5678" again gives the same
		// grouping instead of doubled spaces.
		str = str.replace(" ", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				sb.append(' ');
			}
			sb.append(str.charAt(i));
		}
		return sb.toString();
	}

	/** 隐藏手机号中间四位:"13800001234" -> "138****1234";太短时原样返回 */
	public static String getEncryptPhone(String phone) {
		if (phone == null || phone.length() < 7) {
			return phone;
		}
		// Keeps the first three and last four characters; at exactly 7 characters, "1234567"
		// becomes "123****4567" with nothing hidden.
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}
}
