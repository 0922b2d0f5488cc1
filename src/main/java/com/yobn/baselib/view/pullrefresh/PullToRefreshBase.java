/*
 * Wraps a subclass-supplied view between a header hint and a footer hint, each one loading-height
 * tall, hidden by padding of that height above and below. When the inner view reports it is at its
 * top or bottom and the finger moves vertically past the touch slop, the container takes the
 * gesture and scrolls itself by half the finger travel, capped at the hint height. Releasing at
 * the full height enters refreshing, keeps the hint shown and calls the listener;
 * onRefreshComplete animates back to zero.
 */
package com.yobn.baselib.view.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的容器：竖直排列 头部提示、可刷新的View、底部提示，
 * 头部和底部用负的上下padding藏在外面。可刷新的View到顶时下拉（或到底时上拉）超过提示高度再松手，
 * 就进入刷新状态并回调OnRefreshListener，直到onRefreshComplete。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 允许的拉动方向 */
	public static enum Mode {
		/** 不能拉动 */
		DISABLED,
		/** 下拉（刷新） */
		PULL_FROM_START,
		/** 上拉（加载更多） */
		PULL_FROM_END,
		/** 两个方向都可以 */
		BOTH
	}

	/** 刷新回调 */
	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 列表最后一项可见的回调 */
	public static interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** 手指移动距离与拉出距离之比 */
	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	/**
	 * 60dp rounded to pixels: the height of each hint, the largest pull, and the pull needed to
	 * trigger a refresh.
	 */
	private final int mLoadingHeight;
	private final int mTouchSlop;

	private Mode mMode = Mode.PULL_FROM_START;
	/**
	 * Direction of the current or last drag, set in startDrag; it picks which hint moves and which
	 * one shows refreshing.
	 */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;

	private boolean mIsBeingDragged;
	/**
	 * True while waiting for onRefreshComplete; no new drag starts meanwhile.
	 */
	private boolean mRefreshing;
	private float mInitialMotionY, mLastMotionX, mLastMotionY;
	private ValueAnimator mScrollAnimator;

	/**
	 * Sets the last-updated text on both hints at once without exposing the private LoadingLayout.
	 */
	private final ILoadingLayout mLoadingLayoutProxy = new ILoadingLayout() {
		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mHeaderLayout.setLastUpdatedLabel(label);
			mFooterLayout.setLastUpdatedLabel(label);
		}
	};

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingHeight = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);

		// Runs inside this constructor, before any subclass field initialisers, so
		// createRefreshableView must not rely on subclass fields.
		mRefreshableView = createRefreshableView(context, attrs);
		// 它和容器用同一组XML属性创建（分割线等属性给列表用），id和可见性只留给外层容器
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setVisibility(View.VISIBLE);
		mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
		mFooterLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载...");
		// super.addView is needed because this class overrides addView to send children into the
		// refreshable view; index -1 appends.
		super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		// Height 0 with weight 1 lets the refreshable view fill the height left over by the two
		// hints.
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		// Scrolling to -mLoadingHeight reveals the header exactly, and +mLoadingHeight the footer.
		setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);
	}

	/** 创建被包裹的可刷新View（构造时调用一次） */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的View已到顶，可以下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 可刷新的View已到底，可以上拉 */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			mIsBeingDragged = false;
			// Clears any partial pull so a mode change does not leave a hint half shown.
			scrollTo(0, 0);
		}
	}

	/** 当前（或最近一次）拉动的方向 */
	public Mode getCurrentMode() {
		return mCurrentMode;
	}

	/**
	 * 设置刷新回调。接受元素类型为T子类的监听，这样PullToRefreshSideslipListView
	 * （可刷新View是SlideMenuListView）可以用OnRefreshListener&lt;SlideMenuListView&gt;。
	 */
	@SuppressWarnings("unchecked")
	public void setOnRefreshListener(OnRefreshListener<? extends T> listener) {
		// Generic types are erased at run time, so this cast cannot fail here.
		mOnRefreshListener = (OnRefreshListener<T>) listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return mLoadingLayoutProxy;
	}

	/** 加载结束：收起头部/底部 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLayout.showState(LoadingLayout.PULL);
		mFooterLayout.showState(LoadingLayout.PULL);
		// Labels are reset first, so the hint reads its pull text while it slides away.
		smoothScrollTo(0);
	}

	/** XML里写在容器内的子View（如ScrollView的内容）放进可刷新的View */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// The other addView overloads all pass through this three-argument form, so this catches
		// every child; a refreshable view that is not a ViewGroup rejects children.
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When DISABLED, both touch methods return false, so touches go to the inner view or up to
		// the parent.
		if (mMode == Mode.DISABLED) {
			return false;
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		// Once dragging, each later move is claimed at once without checking again.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = mInitialMotionY = ev.getY();
			mLastMotionX = ev.getX();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mRefreshing) {
				// mLastMotionY is not updated by moves here, so the slop test measures total
				// travel since touch down.
				float dy = ev.getY() - mLastMotionY;
				float dx = ev.getX() - mLastMotionX;
				// Travel must pass the slop and be more vertical than horizontal, e.g. with slop
				// 16, (dx 5, dy 20) starts a drag but (dx 30, dy 20) does not.
				if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
					if (dy > 0 && allows(Mode.PULL_FROM_START) && isReadyForPullStart()) {
						startDrag(ev, Mode.PULL_FROM_START);
					} else if (dy < 0 && allows(Mode.PULL_FROM_END) && isReadyForPullEnd()) {
						startDrag(ev, Mode.PULL_FROM_END);
					}
				}
			}
			break;
		}
		// Returning true takes the gesture from the child, which receives ACTION_CANCEL, and sends
		// later events to onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子View接收按下事件（如空的ScrollView）时，由这里接着判断拉动
			mLastMotionY = mInitialMotionY = ev.getY();
			mLastMotionX = ev.getX();
			// Claiming the down event makes later moves arrive here even when no child takes the
			// touch.
			return !mRefreshing;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				// Before a drag starts, moves run the same slop and readiness checks as
				// interception; true means a drag has just started.
				return onInterceptTouchEvent(ev);
			}
			mLastMotionY = ev.getY();
			pullEvent();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// Refreshes only when fully pulled out and a listener is set, e.g. with
				// mLoadingHeight 180, release at scrollY -180 refreshes and at -179 springs back.
				if (Math.abs(getScrollY()) >= mLoadingHeight && mOnRefreshListener != null) {
					setRefreshing();
				} else {
					smoothScrollTo(0);
				}
				return true;
			}
			break;
		}
		return false;
	}

	private boolean allows(Mode direction) {
		return mMode == Mode.BOTH || mMode == direction;
	}

	private void startDrag(MotionEvent ev, Mode direction) {
		mIsBeingDragged = true;
		mCurrentMode = direction;
		// The pull is measured from where the drag was recognised, so the slop distance is not
		// added to the pull.
		mInitialMotionY = mLastMotionY = ev.getY();
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
	}

	/** 跟随手指拉出头部或底部，拉过提示高度时提示"松开" */
	private void pullEvent() {
		int newScroll;
		if (mCurrentMode == Mode.PULL_FROM_START) {
			// Finger 300px below the start gives -300/2 = -150, clamped at -mLoadingHeight; moving
			// back above the start clamps to 0.
			newScroll = Math.max(Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION), -mLoadingHeight);
		} else {
			// Mirror of the pull-down case: finger above the start gives a positive scroll, up to
			// mLoadingHeight.
			newScroll = Math.min(Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION), mLoadingHeight);
		}
		scrollTo(0, newScroll);
		LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
		layout.showState(Math.abs(newScroll) >= mLoadingHeight ? LoadingLayout.RELEASE : LoadingLayout.PULL);
	}

	/** 进入刷新状态：提示保持可见，回调监听 */
	private void setRefreshing() {
		mRefreshing = true;
		boolean start = mCurrentMode == Mode.PULL_FROM_START;
		(start ? mHeaderLayout : mFooterLayout).showState(LoadingLayout.REFRESHING);
		smoothScrollTo(start ? -mLoadingHeight : mLoadingHeight);
		// The only caller has already checked the listener for null; state is set first, so the
		// listener may call onRefreshComplete synchronously.
		mOnRefreshListener.onRefresh(this);
	}

	private void smoothScrollTo(int y) {
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
		// The cancel above has already stopped any older animation, even when no new one is
		// needed.
		if (getScrollY() == y) {
			return;
		}
		mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
		mScrollAnimator.setDuration(200);
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mScrollAnimator.start();
	}

	/** 头部/底部的提示：状态文字 + 最后更新时间 */
	private static class LoadingLayout extends LinearLayout {
		/**
		 * These double as indexes into mLabels, so the labels must be passed in pull, release,
		 * refreshing order.
		 */
		static final int PULL = 0;
		static final int RELEASE = 1;
		static final int REFRESHING = 2;

		private final CharSequence[] mLabels;
		private final TextView mLabel;
		private final TextView mSubLabel;

		LoadingLayout(Context context, CharSequence... labels) {
			super(context);
			mLabels = labels;
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			mLabel = new TextView(context);
			mLabel.setTextColor(0xFF666666);
			mSubLabel = new TextView(context);
			mSubLabel.setTextColor(0xFF999999);
			mSubLabel.setTextSize(12);
			// Stays hidden until a non-empty label is set.
			mSubLabel.setVisibility(GONE);
			addView(mLabel);
			addView(mSubLabel);
			showState(PULL);
		}

		void showState(int state) {
			mLabel.setText(mLabels[state]);
		}

		void setLastUpdatedLabel(CharSequence label) {
			mSubLabel.setText(label);
			mSubLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
		}
	}
}
