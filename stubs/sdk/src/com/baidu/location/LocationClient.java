package com.baidu.location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Baidu's location client: no Baidu service exists here. It reports, on the main
 * looper, the device's last known location from Android's LocationManager (GPS if allowed, then
 * network, then passive), with province/city/district from Android's Geocoder, or null when the
 * device has none. With a scan span it repeats every span while started.
 */
public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	/** 按间隔重复的定位 */
	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			report();
			if (started && option.getScanSpan() > 0) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	/** 单次定位请求 */
	private final Runnable once = new Runnable() {
		@Override
		public void run() {
			report();
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption locOption) {
		option = locOption;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
		handler.removeCallbacks(once);
	}

	/** 定位中时再请求一次 */
	public void requestLocation() {
		if (started) {
			handler.post(once);
		}
	}

	public boolean isStarted() {
		return started;
	}

	private void report() {
		if (!started) {
			return;
		}
		// Unlike Baidu's client, this stub requests no new fix and reads only the last known
		// location, which may be old; when there is none, listeners get null rather than a
		// BDLocation with an error location type.
		BDLocation location = locate();
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location fix = null;
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
				LocationManager.PASSIVE_PROVIDER };
		for (String provider : providers) {
			if (fix != null || (!option.isOpenGps() && LocationManager.GPS_PROVIDER.equals(provider))) {
				continue;
			}
			try {
				fix = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				// 没有定位权限
			} catch (IllegalArgumentException e) {
				// 设备没有这个provider
			}
		}
		if (fix == null) {
			return null;
		}
		String province = null, city = null, district = null;
		if (option.isNeedAddress()) {
			try {
				List<Address> list = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (list != null && !list.isEmpty()) {
					Address address = list.get(0);
					province = address.getAdminArea();
					city = address.getLocality();
					district = address.getSubLocality();
				}
			} catch (IOException e) {
				// 地址服务不可用:只有坐标
			}
		}
		// The device's coordinates are passed on as they are, never converted to the option's
		// coordinate type as Baidu's client does.
		return new BDLocation(fix.getLatitude(), fix.getLongitude(), province, city, district);
	}
}
