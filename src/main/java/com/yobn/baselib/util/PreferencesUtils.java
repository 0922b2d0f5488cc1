/*
 * Reads and writes strings and booleans in the app's default SharedPreferences.
 */
package com.yobn.baselib.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 默认 SharedPreferences 的读写
 */
@SuppressWarnings("deprecation")
public class PreferencesUtils {

	/** 取值,没有时为null */
	public static String getString(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	/** 保存(value 为null时删除该键) */
	public static boolean putString(Context context, String key, String value) {
		// commit writes synchronously and returns whether the write succeeded, so calling it on
		// the main thread waits for the disk.
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	/** 取布尔值,没有时为defValue */
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	/** 保存布尔值 */
	public static boolean putBoolean(Context context, String key, boolean value) {
		// Same synchronous commit as putString; the returned flag reports whether the value was
		// stored.
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}
