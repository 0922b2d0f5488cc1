/*
 * Measures and empties the app's internal cache directory and, when external storage is mounted,
 * its external cache directory, and formats a byte count for display. Size is summed recursively
 * over every file. Clearing deletes each entry below a directory but keeps the directory itself.
 */
package com.yobn.baselib.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 应用缓存的统计与清除(内部缓存目录和外部缓存目录)
 */
public class DataCleanManagerUtil {

	/** 缓存目录总大小(字节) */
	public static long getTotalCacheSizeLong(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		// The external directory counts only when the storage state is MEDIA_MOUNTED;
		// getFolderSize also returns 0 for a null directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return size;
	}

	/** 清除内部和外部缓存目录中的内容 */
	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/**
	 * 格式化大小,不足 1K 时为"0K"
	 * @param size 字节数
	 */
	public static String getFormatSize(double size) {
		// Each unit divides by 1024, e.g. 1536000 bytes is 1500 KB, then 1.46484375 MB, printed as
		// "1.46MB".
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return "0K";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return format(kiloByte) + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return format(megaByte) + "MB";
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			return format(gigaByte) + "GB";
		}
		return format(teraBytes) + "TB";
	}

	private static String format(double value) {
		// Going through Double.toString uses the shortest decimal form of the double, so 2.675
		// rounds half-up to 2.68 instead of following its binary expansion.
		return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null on an I/O error or an unreadable directory; that case counts as
		// zero.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/** 删除目录下的所有内容(保留目录本身) */
	private static void deleteDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					// Contents go first because File.delete does not remove a non-empty directory;
					// the result of each delete is not checked.
					deleteDir(child);
				}
				child.delete();
			}
		}
	}
}
