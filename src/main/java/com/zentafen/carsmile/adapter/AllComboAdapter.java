/*
 * Shows goods as list rows that start collapsed to the first showCount items. The last visible row
 * of a collapsed list carries a "more" bar; tapping it sets isExpand and calls
 * notifyDataSetChanged, so getCount then returns the full size and every row is rebuilt. getCount
 * and getView test the same collapsed condition, so the row count and the position of the bar
 * always agree. Empty prices and sales counts are shown as "0" by the getStringNumFormat helpers.
 */
package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.entity.Goods;
import com.zentafen.carsmile.util.ImageLoaderUtil;

import java.util.List;

public class AllComboAdapter extends BaseAdapter {
	private Context context;
	private List<Goods> list;
	/**
	 * Starts false and is only ever set to true, by the "more" click.
	 */
	private boolean isExpand = false;
	private int showCount = 2;

	public AllComboAdapter(Context context, List<Goods> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// With 5 goods and showCount 2 this returns 2 until expanded, then 5. With 2 or fewer
		// goods it is always the list size.
		return list.size() > showCount && isExpand == false ? showCount : list
				.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return Long.valueOf(list.get(position).getId());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.all_combo_item, null);
			holder.ivComboPic = (ImageView) convertView
					.findViewById(R.id.ivComboPic);
			holder.tvCommName = (TextView) convertView
					.findViewById(R.id.tvCommName);
			holder.tvCommPrice = (TextView) convertView
					.findViewById(R.id.tvCommPrice);
			holder.tvCommPricePre = (TextView) convertView
					.findViewById(R.id.tvCommPricePre);
			holder.tvSall = (TextView) convertView.findViewById(R.id.tvSall);
			holder.ilayMore = convertView.findViewById(R.id.ilayMore);
			holder.vLineBottom = convertView
					.findViewById(R.id.vLineBottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Goods goods = list.get(position);
		ImageLoaderUtil.getInstance().displayImage(goods.getImg_url(),
				holder.ivComboPic, false);
		holder.tvCommName.setText(goods.getTitle());
		holder.tvCommPrice.setText(getStringNumFormat(R.string.favouPrice,
				goods.getSell_price()));
		holder.tvCommPricePre.setText("门市价:￥"
				+ getStringNumFormat(goods.getMarket_price()));
		holder.tvSall.setText(getStringNumFormat(R.string.saleAlready,
				goods.getSell_count()));

		// Example with 5 goods while collapsed: getCount is 2, so position 1 gets the bar and its
		// label carries 5 - 2 = 3 hidden items.
		if (list.size() > showCount && isExpand == false) {
			if (position == getCount() - 1) {
				holder.ilayMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isExpand = true;
						// After this, getCount grows to the full size and every row falls into the
						// else branch, which hides the bar.
						notifyDataSetChanged();
					}
				});
				TextView tvRestCount = (TextView) holder.ilayMore
						.findViewById(R.id.tvRestCount);
				tvRestCount.setText("查看其他" + (list.size() - showCount) + "条团购");
				holder.ilayMore.setVisibility(View.VISIBLE);
			} else {
				// Recycled rows may still hold the bar and listener from an earlier last row, so
				// both are cleared here.
				holder.ilayMore.setOnClickListener(null);
				holder.ilayMore.setVisibility(View.GONE);
				holder.vLineBottom.setVisibility(View.VISIBLE);
			}
		} else {
			holder.ilayMore.setOnClickListener(null);
			holder.ilayMore.setVisibility(View.GONE);
			// Once expanded, or when the list is short, only the final row drops its bottom
			// divider.
			if (getCount() - 1 == position) {
				holder.vLineBottom.setVisibility(View.GONE);
			} else {
				holder.vLineBottom.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * Skips the format resource entirely when the value is empty; otherwise the value fills the
	 * resource's format argument.
	 */
	private String getStringNumFormat(int id, String value) {
		return TextUtils.isEmpty(value) ? "0" : context.getString(id, value);
	}

	private String getStringNumFormat(String value) {
		return TextUtils.isEmpty(value) ? "0" : value;
	}

	class ViewHolder {
		ImageView ivComboPic;
		TextView tvCommName, tvCommPrice, tvCommPricePre, tvSall;
		View ilayMore, vLineBottom;
	}
}
