/*
 * Shows Goods rows with name, selling price, market price, distance, description, district and a
 * picture, inside a NoScrollSlideMenuListView. getView inflates or reuses a row, binds every field
 * from the Goods at that position and hooks the drag handle so a tap closes the slide menu and
 * deletes that item. Deletion edits the list passed to the constructor and then calls
 * notifyDataSetChanged, so the caller's list shrinks as well.
 */
package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.entity.Goods;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.zentafen.carsmile.widget.NoScrollSlideMenuListView;
import com.yobn.baselib.util.DensityUtil;

import java.util.List;

public class GuessLikeAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<Goods> mDataList = null;
	
	public GuessLikeAdapter(Context mContext, List<Goods> mGoodsList){
		this.mContext = mContext;
		this.mDataList = mGoodsList;
	}
	
	@Override	
	public int getCount() {
		// No null check here: the list given to the constructor must not be null.
		return mDataList.size();
	}

	@Override
	public Goods getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Any non-null convertView is reused, which assumes each recycled view came from this
		// method and carries a ViewHolder tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.mall_nearly_local_list_item, null);
			holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tvGoodsName);
			holder.tvGoodsPrice = (TextView) convertView.findViewById(R.id.tvGoodsPrice);
			holder.tvCashBack = (TextView) convertView.findViewById(R.id.tvCashBack);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
			holder.tvGoodsDesc = (TextView) convertView.findViewById(R.id.tvGoodsDesc);
			holder.ivGoodsPic = (ImageView) convertView.findViewById(R.id.ivGoodsPic);
			holder.tvSaleCount = (TextView) convertView.findViewById(R.id.tvSaleCount);
			holder.mDragView = convertView.findViewById(R.id.drag_handle);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Goods goods = mDataList.get(position);
		holder.tvDistance.setText(goods.getDistance());
		holder.tvGoodsName.setText(goods.getName());
		holder.tvGoodsPrice.setText(goods.getSell_price());
		holder.tvGoodsDesc.setText(goods.getTitle());
		// tvCashBack shows the market price after a fixed label, while tvGoodsPrice holds the
		// selling price.
		holder.tvCashBack.setText("门市价:￥"+goods.getMarket_price());
		// tvSaleCount is given the district, not a count.
		holder.tvSaleCount.setText(goods.getDistrict());
		
		
		ImageLoaderUtil.getInstance().displayImage(goods.getImg_url(), holder.ivGoodsPic,false);


		// A right padding of minus 100dp in pixels, set on every bind, lets the row's content
		// extend past its right edge.
		convertView.setPadding(0, 0, -DensityUtil.dip2px(mContext, 100), 0);

		final ViewGroup parentView = parent;
		holder.mDragView.setTag(Integer.valueOf(position));
		holder.mDragView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (parentView != null
						&& parentView instanceof NoScrollSlideMenuListView) {
					((NoScrollSlideMenuListView) parentView).slideBack();
				}
				// The index comes from the tag set at bind time; for example, tapping row 2 of
				// five items removes that item and leaves four.
				int index = (Integer) v.getTag();
				mDataList.remove(index);
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		public TextView tvCashBack;
		public TextView tvDistance;
		public TextView tvGoodsDesc;
		public TextView tvGoodsName;
		public TextView tvGoodsPrice;
		public TextView tvSaleCount;
		private ImageView ivGoodsPic;
		private View mDragView;
	}

}
