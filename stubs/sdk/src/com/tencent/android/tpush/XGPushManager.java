package com.tencent.android.tpush;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for XG push's manager: no XG service exists here. The device token is made once
 * (random hex), kept in SharedPreferences and answered on the main looper; the results also go
 * to the app's receiver as the FEEDBACK broadcast, as the XG service sends them.
 */
public class XGPushManager {
	private static final String PREFS = "xg_push";
	private static final String KEY_TOKEN = "token";

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		final Context app = appContext(context);
		SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String saved = sp.getString(KEY_TOKEN, null);
		if (saved == null) {
			saved = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_TOKEN, saved).commit();
		}
		final String token = saved;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (XGPushConfig.debug) {
					Log.d("XGPush", "registered, token " + token);
				}
				if (callback != null) {
					callback.onSuccess(token, 0);
				}
				app.sendBroadcast(feedback(app, "register").putExtra("token", token));
			}
		});
	}

	public static void unregisterPush(Context context) {
		Context app = appContext(context);
		app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_TOKEN).commit();
		if (XGPushConfig.debug) {
			Log.d("XGPush", "unregistered");
		}
		app.sendBroadcast(feedback(app, "unregister"));
	}

	private static Context appContext(Context context) {
		Context app = context.getApplicationContext();
		return app != null ? app : context;
	}

	private static Intent feedback(Context app, String action) {
		return new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName())
				.putExtra("action", action).putExtra("errorCode", 0);
	}
}
