/*
 * Stores text responses as UTF-8 files, one file per key, in a url_cache folder under the app's
 * internal files directory. Keys are hashed to MD5 hex names, so any string, including one with
 * slashes, becomes a flat file name, and the same key always maps to the same file. Writes replace
 * the whole file. Reads return null both when no file exists and when reading fails.
 * getTotalCacheSize and clearCache work over every file in the folder.
 */
package com.zentafen.carsmile.util;

import com.zentafen.carsmile.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 离线文本缓存:以地址(或地址加城市等)为键,把接口返回的内容存为文件
 */
public class CacheHelper {

	private static final String CACHE_DIR = "url_cache";

	private static File getCacheDir() {
		// AppConfig.context must be set before any call. The folder is checked and created on
		// demand on every call.
		File dir = new File(AppConfig.context.getFilesDir(), CACHE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 键的MD5作为文件名 */
	private static File getCacheFile(String key) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			// Signum 1 keeps the BigInteger positive, and %032x left-pads with zeros, so every
			// name is exactly 32 hex digits even when the digest starts with zero bytes.
			return new File(getCacheDir(), String.format("%032x", new BigInteger(1, md5)));
		} catch (Exception e) {
			// If MD5 or UTF-8 is unavailable, the name falls back to the key's hashCode, and two
			// keys can then share one file.
			return new File(getCacheDir(), String.valueOf(key.hashCode()));
		}
	}

	/**
	 * 读取缓存内容,没有时返回null
	 */
	public static String getUrlCache(String key) {
		File file = getCacheFile(key);
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 保存缓存内容
	 */
	public static void setUrlCache(String key, String content) {
		// A null content returns early and leaves any earlier cached value in place.
		if (content == null) {
			return;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(getCacheFile(key));
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * 缓存总大小(字节)
	 */
	public static long getTotalCacheSize() {
		long size = 0;
		File[] files = getCacheDir().listFiles();
		if (files != null) {
			for (File f : files) {
				// Only the folder's direct entries are summed; this class never creates subfolders
				// in it.
				size += f.length();
			}
		}
		return size;
	}

	/**
	 * 清除全部缓存
	 */
	public static void clearCache() {
		File[] files = getCacheDir().listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
