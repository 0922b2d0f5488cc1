package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for XG push's settings: records the debug flag (XGPushManager logs when it is on).
 */
public class XGPushConfig {
	static boolean debug;

	public static void enableDebug(Context context, boolean enable) {
		debug = enable;
	}
}
