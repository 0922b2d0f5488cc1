/*
 * Checks strings against fixed whole-string patterns; null input fails every check.
 */
package com.yobn.baselib.util;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class RegexUtils {

	/** 大陆手机号:1 开头 11 位 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 短信验证码:4 到 6 位数字 */
	private static final Pattern VERIFY_CODE = Pattern.compile("^\\d{4,6}$");
	private static final Pattern ENGLISH_NUM = Pattern.compile("^[A-Za-z0-9]+$");
	/**
	 * Without UNICODE_CHARACTER_CLASS, \d matches only ASCII 0 to 9, so full-width digits are
	 * rejected here and in the other patterns.
	 */
	private static final Pattern NUM = Pattern.compile("^\\d+$");

	public static boolean isPhone(String str) {
		return matches(PHONE, str);
	}

	/**
	 * Accepts 4 to 6 digits, e.g. "1234" or "123456", but not "12345a".
	 */
	public static boolean isVariableCode(String str) {
		return matches(VERIFY_CODE, str);
	}

	/** 只含字母和数字 */
	public static boolean isEnglishNum(String str) {
		return matches(ENGLISH_NUM, str);
	}

	/** 只含数字 */
	public static boolean isNum(String str) {
		return matches(NUM, str);
	}

	private static boolean matches(Pattern pattern, String str) {
		// An empty string fails all four patterns, since each needs at least one character.
		return str != null && pattern.matcher(str).matches();
	}
}
