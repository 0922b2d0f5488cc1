/*
 * ViewPager that, during a move, asks its parents not to intercept touches when horizontal travel
 * from the down point exceeds vertical travel. Otherwise it lets them intercept.
 */
package com.zentafen.carsmile.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InterceptTouchViewPager extends ViewPager {

	private boolean mIsIntercept = false;
	private PointF downPoint = new PointF();
	
	public InterceptTouchViewPager(Context context) {
		super(context);
	}
	public InterceptTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		
		if(mIsIntercept) {
			// setTouchIntercept(true) makes this request on every event, but on ACTION_MOVE the
			// check below runs afterwards and may reverse it.
			requestDisallowInterceptTouchEvent(true);
		}

		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.x = evt.getX();
			downPoint.y = evt.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Distances are measured from the ACTION_DOWN point: a move to (30,10) from (0,0)
			// keeps the gesture here, while (10,30) lets parents take it.
			if (Math.abs(evt.getX() - downPoint.x) > Math.abs(evt.getY()- downPoint.y)) {
				requestDisallowInterceptTouchEvent(true);
			} else {
				requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			break;
		}
		
		return super.onTouchEvent(evt);
	}
	
	public void setTouchIntercept(boolean isIntercept){
		mIsIntercept = isIntercept;
	}
}
