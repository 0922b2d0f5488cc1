/*
 * A Gallery that moves forward one item every three seconds while auto-scroll is on. setTotalSize
 * records the real image count and jumps to a middle position that is a multiple of it. The scroll
 * task reposts itself until stopAutoScroll or detach, and reattaching restarts it if auto-scroll
 * was on.
 */
package com.yobn.baselib.view.imgautoslip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Gallery;

/**
 * 自动轮播的广告Gallery。适配器报告Integer.MAX_VALUE项并按position % size取图，
 * setTotalSize告知真实图片数，startAutoScroll后每隔一段时间滑到下一张
 */
@SuppressWarnings("deprecation")
public class GuideGallery extends Gallery {

	/** 轮播间隔（毫秒） */
	private static final long INTERVAL = 3000;

	private int mTotalSize;
	private boolean mAutoScroll;

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			// Moves only when there is more than one real image and a next position exists; the
			// task reposts itself either way, so it keeps ticking until stopped.
			if (mTotalSize > 1 && getSelectedItemPosition() + 1 < getCount()) {
				// 直接选中下一项：Gallery的惯性滑动靠逐帧重发自己推进，时钟不走时（如测试环境）停不下来
				setSelection(getSelectedItemPosition() + 1);
			}
			postDelayed(this, INTERVAL);
		}
	};

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 真实图片数：选中项移到中间一个能被它整除的位置，左右都可以滑，且position % size从第一张开始 */
	public void setTotalSize(int count) {
		mTotalSize = count;
		// Skipped when count is zero, which also avoids a modulo by zero, or when the adapter has
		// no more items than images.
		if (count > 0 && getCount() > count) {
			int middle = getCount() / 2;
			// E.g. with a count of Integer.MAX_VALUE and 5 images, middle is 1073741823, its
			// remainder mod 5 is 3, and the selection is 1073741820, which is 0 mod 5.
			setSelection(middle - middle % count);
		}
	}

	/** 开始自动轮播 */
	public void startAutoScroll() {
		mAutoScroll = true;
		// Removing first keeps repeated calls from queueing several scroll tasks.
		removeCallbacks(mScrollTask);
		postDelayed(mScrollTask, INTERVAL);
	}

	/** 停止自动轮播 */
	public void stopAutoScroll() {
		mAutoScroll = false;
		removeCallbacks(mScrollTask);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pending posts are dropped on detach, but mAutoScroll stays set so onAttachedToWindow can
		// resume.
		removeCallbacks(mScrollTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// 适配器无父布局地inflate每一项，默认让每张图铺满整个Gallery
		return new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
}
