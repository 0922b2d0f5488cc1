package cn.sharesdk.onekeyshare;

import java.util.HashMap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Stand-in for ShareSDK's one-key share panel: no platform client exists here. show() picks
 * WeChat Moments, lets the app fill the share parameters, and reports that the WeChat client is
 * missing (onError), unless a test chose another outcome with setOutcome.
 */
public class OnekeyShare {
	/** Platform.ACTION_SHARE of the real SDK */
	private static final int ACTION_SHARE = 9;
	private static String outcome = "error";

	private boolean sso = true;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	/** For tests: "complete", "cancel", or anything else for the default error. */
	public static void setOutcome(String result) {
		outcome = result;
	}

	public void disableSSOWhenAuthorize() {
		sso = false;
	}

	public void setCallback(PlatformActionListener listener) {
		callback = listener;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback c) {
		customizeCallback = c;
	}

	/** 结果在主线程回调 */
	public void show(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Platform platform = new WechatMoments();
				Platform.ShareParams params = new Platform.ShareParams();
				if (customizeCallback != null) {
					customizeCallback.onShare(platform, params);
				}
				Log.i("OnekeyShare", "share to " + platform.getName() + (sso ? " (sso)" : "") + ": " + params);
				if (callback == null) {
					return;
				}
				if ("complete".equals(outcome)) {
					callback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
				} else if ("cancel".equals(outcome)) {
					callback.onCancel(platform, ACTION_SHARE);
				} else {
					callback.onError(platform, ACTION_SHARE, new Throwable("WechatClientNotExistException"));
				}
			}
		});
	}
}
