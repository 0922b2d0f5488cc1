/*
 * Application subclass that runs once per process start. It publishes the application context in a
 * static field, picks an external data directory, installs the crash handler and map SDK, records
 * version and device info, and configures the shared ImageLoader. Most results land in public
 * static fields read elsewhere, so those fields hold their defaults until onCreate has run. The
 * alert methods show throttled toasts through one reused Toast.
 */
package com.zentafen.carsmile.config;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.zentafen.carsmile.util.CrashHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

import org.json.JSONObject;

public class AppConfig extends Application {
	/** 渠道 */
	private final String CHANNEL_PACKAGE_NAME = "baidu";
	public static String versionName = "";
	public static int versionCode;
	public static JSONObject phoneInfo;
	public static String xgToken;
	public static boolean xgIsDebug = false;
	public static String sdcardDataDir;
	public static Context context;
	
	private static Toast toast;
	private static long preShowTime;
	public void onCreate() {
		super.onCreate();
		// Set first because initEnv and initImageLoader read the static context.
		context = getApplicationContext();
		initDb();
		initEnv();
		initLocalVersion();
		initImageLoader(getApplicationContext());
	}
	
	private void initImageLoader(Context applicationContext) {
		// Builds from the static context rather than the parameter; both come from
		// getApplicationContext.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		// NORM_PRIORITY - 2, that is 3, keeps loader threads below normal priority. The LIFO order
		// set below loads the most recently requested images first.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        if (AppConfig.xgIsDebug) {
			config.writeDebugLogs();
		}
        // Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}
	
	private void initDb() {
	}

	public void initEnv(){
		// sdcardDataDir stays null when storage is not mounted or the directory cannot be created.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File file = new File(Environment.getExternalStorageDirectory().getPath()+"/carsmile/");
			if(!file.exists()){
				if(file.mkdirs()){//创建文件夹
					sdcardDataDir = file.getAbsolutePath();
				}
			}else{
				sdcardDataDir = file.getAbsolutePath();
			}
		}
		
		CrashHandler.getInstance().init();//异常处理类
		SDKInitializer.initialize(context);
	}
	
	/**
	 * 获取手机本地信息
	 */
	public void initLocalVersion(){
		try {
			// On NameNotFoundException, versionName keeps its empty default and versionCode stays
			// 0.
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			this.versionCode = pinfo.versionCode;
			this.versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String SystemVersion = android.os.Build.VERSION.RELEASE;
		String channelName = CHANNEL_PACKAGE_NAME;
		String mobile = android.os.Build.MODEL;
		// phoneInfo is assigned even if a put fails, holding whatever fields were added before the
		// failure.
		JSONObject jsonItem = new JSONObject();
		try {
			jsonItem.put("name", "user");
			jsonItem.put("system_version", SystemVersion);
			jsonItem.put("version", this.versionName);
			jsonItem.put("software_download_channel", channelName);
			jsonItem.put("system_name", "Android");
			jsonItem.put("mobile_model", mobile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		phoneInfo = jsonItem;
	}
	
	public synchronized static void alert(String msg) {
		// Messages arriving within 2000 ms of the last shown toast are dropped, not queued. For
		// example, if one is shown at 0 ms, a call at 1500 ms is ignored and one at 2100 ms shows.
		// Both overloads share the class lock and the timestamp.
		if(System.currentTimeMillis() - preShowTime >= 2000){
			if (toast == null) {
				toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			} else {
				toast.setText(msg);
			}
			toast.show();
			preShowTime = System.currentTimeMillis();
		}
	}
	
	public synchronized static void alert(int id) {
		if(System.currentTimeMillis() - preShowTime >= 2000){
			if (toast == null) {
				toast = Toast.makeText(context, id, Toast.LENGTH_SHORT);
			} else {
				toast.setText(id);
			}
			toast.show();
			preShowTime = System.currentTimeMillis();
		}
	}
}
