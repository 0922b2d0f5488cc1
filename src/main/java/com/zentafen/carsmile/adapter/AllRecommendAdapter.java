/*
 * Binds Goods into recommendation rows showing the image, the title and a recommendation count.
 * The list is held by reference, so the row count follows the caller's list and needs
 * notifyDataSetChanged after changes. Row views are reused through a ViewHolder stored as the
 * view's tag.
 */
package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.graphics.Paint;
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

public class AllRecommendAdapter extends BaseAdapter {
	private Context context;
	private List<Goods> list;

	public AllRecommendAdapter(Context context, List<Goods> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
					R.layout.all_recommend_item, null);
			holder.ivComboPic = (ImageView) convertView
					.findViewById(R.id.ivComboPic);
			holder.tvCommName = (TextView) convertView
					.findViewById(R.id.tvCommName);
			holder.tvCommPrice = (TextView) convertView
					.findViewById(R.id.tvCommPrice);
			holder.tvCommPricePre = (TextView) convertView
					.findViewById(R.id.tvCommPricePre);
			// The strike-through flag is set once at inflation; recycled rows keep it because they
			// keep their view and holder.
			holder.tvCommPricePre.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 加删除线
			holder.tvSall = (TextView) convertView.findViewById(R.id.tvSall);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Goods goods = list.get(position);
		ImageLoaderUtil.getInstance().displayImage(goods.getImg_url(),
				holder.ivComboPic, false);
		holder.tvCommName.setText(goods.getTitle());
		// The recommend_times value is joined directly with a fixed suffix and written into the
		// price view.
		holder.tvCommPrice.setText(goods.getRecommend_times() + "人推荐");
		return convertView;
	}

	private String getStringNumFormat(int id, String value) {
		return TextUtils.isEmpty(value) ? "0" : context.getString(id, value);
	}

	class ViewHolder {
		ImageView ivComboPic;
		TextView tvCommName, tvCommPrice, tvCommPricePre, tvSall;
	}
}
