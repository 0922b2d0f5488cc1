/*
 * Downloads an update package from the "url" extra on a background thread. Back on the main
 * thread, it opens the system installer for the package or shows a failure toast, then stops
 * itself. isDownloading is only read and written on the main thread, in onStartCommand and the
 * posted onDownloaded. A second start while a download runs is therefore ignored rather than
 * starting a parallel write to the same file. The body is written under a .tmp name and renamed
 * into place only after it has been read completely.
 */
package com.zentafen.carsmile.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新:后台下载安装包(extra "url")到下载目录,完成后打开安装界面
 */
public class UpdateVersionService extends Service {

	private static final String APK_NAME = "carsmile.apk";

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean isDownloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing or empty url stops the service only when nothing is
		// downloading, so a stray start does not cut off a running download.
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			if (!isDownloading) {
				stopSelf();
			}
			return START_NOT_STICKY;
		}
		if (!isDownloading) {
			isDownloading = true;
			AppConfig.alert("正在下载新版本...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					final File apk = download(url);
					// onDownloaded changes the flag and starts an activity, so it is posted to the
					// main looper rather than run on the download thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onDownloaded(apk);
						}
					});
				}
			}).start();
		}
		return START_NOT_STICKY;
	}

	/**
	 * 下载到 Constant.downLoadPath,失败返回null
	 */
	private File download(String url) {
		HttpURLConnection conn = null;
		try {
			File dir = new File(Constant.downLoadPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Writing to a temporary name keeps a partial download from ever appearing under the
			// final file name.
			File tmp = new File(dir, APK_NAME + ".tmp");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200, including an unfollowed redirect, returns null and counts
			// as a failed download.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
			File apk = new File(dir, APK_NAME);
			// The old package is deleted first because renameTo can fail when the target already
			// exists. A failed rename returns null, which is reported as a failed download.
			apk.delete();
			return tmp.renameTo(apk) ? apk : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 下载结束:打开安装界面
	 */
	private void onDownloaded(File apk) {
		isDownloading = false;
		if (apk == null) {
			// 不经AppConfig.alert:它会丢掉2秒内紧跟"正在下载新版本..."的提示
			Toast.makeText(this, "下载失败,请稍后重试", Toast.LENGTH_SHORT).show();
		} else {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// Needed because the activity is started from a Service context, which has no task of
			// its own.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		}
		stopSelf();
	}
}
