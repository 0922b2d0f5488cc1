/*
 * Builds one equal-width text tab per page of a bound ViewPager, highlights the tab of the current
 * page, and switches pages when a tab is tapped. setViewPager installs its own page-change
 * listener, rebuilds the tabs from the adapter's titles, then syncs the highlight. After that,
 * each page selection, whether from a swipe or a tab tap, flows through the listener into
 * setCurrentItem. Icons are set only when the adapter also implements IconPagerAdapter. Subclasses
 * can read the selected index, reuse dp, and receive forwarded page events through
 * mPageChangeListener.
 */
package com.yobn.baselib.view.frametabsH;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 页面指示器：按ViewPager适配器的页面标题（及IconPagerAdapter的图标）生成一排等宽的Tab，
 * 高亮当前页，点击Tab切换页面
 */
public class TabPageIndicator extends LinearLayout {

	/** 再次点击当前Tab的回调 */
	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}

	/**
	 * Package-visible so the subclass can draw its underline in the same color.
	 */
	static final int COLOR_SELECTED = 0xFFE8483C;
	private static final int COLOR_NORMAL = 0xFF888888;

	/** Tab文字大小（sp），子类可改 */
	int mTextSizeSp = 12;
	/** 转发给外部的页面变化监听（TabPageIndicatorFavo使用） */
	ViewPager.OnPageChangeListener mPageChangeListener;

	private ViewPager mViewPager;
	private IconPagerAdapter mIconAdapter;
	private OnTabReselectedListener mTabReselectedListener;
	/**
	 * Changed only by setCurrentItem, i.e. at bind time and on each onPageSelected.
	 */
	private int mSelectedIndex;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		mTabReselectedListener = listener;
	}

	/** 绑定ViewPager，按其适配器生成Tab */
	public void setViewPager(ViewPager view) {
		PagerAdapter adapter = view.getAdapter();
		if (adapter == null) {
			// Tabs are generated from the adapter, so binding before the adapter is set fails at
			// once.
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		mIconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
		// Replaces any listener set earlier on the pager, which is why outside code gets page
		// events through mPageChangeListener instead.
		view.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentItem(position);
				if (mPageChangeListener != null) {
					mPageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mPageChangeListener != null) {
					mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mPageChangeListener != null) {
					mPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});

		// Clears tabs from a previous binding, so calling setViewPager again rebuilds the row
		// instead of appending to it.
		removeAllViews();
		int padding = dp(6);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setText(title == null ? "" : title);
			// mTextSizeSp is read only here, so a subclass must change it before setViewPager
			// runs, e.g. in its constructor.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp);
			tab.setPadding(0, padding, 0, padding);
			tab.setCompoundDrawablePadding(dp(2));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read before switching so that a tap on the tab that is already selected can
					// be reported as a reselection.
					int oldSelected = mViewPager.getCurrentItem();
					mViewPager.setCurrentItem(index);
					if (oldSelected == index && mTabReselectedListener != null) {
						mTabReselectedListener.onTabReselected(index);
					}
				}
			});
			// Zero width with weight 1 splits the row evenly, e.g. four tabs each take a quarter
			// of the width whatever their titles.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Highlights the page already showing when binding, which the new listener has not
		// reported.
		setCurrentItem(view.getCurrentItem());
	}

	/** 当前选中的Tab序号 */
	int getSelectedIndex() {
		return mSelectedIndex;
	}

	/** 高亮第item个Tab，有图标时换成选中图标 */
	private void setCurrentItem(int item) {
		mSelectedIndex = item;
		// Icons are 24dp square; setBounds is needed because setCompoundDrawables, unlike its
		// WithIntrinsicBounds variant, draws a drawable at its existing bounds.
		int iconSize = dp(24);
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			boolean selected = i == item;
			tab.setSelected(selected);
			tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			if (mIconAdapter != null) {
				int resId = selected ? mIconAdapter.getSelectIconResId(i) : mIconAdapter.getIconResId(i);
				// A resource id of 0 means no icon for that state, which clears the tab's top
				// drawable.
				Drawable icon = resId != 0 ? getResources().getDrawable(resId) : null;
				if (icon != null) {
					icon.setBounds(0, 0, iconSize, iconSize);
				}
				tab.setCompoundDrawables(null, icon, null, null);
			}
		}
		// Forces a redraw so that drawing done in dispatchDraw, such as the subclass's underline,
		// moves to the new tab.
		invalidate();
	}

	/**
	 * Rounds to the nearest pixel, e.g. 6dp at density 2.75 gives 16.5 + 0.5, truncated to 17.
	 */
	int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
