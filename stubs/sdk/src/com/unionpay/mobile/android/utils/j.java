package com.unionpay.mobile.android.utils;

import android.util.Log;

/**
 * Stand-in for the UnionPay plugin's logger (called by hce/g).
 */
public class j {
	public static void c(String tag, String msg) {
		Log.d(tag, msg);
	}
}
