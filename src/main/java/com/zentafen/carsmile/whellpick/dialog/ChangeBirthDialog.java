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

import java.util.Calendar;

/**
 * 生日选择: year/month/day wheels at the bottom of the screen, built in code. The day wheel follows
 * the length of the chosen month; 确定 reports the date as plain numbers and closes the dialog.
 */
public class ChangeBirthDialog extends Dialog {

	private static final int START_YEAR = 1950;

	private WheelView wvYear, wvMonth, wvDay;
	private TextView tvOk;
	private int mFirstYear;
	private int mYear, mMonth, mDay;
	private OnBirthListener mListener;
	/** Wheels still moving; 确定 waits until they settle. */
	private int mScrollingCount = 0;

	public ChangeBirthDialog(Context context) {
		super(context);
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		float density = context.getResources().getDisplayMetrics().density;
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
		TextView tvTitle = barText(context, "选择生日", R.color.black, padding);
		tvTitle.setGravity(Gravity.CENTER);
		layBar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		tvOk = barText(context, "确定", R.color.titleBack, padding);
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClick(String.valueOf(mFirstYear + wvYear.getCurrentItem()),
							String.valueOf(wvMonth.getCurrentItem() + 1), String.valueOf(wvDay.getCurrentItem() + 1));
				}
				dismiss();
			}
		});
		layBar.addView(tvOk);
		layRoot.addView(layBar);

		LinearLayout layWheels = new LinearLayout(context);
		wvYear = new WheelView(context);
		wvMonth = new WheelView(context);
		wvDay = new WheelView(context);
		WheelListener listener = new WheelListener();
		for (WheelView wheel : new WheelView[] { wvYear, wvMonth, wvDay }) {
			wheel.addChangingListener(listener);
			wheel.addClickingListener(listener);
			wheel.addScrollingListener(listener);
			layWheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		layRoot.addView(layWheels);
		setContentView(layRoot);

		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
		fillWheels();
	}

	private static TextView barText(Context context, String text, int colorId, int padding) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(context.getResources().getColor(colorId));
		tv.setPadding(padding, padding, padding, padding);
		return tv;
	}

	/** Preselects a date; <code>month</code> is 1-based. */
	public void setDate(int year, int month, int day) {
		mYear = year;
		mMonth = month;
		mDay = day;
		if (wvYear != null) {
			fillWheels();
		}
	}

	public void setBirthdayListener(OnBirthListener listener) {
		mListener = listener;
	}

	/** Years run from 1950 (or an earlier preset year) to this year (or a later preset year). */
	private void fillWheels() {
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		mFirstYear = Math.min(START_YEAR, mYear);
		int lastYear = Math.max(thisYear, mYear);
		String[] years = new String[lastYear - mFirstYear + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = (mFirstYear + i) + "年";
		}
		wvYear.setItems(years, mYear - mFirstYear);
		String[] months = new String[12];
		for (int i = 0; i < 12; i++) {
			months[i] = (i + 1) + "月";
		}
		wvMonth.setItems(months, mMonth - 1);
		fillDays(mDay - 1);
	}

	/** Day wheel for the chosen year and month, keeping <code>dayIndex</code> within it. */
	private void fillDays(int dayIndex) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mFirstYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
		String[] days = new String[c.getActualMaximum(Calendar.DAY_OF_MONTH)];
		for (int i = 0; i < days.length; i++) {
			days[i] = (i + 1) + "日";
		}
		wvDay.setItems(days, dayIndex);
	}

	private class WheelListener implements OnWheelChangedListener, OnWheelClickedListener, OnWheelScrollListener {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (wheel != wvDay) {
				fillDays(wvDay.getCurrentItem());
			}
		}

		@Override
		public void onItemClicked(WheelView wheel, int itemIndex) {
			wheel.setCurrentItem(itemIndex);
		}

		@Override
		public void onScrollingStarted(WheelView wheel) {
			mScrollingCount++;
			tvOk.setEnabled(false);
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			mScrollingCount = Math.max(0, mScrollingCount - 1);
			tvOk.setEnabled(mScrollingCount == 0);
		}
	}

	/**
	 * 生日选择回调: numbers without leading zeros, e.g. "1990", "5", "8".
	 */
	public interface OnBirthListener {
		void onClick(String year, String month, String day);
	}
}
