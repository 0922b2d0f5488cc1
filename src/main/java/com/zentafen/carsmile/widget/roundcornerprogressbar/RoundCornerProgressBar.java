package com.zentafen.carsmile.widget.roundcornerprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zentafen.carsmile.R;

/**
 * Float-valued progress bar with round ends: a grey track and a brand-coloured bar whose width is
 * progress / max of the track.
 */
public class RoundCornerProgressBar extends View {

	private float max = 100f;
	private float progress = 0f;
	private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public RoundCornerProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		backgroundPaint.setColor(getResources().getColor(R.color.searchGrey));
		progressPaint.setColor(getResources().getColor(R.color.titleBack));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content gives an 8dp high bar.
		int defaultHeight = (int) (8 * getResources().getDisplayMetrics().density + 0.5f)
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(defaultHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float radius = (bottom - top) / 2f;
		rect.set(left, top, right, bottom);
		canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
		if (max > 0 && progress > 0) {
			float width = (right - left) * (progress / max);
			// Never narrower than the round end, so a small value still shows as a dot.
			rect.set(left, top, left + Math.max(width, radius * 2), bottom);
			canvas.drawRoundRect(rect, radius, radius, progressPaint);
		}
	}

	public void setMax(float max) {
		this.max = max > 0 ? max : 0;
		if (progress > this.max) {
			progress = this.max;
		}
		invalidate();
	}

	/** Values are kept within 0..max. */
	public void setProgress(float progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}
}
