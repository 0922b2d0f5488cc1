package com.tencent.android.tpush.a;

import android.util.Log;

/**
 * Stand-in for XG push's internal logger (called by service/b/i).
 */
public class a {
	public static void h(String tag, String msg) {
		Log.i(tag, msg);
	}
}
