/*
 * A ViewPager that ignores touch, so pages change only through code.
 */
package com.yobn.baselib.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能左右滑动的ViewPager，只能通过setCurrentItem（如点击底部Tab）切换页面
 */
public class ViewPagerNoSlide extends ViewPager {

	public ViewPagerNoSlide(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 不拦截，触摸事件全部交给页面内容
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false here too means a touch reaching the pager itself is not consumed and
		// goes back up to its parent.
		return false;
	}
}
