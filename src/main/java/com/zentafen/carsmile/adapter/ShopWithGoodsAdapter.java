/*
 * Binds stores and their goods to a ListView. Each store row shows name, rating, comment count,
 * distance and district, and nests a NoScrollListView driven by an inner MyAdapter2 for that
 * store's goods. While the Store's expand flag is false, the inner list shows at most two goods,
 * and its last shown row carries a panel whose click sets the flag and refreshes this outer
 * adapter. The flag lives on the Store, so it survives view recycling. Tapping layShopsDetail or a
 * goods row starts ShopDetailActivity or GoodsDetailActivity with that record's id.
 */
package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.GoodsDetailActivity;
import com.zentafen.carsmile.activity.ShopDetailActivity;
import com.zentafen.carsmile.entity.Goods;
import com.zentafen.carsmile.entity.Store;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.zentafen.carsmile.widget.NoScrollListView;
import com.yobn.baselib.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * @Description: 附近的商铺
 */
public class ShopWithGoodsAdapter extends BaseAdapter {

	/**
	 * The caller's list is held, not copied. Inner adapters read it by parent position, so it must
	 * not shrink while they are bound.
	 */
	private LinkedList<Store> mLinkedList;

	private Context mContext;
	
	public ShopWithGoodsAdapter(Context context, LinkedList<Store> list) {
		this.mLinkedList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mLinkedList.size();
	}

