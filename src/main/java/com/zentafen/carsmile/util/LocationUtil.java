/*
 * Wraps a Baidu LocationClient so that subclasses get each fix on the main thread through
 * onLocationResult. The listener registered in the constructor forwards fixes to dispatch, posting
 * them to the main looper when they arrive on another thread. dispatch drops fixes while isStarted
 * is false and turns a fix without a city into null. startLocation, stopLocation and
 * destoryLocation drive isStarted and the client. After destoryLocation the client is null, so
 * later start and span calls no longer reach it.
 */
package com.zentafen.carsmile.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zentafen.carsmile.config.AppConfig;

/**
 * 百度定位封装:结果在主线程通过 onLocationResult 回调,失败时为null
 */
public class LocationUtil {

	private LocationClient mLocationClient;
	private LocationClientOption mOption;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/** 定位中(stop之后到达的结果不再回调) */
	private boolean isStarted = false;

	public LocationUtil() {
		mOption = new LocationClientOption();
		mOption.setIsNeedAddress(true); // 需要省市区
		mOption.setOpenGps(true);
		// bd09ll requests latitude and longitude in Baidu's own coordinate system.
		mOption.setCoorType("bd09ll");
		mLocationClient = new LocationClient(AppConfig.context);
		mLocationClient.setLocOption(mOption);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(final BDLocation location) {
				// Delivers directly when already on the main thread, so the result is not delayed
				// by a post.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					dispatch(location);
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							dispatch(location);
						}
					});
				}
			}
		});
	}

	private void dispatch(BDLocation location) {
		// Fixes posted before stopLocation still run from the handler, so the flag is checked here
		// rather than in the listener.
		if (!isStarted) {
			return;
		}
		// 没有城市的结果无法用于加载数据,按定位失败处理
		if (location != null && TextUtils.isEmpty(location.getCity())) {
			location = null;
		}
		onLocationResult(location);
	}

	/**
	 * 定位结果,子类重写处理;location为null表示定位失败
	 */
	protected void onLocationResult(BDLocation location) {
	}

	/**
	 * 设置定位间隔(毫秒)
	 */
	public void setTimeSpan(int millis) {
		// The span is always stored in mOption and is applied to the client at once only while the
		// client exists.
		mOption.setScanSpan(millis);
		if (mLocationClient != null) {
			mLocationClient.setLocOption(mOption);
		}
	}

	/**
	 * 开始定位,已在定位时重新请求一次
	 */
	public void startLocation() {
		if (mLocationClient == null) {
			return;
		}
		if (isStarted) {
			// A client that is already running is asked for one more fix instead of being started
			// a second time.
			mLocationClient.requestLocation();
		} else {
			isStarted = true;
			mLocationClient.start();
		}
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		isStarted = false;
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	/**
	 * 释放定位客户端
	 */
	public void destoryLocation() {
		stopLocation();
		mLocationClient = null;
		// Drops fixes that were already posted but not yet dispatched, so none arrive after
		// release.
		mHandler.removeCallbacksAndMessages(null);
	}
}
