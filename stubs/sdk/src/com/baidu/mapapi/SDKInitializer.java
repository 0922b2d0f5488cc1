package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu Map SDK's initializer: no Baidu service exists here; it records the
 * application context.
 */
public class SDKInitializer {
	private static Context context;

	public static void initialize(Context c) {
		context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
	}
}