	@Override
	public Object getItem(int position) {
		return mLinkedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id changes when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// New rows are inflated and their views looked up once, while recycled rows reuse the
		// holder kept in the tag. For that reason the background set below is applied only at
		// inflation.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.shop_with_goods_item, null);
			holder.tvStoreName = (TextView) convertView.findViewById(R.id.tvStoreName);
			holder.tvStoreAddress = (TextView) convertView
					.findViewById(R.id.tvStoreAddress);
			holder.ratBarEvaluate = (RatingBar) convertView
					.findViewById(R.id.ratBarEvaluate);
			holder.tvEvaluateCount = (TextView) convertView
					.findViewById(R.id.tvEvaluateCount);
			holder.tvDistinct = (TextView) convertView
					.findViewById(R.id.tvDistinct);
			holder.lvGoods = (NoScrollListView) convertView.findViewById(R.id.lvGoods);
			holder.layShopsDetail = (RelativeLayout) convertView.findViewById(R.id.layShopsDetail);
			holder.layShopsDetail.setBackgroundResource(R.drawable.list_item_style);
			holder.tvDistrict = (TextView) convertView.findViewById(R.id.tvDistrict);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Store store = mLinkedList.get(position);
		holder.tvStoreName.setText(store.getName());
		// Float.valueOf throws NumberFormatException if the converted score is not a number.
		holder.ratBarEvaluate.setRating(Float.valueOf(StringUtils.emptyStrToZero(store.getScore())));
		holder.tvEvaluateCount.setText(store.getComment_count() + "人评价");
		holder.tvDistinct.setText(store.getDistance());
		holder.tvDistrict.setText(store.getDistrict());
		// The listener is replaced on every bind, so a recycled view opens the store it now shows,
		// captured here as the final store.
		holder.layShopsDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShopDetailActivity.class);
				intent.putExtra("storeID", store.getId());
				mContext.startActivity(intent);
			}
		});
		// A new inner adapter is built on each bind and carries this row's position, so its count
		// and panel read and set the matching Store's flag.
		MyAdapter2 myAdapter2 = new MyAdapter2(store.goods, position);
		holder.lvGoods.setAdapter(myAdapter2);
		return convertView;
	}
	
	private class ViewHolder {
		public TextView tvStoreName;
		public TextView tvStoreAddress;
		public RatingBar ratBarEvaluate;
		private TextView tvDistrict;
		private TextView tvEvaluateCount;
		public TextView tvDistinct;
		private RelativeLayout layShopsDetail;
		private NoScrollListView lvGoods;
	}
	
	class MyAdapter2 extends BaseAdapter {

		private List<Goods> itemList;
		private int cur_parent_posion = -1;
		/**
		 * Number of goods shown while the store is collapsed.
		 */
		private int showCount = 2;

		public MyAdapter2(List<Goods> c_Goods, int cur_parent_posion) {
			this.itemList = c_Goods;
			this.cur_parent_posion = cur_parent_posion;
		}

		@Override
		public int getCount() {
			// With 5 goods collapsed this returns 2; with 2 or fewer goods, or once expanded, it
			// returns the full size.
			if (itemList.size() > showCount && !mLinkedList.get(cur_parent_posion).isExpand()) {
				return showCount;
			}
			return itemList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every goods row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 viewHolder2;
			if (convertView == null) {
				viewHolder2 = new ViewHolder2();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.shop_with_goods_item_goods, null);
				viewHolder2.tvName = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder2.tvSales = (TextView) convertView.findViewById(R.id.tvSales);
				viewHolder2.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
				viewHolder2.tvOriginalCost = (TextView) convertView.findViewById(R.id.tvOriginalCost);
				viewHolder2.ivStore = (ImageView) convertView.findViewById(R.id.ivStore);
				viewHolder2.ilayMore = convertView.findViewById(R.id.ilayMore);
				convertView.setTag(viewHolder2);
			} else {
				viewHolder2 = (ViewHolder2) convertView.getTag();
			}
			final Goods storeGoods = itemList.get(position);
			viewHolder2.tvSales.setText("已售" + storeGoods.getSell_count());
			// An empty sell price yields a bare "0" without the favouPrice resource's surrounding
			// text.
			viewHolder2.tvPrice.setText(getStringNumFormat(R.string.favouPrice, storeGoods.getSell_price()));
			viewHolder2.tvName.setText(storeGoods.getTitle());
			viewHolder2.tvOriginalCost.setText("门市价: ￥" + getStringFormat(storeGoods.getMarket_price()));
			
			ImageLoaderUtil.getInstance().displayImage(storeGoods.getImg_url(), viewHolder2.ivStore,false);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, GoodsDetailActivity.class);
					intent.putExtra("goodsID", storeGoods.getId());
					mContext.startActivity(intent);
				}
			});
			// the last visible row of a collapsed list offers to expand the rest
			if (itemList.size() > showCount && !mLinkedList.get(cur_parent_posion).isExpand() && position == getCount() - 1) {
				viewHolder2.ilayMore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mLinkedList.get(cur_parent_posion).setExpand(true);
						// Refreshing the outer adapter rebinds each store row with a new inner
						// adapter, whose getCount now sees the flag and returns every goods item.
						ShopWithGoodsAdapter.this.notifyDataSetChanged();
					}
				});
				TextView tvRestCount = (TextView) viewHolder2.ilayMore.findViewById(R.id.tvRestCount);
				// With 5 goods and showCount 2, this reads the remaining 3.
				tvRestCount.setText("查看其他" + (itemList.size() - showCount) + "条团购");
				viewHolder2.ilayMore.setVisibility(View.VISIBLE);
			} else {
				// Recycled goods views may keep an earlier last row's panel and listener, so both
				// are cleared.
				viewHolder2.ilayMore.setOnClickListener(null);
				viewHolder2.ilayMore.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	private class ViewHolder2 {
		public TextView tvName;
		public TextView tvSales;
		public TextView tvPrice;
		public TextView tvOriginalCost;
		private ImageView ivStore;
		private View ilayMore;
	}
	
	/**
	 * Returns the format resource filled with str, or a plain "0" when str is null or empty.
	 */
	private String getStringNumFormat(int intFormat, String str) {
		if (TextUtils.isEmpty(str)) {
			return "0";
		}
		return mContext.getString(intFormat, str);
	}
	
	private String getStringFormat(String str) {
		if (TextUtils.isEmpty(str)) {
			str = "0";
		}
		return str;
	}
}
