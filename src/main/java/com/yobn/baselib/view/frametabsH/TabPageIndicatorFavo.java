/*
 * A TabPageIndicator with larger text that draws a 2dp bar in the selected color under the
 * selected tab, and hands the page events the parent forwards to a listener set from outside.
 */
package com.yobn.baselib.view.frametabsH;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 文字Tab指示器（如"商品(n)"/"商家(n)"），选中的Tab下方画一条横线；
 * 它占用了ViewPager的页面监听，外部通过setOnPageChangeListener接收页面事件
 */
public class TabPageIndicatorFavo extends TabPageIndicator {

	private final Paint mLinePaint = new Paint();

	public TabPageIndicatorFavo(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set in the constructor, before setViewPager builds the tabs, which is when the text size
		// is applied.
		mTextSizeSp = 15;
		mLinePaint.setColor(COLOR_SELECTED);
		setWillNotDraw(false);
	}

	/** 页面变化监听，由指示器转发 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mPageChangeListener = listener;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The parent's setCurrentItem updates this index and invalidates, so the bar follows page
		// changes; with no tabs yet getChildAt returns null and nothing is drawn.
		View tab = getChildAt(getSelectedIndex());
		if (tab != null) {
			// The bar spans the tab's left and right edges within the bottom 2dp of this view.
			canvas.drawRect(tab.getLeft(), getHeight() - dp(2), tab.getRight(), getHeight(), mLinePaint);
		}
	}
}
