package com.zentafen.carsmile.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.yobn.baselib.view.pullrefresh.SlideMenuListView;

/**
 * SlideMenuListView that measures to the full height of its rows (the home page's "猜你喜欢"
 * list inside the pull-to-refresh ScrollView); rows still slide to show their menu.
 */
public class NoScrollSlideMenuListView extends SlideMenuListView {

	public NoScrollSlideMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size lets the list lay out every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
