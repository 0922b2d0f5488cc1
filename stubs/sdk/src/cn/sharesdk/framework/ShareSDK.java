package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for ShareSDK's entry class: no ShareSDK service exists here; initSDK only records the
 * application context.
 */
public class ShareSDK {
	private static Context context;

	public static void initSDK(Context c) {
		context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
		Log.i("ShareSDK", "initSDK " + context.getPackageName());
	}
}
