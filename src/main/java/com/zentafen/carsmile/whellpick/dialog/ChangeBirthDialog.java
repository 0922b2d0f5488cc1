package com.zentafen.carsmile.whellpick.dialog;

import android.content.Context;

import com.zentafen.carsmile.whellpick.view.WheelView;

import java.util.Calendar;

/**
 * 生日选择: year/month/day wheels at the bottom of the screen, built in code. The day wheel follows
 * the length of the chosen month; 确定 reports the date as plain numbers and closes the dialog.
 */
public class ChangeBirthDialog extends WheelDialog {

	private static final int START_YEAR = 1950;

	private WheelView wvYear, wvMonth, wvDay;
	private int mFirstYear;
	private int mYear, mMonth, mDay;
	private OnBirthListener mListener;

	public ChangeBirthDialog(Context context) {
		super(context, "选择生日");
		// Defaults to today until setDate is called.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onWheelsCreated(WheelView first, WheelView second, WheelView third) {
		wvYear = first;
		wvMonth = second;
		wvDay = third;
		fillWheels();
	}

	@Override
	protected void onConfirm() {
		if (mListener != null) {
			// The year is an offset from mFirstYear: 1950 plus index 40 gives "1990". Month and
			// day indices are 0-based, so 1 is added.
			mListener.onClick(String.valueOf(mFirstYear + wvYear.getCurrentItem()),
					String.valueOf(wvMonth.getCurrentItem() + 1), String.valueOf(wvDay.getCurrentItem() + 1));
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A year or month change rebuilds the day list, keeping the same day index. The year
		// matters only for February.
		if (wheel != wvDay) {
			fillDays(wvDay.getCurrentItem());
		}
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
		// An earlier preset year extends the range: a preset of 1940 starts the list at 1940, so
		// its index is 0.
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
		// mDay is 1-based; the wheel index is 0-based.
		fillDays(mDay - 1);
	}

	/** Day wheel for the chosen year and month, keeping <code>dayIndex</code> within it. */
	private void fillDays(int dayIndex) {
		Calendar c = Calendar.getInstance();
		// clear() resets leftover time fields. The month index is already 0-based, as Calendar
		// expects. February gives 29 days for 2000 and 28 for 2001.
		c.clear();
		c.set(mFirstYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
		String[] days = new String[c.getActualMaximum(Calendar.DAY_OF_MONTH)];
		for (int i = 0; i < days.length; i++) {
			days[i] = (i + 1) + "日";
		}
		wvDay.setItems(days, dayIndex);
	}

	/**
	 * 生日选择回调: numbers without leading zeros, e.g. "1990", "5", "8".
	 */
	public interface OnBirthListener {
		void onClick(String year, String month, String day);
	}
}
