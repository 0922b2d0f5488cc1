/*
 * Supplies list rows for a list of strings, each shown as one padded TextView created in code. The
 * adapter holds the caller's list itself, not a copy, so the caller's later changes appear once
 * the list redraws. A recycled row keeps its layout and styling and only gets new text.
 */
package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentafen.carsmile.R;

import java.util.List;

/**
 * Rows of the 4S sale list: one line of text per entry, built in code (no row layout exists for
 * them).
 */
public class LimitTimeSaleAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mList;

	public LimitTimeSaleAdapter(Context context, List<String> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvName = (TextView) convertView;
		if (tvName == null) {
			float density = mContext.getResources().getDisplayMetrics().density;
			// 16dp of padding at density 2 is (int) 32.5, or 32 pixels on every side.
			int padding = (int) (16 * density + 0.5f);
			tvName = new TextView(mContext);
			// The params type matches an AbsListView parent. The row spans the list's full width
			// and is as tall as its text plus padding.
			tvName.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tvName.setGravity(Gravity.CENTER_VERTICAL);
			tvName.setPadding(padding, padding, padding, padding);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tvName.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		// Set for both new and recycled rows, so a reused view never shows the previous entry.
		tvName.setText(mList.get(position));
		return tvName;
	}
}
