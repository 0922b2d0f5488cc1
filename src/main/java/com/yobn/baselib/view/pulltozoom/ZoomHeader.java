package com.yobn.baselib.view.pulltozoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * PullToZoomScrollViewEx和PullToZoomListViewEx共用的头部：内容在顶部时向下拖动，
 * 头部容器随之变高（缩放开启时），松手弹回原高度；拖得够远则进入刷新状态。
 */
final class ZoomHeader {

	/** 手指移动距离与下拉距离之比 */
	private static final float FRICTION = 2.0f;
	/** 视差滚动时头部跟随的比例 */
	private static final float PARALLAX = 0.65f;

	final FrameLayout container;
	/** 头部正常高度（setHeaderLayoutParams设置，否则第一次下拉时取实际高度） */
	int headerHeight;
	boolean parallax = true;
	boolean hideHeader;
	boolean zoomEnabled = true;
	boolean refreshing;

	private final int mTouchSlop;
	private final int mRefreshDistance;
	private float mDownX, mDownY;
	private boolean mPulling;
	private int mPullOffset;
	private ValueAnimator mAnimator;

	ZoomHeader(Context context) {
		container = new FrameLayout(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	void setHideHeader(boolean hide) {
		hideHeader = hide;
		container.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	/** 记录按下位置；移动时若内容在顶部且主要是向下拖动，开始下拉。返回是否正在下拉 */
	boolean track(MotionEvent ev, boolean atTop) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (!mPulling && atTop && !hideHeader && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX)) {
				mPulling = true;
				mDownY = ev.getY();
				if (mAnimator != null) {
					mAnimator.cancel();
				}
				if (headerHeight <= 0) {
					headerHeight = container.getHeight();
				}
			}
			break;
		}
		return mPulling;
	}

	boolean isPulling() {
		return mPulling;
	}

	/** 下拉中手指移动：头部加高 */
	void pull(MotionEvent ev) {
		mPullOffset = Math.max(0, (int) ((ev.getY() - mDownY) / FRICTION));
		if (zoomEnabled) {
			setHeight(headerHeight + mPullOffset);
		}
	}

	/** 松手：头部弹回。拉得够远、允许刷新且不在刷新中时进入刷新状态并返回true */
	boolean release(boolean canRefresh) {
		mPulling = false;
		boolean refresh = canRefresh && !refreshing && mPullOffset >= mRefreshDistance;
		if (refresh) {
			refreshing = true;
		}
		mPullOffset = 0;
		ViewGroup.LayoutParams lp = container.getLayoutParams();
		if (lp != null && lp.height > headerHeight) {
			mAnimator = ValueAnimator.ofInt(lp.height, headerHeight);
			mAnimator.setDuration(200);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setHeight((Integer) animation.getAnimatedValue());
				}
			});
			mAnimator.start();
		}
		return refresh;
	}

	/** 内容已经向上滚过scrolled像素：视差开启时头部内容以较慢速度跟随 */
	void onContentScrolled(int scrolled) {
		if (!parallax || hideHeader) {
			return;
		}
		if (scrolled > 0 && scrolled < headerHeight) {
			container.scrollTo(0, -(int) (PARALLAX * scrolled));
		} else if (container.getScrollY() != 0) {
			container.scrollTo(0, 0);
		}
	}

	private void setHeight(int height) {
		ViewGroup.LayoutParams lp = container.getLayoutParams();
		if (lp != null && height > 0) {
			lp.height = height;
			container.setLayoutParams(lp);
		}
	}
}
