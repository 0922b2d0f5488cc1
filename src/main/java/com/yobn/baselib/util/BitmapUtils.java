/*
 * Loads a local image scaled down by a power-of-two sample size so its longer side is at most 800
 * pixels, and converts a bitmap to Base64 JPEG text.
 */
package com.yobn.baselib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 图片工具
 */
public class BitmapUtils {

	/** 压缩后图片的最长边(像素)上限 */
	private static final int MAX_SIDE = 800;

	/**
	 * 读取本地图片并按比例缩小(最长边不超过 800 像素)
	 * @param fileName 文件名
	 * @param dirPath 所在目录
	 * @return 图片,文件不存在或无法解码时为null
	 */
	public static BitmapDrawable getCompressBitmapFromSDcard(Context context, String fileName, String dirPath) {
		File file = new File(dirPath, fileName);
		if (!file.isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this reads only the dimensions into options without
		// allocating pixels; the returned bitmap is ignored.
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample until the longer side divided by it is at most 800, e.g. 3000×2000:
		// 3000/2 = 1500, 3000/4 = 750, so sample is 4.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		// A fresh Options object clears inJustDecodeBounds so this decode produces pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * 图片转成 Base64 文本(JPEG)
	 */
	public static String Bitmap2String(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 80 on a 0 to 100 scale; Base64.DEFAULT inserts line breaks into the output.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}
}
