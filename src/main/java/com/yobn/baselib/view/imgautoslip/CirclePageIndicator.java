/*
 * Shows a centered row of round dots, one per carousel image, with the current image's dot drawn
 * white and the rest translucent gray.
 */
package com.yobn.baselib.view.imgautoslip;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 轮播图下方的一排圆点，高亮当前图片对应的点
 */
public class CirclePageIndicator extends LinearLayout {

	private static final int COLOR_SELECTED = 0xFFFFFFFF;
	private static final int COLOR_NORMAL = 0x80888888;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/** 生成count个圆点，第一个高亮 */
	public void setPageCount(int count) {
		removeAllViews();
		// Each dot is 6dp square with half that as left and right margin, e.g. at density 2 the
		// dots are 12px wide and 12px apart.
		int size = (int) (6 * getResources().getDisplayMetrics().density + 0.5f);
		for (int i = 0; i < count; i++) {
			View point = new View(getContext());
			LayoutParams lp = new LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			addView(point, lp);
		}
		// A rebuilt row starts with the first dot highlighted.
		changePointView(0);
	}

	/** 高亮第current个圆点 */
	public void changePointView(int current) {
		for (int i = 0; i < getChildCount(); i++) {
			// Every dot gets a new oval drawable on each call, so an index outside 0 to count-1
			// leaves every dot gray.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == current ? COLOR_SELECTED : COLOR_NORMAL);
			getChildAt(i).setBackground(dot);
		}
	}
}
