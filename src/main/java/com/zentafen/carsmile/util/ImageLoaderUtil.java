/*
 * A lazily created singleton that holds two Universal Image Loader option sets and picks one per
 * call. The library's global ImageLoader must already be initialised when displayImage runs. Both
 * option sets cache in memory and on disk, follow EXIF orientation and scale exactly to the view.
 */
package com.zentafen.carsmile.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.zentafen.carsmile.R;

/**
 * 图片加载(Universal Image Loader 的封装,配置在 AppConfig 中初始化)
 */
public class ImageLoaderUtil {

	private static ImageLoaderUtil instance;

	/** 普通图片 */
	private final DisplayImageOptions options;
	/** 圆形头像/标志,加载中和失败时显示默认头像 */
	private final DisplayImageOptions roundOptions;

	private ImageLoaderUtil() {
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// The default picture covers loading, an empty url and failure, so a round slot is never
		// blank; CircleBitmapDisplayer then crops the loaded bitmap to a circle.
		roundOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_user_pic_default)
				.showImageForEmptyUri(R.drawable.img_user_pic_default)
				.showImageOnFail(R.drawable.img_user_pic_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new CircleBitmapDisplayer())
				.build();
	}

	/**
	 * synchronized makes the lazy creation happen once even when the first calls come from several
	 * threads.
	 */
	public static synchronized ImageLoaderUtil getInstance() {
		if (instance == null) {
			instance = new ImageLoaderUtil();
		}
		return instance;
	}

	/**
	 * 异步加载图片
	 * @param round true 显示为圆形(头像、红包商家标志)
	 */
	public void displayImage(String url, ImageView view, boolean round) {
		ImageLoader.getInstance().displayImage(url, view, round ? roundOptions : options);
	}
}
