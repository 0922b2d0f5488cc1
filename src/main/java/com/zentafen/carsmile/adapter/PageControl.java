package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentafen.carsmile.R;

/**
 * Dot indicator under a paged grid: adds one dot per page to the given LinearLayout and
 * highlights the dot of the page shown (the first one at start).
 */
public class PageControl {

	private ImageView[] mDots;
	private int mSelectedColor;
	private int mNormalColor;

	public PageControl(Context context, LinearLayout group, int pageCount) {
		mSelectedColor = context.getResources().getColor(R.color.titleBack);
		mNormalColor = context.getResources().getColor(R.color.searchGrey);
		float density = context.getResources().getDisplayMetrics().density;
		// Dots are 6dp squares with a 3dp margin on each side, all rounded to pixels.
		int size = (int) (6 * density + 0.5f);
		int margin = (int) (3 * density + 0.5f);
		mDots = new ImageView[pageCount];
		for (int i = 0; i < pageCount; i++) {
			mDots[i] = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(margin, margin, margin, margin);
			group.addView(mDots[i], params);
		}
		// The first dot starts highlighted. With pageCount 0 there are no dots and this does
		// nothing.
		selectPage(0);
	}

	/** 高亮第page页的圆点 */
	public void selectPage(int page) {
		for (int i = 0; i < mDots.length; i++) {
			// Every call gives each dot a new oval drawable. An out-of-range page leaves all dots
			// in the normal colour.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == page ? mSelectedColor : mNormalColor);
			mDots[i].setImageDrawable(dot);
		}
	}
}
