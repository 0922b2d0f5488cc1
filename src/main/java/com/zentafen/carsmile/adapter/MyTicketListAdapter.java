/*
 * Shows each ticket map in the list as a two-line row: a single-line title from the "goods_title"
 * key above a smaller grey line built from the "validate_time" key. The row is a vertical
 * LinearLayout built in code the first time a position needs a view. Its two TextViews are kept in
 * a ViewHolder stored as the row's tag, so recycled rows are refilled without rebuilding. The
 * adapter keeps the caller's list, not a copy.
 */
package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentafen.carsmile.R;

import java.util.List;
import java.util.Map;

/**
 * 我的笑券: one row per order with unused tickets, showing the goods title and the validity date.
 * The rows are built in code (no row layout exists for them).
 */
public class MyTicketListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> mList;

	public MyTicketListAdapter(Context context, List<Map<String, String>> list) {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Padding is 12dp. At density 3 that is (int) 36.5, or 36 pixels around the row.
			float density = mContext.getResources().getDisplayMetrics().density;
			int padding = (int) (12 * density + 0.5f);
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			holder.tvGoodsName = new TextView(mContext);
			holder.tvGoodsName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			holder.tvGoodsName.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tvGoodsName.setSingleLine(true);
			holder.tvGoodsName.setEllipsize(TextUtils.TruncateAt.END);
			row.addView(holder.tvGoodsName);
			holder.tvDate = new TextView(mContext);
			holder.tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			holder.tvDate.setTextColor(mContext.getResources().getColor(R.color.grey));
			// Integer division halves the row padding for the gap above the date. For example, 18
			// pixels at density 1.5 gives 9.
			holder.tvDate.setPadding(0, padding / 2, 0, 0);
			row.addView(holder.tvDate);
			convertView = row;
			convertView.setTag(holder);
		} else {
			// Relies on every recycled row having been built by the branch above, which stored the
			// ViewHolder as its tag.
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> ticket = mList.get(position);
		holder.tvGoodsName.setText(ticket.get("goods_title"));
		// If the map has no "validate_time" value, string concatenation shows the text "null"
		// after the label.
		holder.tvDate.setText("有效期至:" + ticket.get("validate_time"));
		return convertView;
	}

	/**
	 * Holds the row's two text views so that rebinding a recycled row only sets text.
	 */
	private static class ViewHolder {
		TextView tvGoodsName;
		TextView tvDate;
	}
}
