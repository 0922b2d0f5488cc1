/*
 * Reports the active network's type as one of four fixed strings, read from the legacy
 * ConnectivityManager network info.
 */
package com.yobn.baselib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtils {

	private static final String NETWORK_TYPE_WIFI = "wifi";
	private static final String NETWORK_TYPE_MOBILE = "mobile";
	private static final String NETWORK_TYPE_UNKNOWN = "unknown";
	/** 无网络连接(调用处用 == 比较,必须返回这个常量) */
	private static final String NETWORK_TYPE_DISCONNECT = "disconnect";

	/**
	 * 当前网络类型:"wifi"、"mobile"、"unknown",未连接时为"disconnect"
	 */
	@SuppressWarnings("deprecation")
	public static String getNetworkTypeName(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A missing ConnectivityManager, no active network, or a network that exists but is not
		// connected all count as disconnected.
		if (info == null || !info.isConnected()) {
			return NETWORK_TYPE_DISCONNECT;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NETWORK_TYPE_WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return NETWORK_TYPE_MOBILE;
		default:
			// Any other transport type, such as Ethernet, is reported as unknown.
			return NETWORK_TYPE_UNKNOWN;
		}
	}
}
