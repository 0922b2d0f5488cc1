/*
 * Shows a store's photo albums in three swipeable tabs. onCreate reads the album list from the
 * launching intent, splits it by type into two sub-lists, and hands each sub-list and the full
 * list to its own ShopAlbumTotalFrame through fragment arguments. A pager adapter maps each tab
 * position to the fragment at the same index as its title, and initView styles the navigation bar,
 * whose back label closes the screen.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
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
import com.zentafen.carsmile.entity.StoreAlbums;
import com.zentafen.carsmile.fragment.ShopAlbumTotalFrame;
import com.yobn.baselib.view.frametabsH.TabPageIndicatorFavo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopAlbumActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled once in onCreate, and indexes 0, 1 and 2 must line up with CONTENT, because the
	 * adapter uses one position for both the title and the fragment.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private static final String[] CONTENT = { "环境", "其他", "全部" };
	private TabPageIndicatorFavo indicator;
	private TextView tvNavBack;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the list is missing or empty, the activity closes before any layout is set.
		List<StoreAlbums> storeAlbumsAll = (List<StoreAlbums>) getIntent()
				.getSerializableExtra("albums");
		if (storeAlbumsAll == null || storeAlbumsAll.size() <= 0) {
			finish();
			return;
		}
		// This has to run before setContentView, so it sits after the empty-list check and just
		// before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_all_comment);
		List<StoreAlbums> storeAlbumsEnvir = new ArrayList<StoreAlbums>();
		List<StoreAlbums> storeAlbumsOther = new ArrayList<StoreAlbums>();

		// Type "1" goes to the first tab and "2" to the second. Entries of any other type appear
		// only in the last tab, which gets the whole list.
		for (int i = 0; i < storeAlbumsAll.size(); i++) {
			if (storeAlbumsAll.get(i).getType().equals("1")) {
				storeAlbumsEnvir.add(storeAlbumsAll.get(i));
			} else if (storeAlbumsAll.get(i).getType().equals("2")) {
				storeAlbumsOther.add(storeAlbumsAll.get(i));
			}
		}

		ShopAlbumTotalFrame envirFrame = new ShopAlbumTotalFrame();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("albums", (Serializable) storeAlbumsEnvir);
		envirFrame.setArguments(mBundle);
		fragmentList.add(envirFrame);

		ShopAlbumTotalFrame otherFrame = new ShopAlbumTotalFrame();
		Bundle mBundle1 = new Bundle();
		mBundle1.putSerializable("albums", (Serializable) storeAlbumsOther);
		otherFrame.setArguments(mBundle1);
		fragmentList.add(otherFrame);
		ShopAlbumTotalFrame allFrame = new ShopAlbumTotalFrame();
		Bundle mBundle2 = new Bundle();
		mBundle2.putSerializable("albums", (Serializable) storeAlbumsAll);
		allFrame.setArguments(mBundle2);
		fragmentList.add(allFrame);
		FragmentPagerAdapter adapter = new GoogleMusicAdapter(
				getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// With three pages, a limit of two keeps every fragment alive whichever tab is showing, so
		// switching tabs does not rebuild them.
		pager.setOffscreenPageLimit(2);
		indicator = (TabPageIndicatorFavo) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		initView();
	}

	private void initView() {
		findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("商家相册");
		tvNavBack.setOnClickListener(this);
		tvNavBack.setTextColor(getResources().getColor(
				R.color.titleFont4White));
		Drawable topDrawable = getResources().getDrawable(
				R.drawable.iv_back_black);
		// setCompoundDrawables uses the bounds set here, so without them the back icon would not
		// be drawn.
		if (topDrawable != null) {
			topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
					topDrawable.getMinimumHeight());
			tvNavBack.setCompoundDrawables(topDrawable, null, null, null);
		}
		findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNavBack:
			onBackPressed();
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
			// The modulo keeps any position inside the three titles. For example, position 4 gives
			// 4 % 3 = 1, the second title.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

	}
}
