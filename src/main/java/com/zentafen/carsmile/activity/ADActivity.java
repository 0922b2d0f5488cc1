package com.zentafen.carsmile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.util.ImageLoaderUtil;

/**
 * 启动广告页面: 全屏显示广告图片片刻后进入主页面
 */
public class ADActivity extends BaseActivity {
	/** 广告显示时长 */
	private static final int SHOW_TIME = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		ImageView ivAD = (ImageView) findViewById(R.id.ivAD);
		ImageLoaderUtil.getInstance().displayImage(getIntent().getStringExtra("imageUrl"), ivAD, false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(ADActivity.this, MainActivity.class));
				finish();
			}
		}, SHOW_TIME);
	}

	/** 广告页面屏蔽返回键 */
	@Override
	public void onBackPressed() {
	}
}
