package com.zentafen.carsmile.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zentafen.carsmile.R;

/**
 * Stepped bar of grade stars: the adapter's drawables sit evenly from the left edge to the right
 * edge on a thin track, and the one at the current position is drawn in its selected state.
 */
public class PhasedSeekBar extends View {

	private static final int[] STATE_SELECTED = { android.R.attr.state_selected };
	private static final int[] STATE_NORMAL = {};

	private PhasedAdapter mAdapter;
	private int mPosition = 0;
	private Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PhasedSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTrackPaint.setColor(getResources().getColor(R.color.searchGrey));
		mTrackPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setAdapter(PhasedAdapter adapter) {
		mAdapter = adapter;
		requestLayout();
		invalidate();
	}

	/** Selects step <code>position</code>; values outside the adapter are clamped. */
	public void setPosition(int position) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		mPosition = Math.max(0, Math.min(position, count - 1));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content height is the tallest item.
		int itemHeight = 0;
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				StateListDrawable item = mAdapter.getItem(i);
				if (item != null) {
					itemHeight = Math.max(itemHeight, item.getIntrinsicHeight());
				}
			}
		}
		int height = itemHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		int count = mAdapter.getCount();
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		int centerY = (top + bottom) / 2;
		int size = bottom - top;
		int itemWidth = 0;
		for (int i = 0; i < count; i++) {
			StateListDrawable item = mAdapter.getItem(i);
			if (item != null) {
				itemWidth = Math.max(itemWidth, item.getIntrinsicWidth());
			}
		}
		// Anchors run from half an item in from the left to half an item in from the right.
		int[] anchors = new int[count];
		for (int i = 0; i < count; i++) {
			anchors[i] = count == 1 ? (left + right) / 2
					: left + itemWidth / 2 + i * (right - left - itemWidth) / (count - 1);
		}
		canvas.drawLine(anchors[0], centerY, anchors[count - 1], centerY, mTrackPaint);
		for (int i = 0; i < count; i++) {
			StateListDrawable item = mAdapter.getItem(i);
			if (item == null) {
				continue;
			}
			int w = item.getIntrinsicWidth() > 0 ? item.getIntrinsicWidth() : size;
			int h = item.getIntrinsicHeight() > 0 ? item.getIntrinsicHeight() : size;
			item.setState(i == mPosition ? STATE_SELECTED : STATE_NORMAL);
			item.setBounds(anchors[i] - w / 2, centerY - h / 2, anchors[i] + w / 2, centerY + h / 2);
			item.draw(canvas);
		}
	}
}
