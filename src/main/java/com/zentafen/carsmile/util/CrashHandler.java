/*
 * A process-wide singleton that writes a crash report file for an uncaught exception and then
 * hands the exception on. init installs it as the default handler and remembers the handler it
 * replaces. uncaughtException writes the log, then calls that earlier handler or, when there was
 * none, kills the process itself.
 */
package com.zentafen.carsmile.util;

import android.os.Build;

import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.Constant;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理:把异常信息写入日志目录,再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 设为默认的未捕获异常处理器
	 */
	public void init() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Guards against a second init storing this handler as its own predecessor, which would
		// make uncaughtException call itself endlessly.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashLog(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// With no earlier handler to end the process, it is ended here instead of leaving the
			// crashed app running.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/** 写入 carsmile_log/crash-时间.log */
	private void saveCrashLog(Thread thread, Throwable ex) {
		// Without an external data directory there is nowhere to put the log, but the exception is
		// still passed on.
		if (AppConfig.sdcardDataDir == null) { // 没有存储卡目录
			return;
		}
		PrintWriter pw = null;
		try {
			File dir = new File(Constant.errorLogPath);
			if (!dir.exists() && !dir.mkdirs()) {
				return;
			}
			// The timestamp has one-second resolution, names the file and also heads the report.
			String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
			pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			pw.println("time: " + time);
			pw.println("version: " + AppConfig.versionName + " (" + AppConfig.versionCode + ")");
			pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
			pw.println("thread: " + thread.getName());
			ex.printStackTrace(pw);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
}
