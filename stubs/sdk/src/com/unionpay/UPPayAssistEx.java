package com.unionpay;

import java.lang.reflect.Method;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the UnionPay plugin's UPPayAssistEx: no UnionPay client exists here, so
 * checkInstalled says false unless a test installed one. When installed, startPay hands the pay
 * result ("cancel" unless a test set another) to the calling activity's onActivityResult, as the
 * plugin's screen would on closing.
 */
public class UPPayAssistEx {
	/** the request code the real plugin starts its screen with */
	private static final int REQUEST_CODE = 10;
	private static boolean installed = false;
	private static String payResult = "cancel";

	/** For tests: whether a UnionPay client is installed. */
	public static void setInstalled(boolean isInstalled) {
		installed = isInstalled;
	}

	/** For tests: "success", "fail" or "cancel". */
	public static void setPayResult(String result) {
		payResult = result;
	}

	public static boolean checkInstalled(Context context) {
		return installed;
	}

	/** 返回0:已发起;-1:未安装银联 */
	public static int startPay(final Activity activity, String spId, String sysProvider, String tn, String mode) {
		if (!installed) {
			return -1;
		}
		Log.i("UPPayAssistEx", "startPay tn=" + tn + " mode=" + mode);
		final Intent data = new Intent().putExtra("pay_result", payResult);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return 0;
	}
}
