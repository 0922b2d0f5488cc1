package com.yobn.baselib.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 行可以侧滑的ListView。行的末尾有一个被负的右padding推到屏幕外的菜单（如100dp宽的"删除"），
 * 在行上向左横滑把它滑出来（行scrollTo），点菜单由适配器设置的点击监听处理，点别处则收回。
 */
public class SlideMenuListView extends ListView {

	/** 禁止侧滑 */
	public static final int MOD_FORBID = 0;
	/** 向左滑出右侧菜单 */
	public static final int MOD_RIGHT = 1;

	private final int mTouchSlop;
	private int mMode = MOD_FORBID;

	private float mDownX, mDownY;
	/** 本次触摸的行、它的初始滚动位置、可滑出的菜单宽度 */
	private View mTouchRow;
	private int mStartScroll, mMenuWidth;
	private boolean mSliding;
	/** 本次手势只用来收回打开的行 */
	private boolean mSwallow;
	/** 当前打开着的行 */
	private View mOpenRow;

	public SlideMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 设置侧滑模式：MOD_FORBID或MOD_RIGHT */
	public void initSlideMode(int mode) {
		mMode = mode;
		if (mode == MOD_FORBID) {
			slideBack();
		}
	}

	/** 收回打开的行 */
	public void slideBack() {
		if (mOpenRow != null) {
			mOpenRow.scrollTo(0, 0);
			mOpenRow = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == MOD_FORBID) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSliding = false;
			mSwallow = false;
			mTouchRow = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
			if (mOpenRow != null && (mTouchRow != mOpenRow || mDownX < mOpenRow.getRight() - mOpenRow.getScrollX())) {
				// 按在打开的菜单之外：收回，这次手势不再传给行
				slideBack();
				mSwallow = true;
				return true;
			}
			mMenuWidth = mTouchRow == null ? 0 : Math.max(0, -mTouchRow.getPaddingRight());
			mStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (startSlideIfNeeded(ev)) {
				return true;
			}
			break;
		}
		if (super.onInterceptTouchEvent(ev)) {
			// 列表开始竖直滚动
			slideBack();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mSwallow) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mSwallow = false;
			}
			return true;
		}
		if (mMode != MOD_FORBID) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (!mSliding && startSlideIfNeeded(ev)) {
					// 列表自己收到了按下事件：取消它的点击/滚动
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (mSliding) {
					int x = mStartScroll + (int) (mDownX - ev.getX());
					mTouchRow.scrollTo(Math.max(0, Math.min(x, mMenuWidth)), 0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mSliding) {
					mSliding = false;
					// 滑过一半就打开，否则收回
					boolean open = mTouchRow.getScrollX() > mMenuWidth / 2;
					mTouchRow.scrollTo(open ? mMenuWidth : 0, 0);
					mOpenRow = open ? mTouchRow : null;
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/** 横向移动超过阈值且大于竖向移动时开始侧滑；先出现竖向移动则本次不再侧滑 */
	private boolean startSlideIfNeeded(MotionEvent ev) {
		if (mSliding || mMenuWidth <= 0) {
			return mSliding;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		if (dy > mTouchSlop && dy >= dx) {
			mMenuWidth = 0;
		} else if (dx > mTouchSlop && dx > dy) {
			mSliding = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return mSliding;
	}
}
