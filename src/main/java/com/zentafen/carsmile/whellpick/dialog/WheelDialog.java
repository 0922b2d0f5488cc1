/*
 * A base for bottom-sheet pickers with three wheels, built entirely in code, that hands the wheels
 * to a subclass. onCreate lays out a bar with cancel, title and confirm above three equal-width
 * wheels. It registers this object as each wheel's change, click and scroll listener and docks the
 * window to the bottom at full width. Only then does it call onWheelsCreated. Subclasses implement
 * onChanged to refill dependent wheels and onConfirm to report the current items. A count of
 * moving wheels disables confirm while any wheel scrolls, so the reported choice matches where the
 * wheels stop.
 */
package com.zentafen.carsmile.whellpick.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.whellpick.view.OnWheelChangedListener;
import com.zentafen.carsmile.whellpick.view.OnWheelClickedListener;
import com.zentafen.carsmile.whellpick.view.OnWheelScrollListener;
import com.zentafen.carsmile.whellpick.view.WheelView;

/**
 * 底部的三滚轮选择框, built in code: 取消, the title and 确定 over three wheels. A tapped item is
 * selected; 确定 waits until the wheels settle, then reports the choice and closes the dialog.
 */
abstract class WheelDialog extends Dialog implements OnWheelChangedListener, OnWheelClickedListener, OnWheelScrollListener {

	private final String mTitle;
	/**
	 * Kept as a field so the scroll callbacks can enable and disable it.
	 */
	private TextView tvOk;
	/** Wheels still moving; 确定 waits until they settle. */
	private int mScrollingCount = 0;

	WheelDialog(Context context, String title) {
		super(context);
		mTitle = title;
	}

	/** The three wheels, left to right, are made: keep and fill them. */
	protected abstract void onWheelsCreated(WheelView first, WheelView second, WheelView third);

	/** 确定: report the choice. */
	protected abstract void onConfirm();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which runs later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		float density = context.getResources().getDisplayMetrics().density;
		// Converts 14dp to pixels, rounding to the nearest pixel; at density 2.0 this gives (int)
		// 28.5 = 28.
		int padding = (int) (14 * density + 0.5f);

		LinearLayout layRoot = new LinearLayout(context);
		layRoot.setOrientation(LinearLayout.VERTICAL);
		layRoot.setBackgroundColor(context.getResources().getColor(R.color.white));

		LinearLayout layBar = new LinearLayout(context);
		layBar.setGravity(Gravity.CENTER_VERTICAL);
		TextView tvCancel = barText(context, "取消", R.color.grey, padding);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layBar.addView(tvCancel);
		TextView tvTitle = barText(context, mTitle, R.color.black, padding);
		tvTitle.setGravity(Gravity.CENTER);
		// Zero width with weight 1 gives the title all the space between the two buttons, which
		// pushes them to the edges and centres the title.
		layBar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		tvOk = barText(context, "确定", R.color.titleBack, padding);
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onConfirm runs before dismiss, so the subclass reads the wheels while they still
				// hold the chosen items.
				onConfirm();
				dismiss();
			}
		});
		layBar.addView(tvOk);
		layRoot.addView(layBar);

		LinearLayout layWheels = new LinearLayout(context);
		WheelView[] wheels = { new WheelView(context), new WheelView(context), new WheelView(context) };
		for (WheelView wheel : wheels) {
			wheel.addChangingListener(this);
			wheel.addClickingListener(this);
			wheel.addScrollingListener(this);
			// Equal weights with zero width give each wheel a third of the row.
			layWheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		layRoot.addView(layWheels);
		setContentView(layRoot);

		Window window = getWindow();
		// Replaces the default dialog background with plain white.
		window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// Tapping outside dismisses the dialog the same way as cancel, without calling onConfirm.
		setCanceledOnTouchOutside(true);
		// Called last, after every listener is attached and the content is set, so the subclass
		// fills wheels that are already wired to this dialog.
		onWheelsCreated(wheels[0], wheels[1], wheels[2]);
	}

	private static TextView barText(Context context, String text, int colorId, int padding) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(context.getResources().getColor(colorId));
		tv.setPadding(padding, padding, padding, padding);
		return tv;
	}

	@Override
	public void onItemClicked(WheelView wheel, int itemIndex) {
		// A tap selects the tapped item, so the user does not have to scroll it into place.
		wheel.setCurrentItem(itemIndex);
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
		// Uses a count rather than a flag because several wheels can scroll at once, and confirm
		// must stay off until all of them stop.
		mScrollingCount++;
		tvOk.setEnabled(false);
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Clamped at zero so an unmatched finish callback cannot drive the count negative and
		// leave confirm disabled.
		mScrollingCount = Math.max(0, mScrollingCount - 1);
		tvOk.setEnabled(mScrollingCount == 0);
	}
}
