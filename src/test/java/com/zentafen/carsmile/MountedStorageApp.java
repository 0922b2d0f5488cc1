package com.zentafen.carsmile;

import android.os.Environment;

import com.zentafen.carsmile.config.AppConfig;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app on a device whose storage is mounted when it starts (Robolectric's device has none), so
 * that the app's folders (AppConfig.sdcardDataDir, Constant's paths) are real ones. Named in
 * robolectric.properties for every test.
 */
public class MountedStorageApp extends AppConfig {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
