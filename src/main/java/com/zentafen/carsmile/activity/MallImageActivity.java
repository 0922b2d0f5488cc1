package com.zentafen.carsmile.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.util.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * 图片浏览页面: 左右滑动查看图片(imageUrls)及其说明(imageUrlDescs), 从imageIndex开始
 */
public class MallImageActivity extends BaseActivity {
	private ArrayList<String> imageUrls;
	private ArrayList<String> imageUrlDescs;
	private TextView tvIndex;
	private TextView tvDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_image);
		imageUrls = getIntent().getStringArrayListExtra("imageUrls");
		imageUrlDescs = getIntent().getStringArrayListExtra("imageUrlDescs");
		if (imageUrls == null) {
			imageUrls = new ArrayList<String>();
		}
		tvIndex = (TextView) findViewById(R.id.tvIndex);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImageAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		int index = getIntent().getIntExtra("imageIndex", 0);
		pager.setCurrentItem(index);
		showPage(index);
	}

	/** 显示第position张图片的序号和说明 */
	private void showPage(int position) {
		tvIndex.setText((position + 1) + "/" + imageUrls.size());
		boolean hasDesc = imageUrlDescs != null && position < imageUrlDescs.size();
		tvDesc.setText(hasDesc ? imageUrlDescs.get(position) : "");
	}

	class ImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(MallImageActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageLoaderUtil.getInstance().displayImage(imageUrls.get(position), imageView, false);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
