package com.yobn.baselib.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表行可以侧滑出删除按钮的下拉刷新列表：可刷新的View是SlideMenuListView。
 * 继承PullToRefreshListView，所以同一个布局也能当作普通PullToRefreshListView使用。
 */
public class PullToRefreshSideslipListView extends PullToRefreshListView {

	public PullToRefreshSideslipListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new SlideMenuListView(context, attrs);
	}

	@Override
	public SlideMenuListView getRefreshableView() {
		return (SlideMenuListView) super.getRefreshableView();
	}
}
