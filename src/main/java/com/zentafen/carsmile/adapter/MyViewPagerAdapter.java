package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.Map;

/**
 * Pager over ready-made GridView pages keyed by page index (category icons on the home page, hot
 * keywords on the search page).
 */
public class MyViewPagerAdapter extends PagerAdapter {

	private Map<Integer, GridView> mPages;

	public MyViewPagerAdapter(Context context, Map<Integer, GridView> pages) {
		mPages = pages;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page keys are the GridViews themselves, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Positions are looked up as Integer keys, so the map must hold every key from 0 to
		// getCount()-1. A missing key returns null.
		GridView page = mPages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
