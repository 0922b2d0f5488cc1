/*
 * Shows the user's favorites as two swipeable tabs, goods and shops, joined to a tab indicator.
 * onCreate builds the static CONTENT titles from count extras before the adapter exists, then
 * fills fragmentList in the same order. GoogleMusicAdapter reads CONTENT for titles and page
 * count, and reads fragmentList for the pages.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.fragment.FavoriteGoodsFrame;
import com.zentafen.carsmile.fragment.FavoriteShopFrame;
import com.yobn.baselib.view.frametabsH.TabPageIndicatorFavo;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏
 */
public class FavoriteActivity extends BaseActivity implements View.OnClickListener {
	private TabPageIndicatorFavo indicator;
	private TextView tvNavBack;
	
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	/**
	 * Tab titles. They are rebuilt on each onCreate, and the inner adapter reads them for titles
	 * and page count.
	 */
	private static String[] CONTENT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing count extra defaults to 0, giving titles such as "商品(0)".
		int favGoodsCount = getIntent().getIntExtra("favGoodsCount", 0);
		int favShopCount = getIntent().getIntExtra("favShopCount", 0);
		CONTENT = new String[] { "商品(" + favGoodsCount + ")",
				"商家(" + favShopCount + ")" };
		
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_favorite);
		
		// Order must match CONTENT: index 0 is goods and index 1 is shops.
		fragmentList.add(new FavoriteGoodsFrame());
		fragmentList.add(new FavoriteShopFrame());
		
		FragmentPagerAdapter adapter = new GoogleMusicAdapter(getSupportFragmentManager());

		ViewPager pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicatorFavo)findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		
		initView();
	}
	

	/**
	 * 初始化控件
	 */
	private void initView() {
		tvNavBack=(TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("收藏");
		
		tvNavBack.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNavBack:
			onBackPressed();
			break;
			
		default:
			break;
		}
	}
	
	class GoogleMusicAdapter extends FragmentPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@SuppressLint("DefaultLocale")
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT. toUpperCase changes only Latin letters,
			// so the Chinese titles come out the same.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			// Two pages. This matches the two fragments added in onCreate.
			return CONTENT.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}
	}

}
