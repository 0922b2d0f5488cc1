/*
 * Binds a LinkedList of Store records to shop_list_item rows, showing name, district, a star
 * rating parsed from the score and the distance, with child views cached in a ViewHolder tag. A
 * score that is present but not numeric makes Float.valueOf throw during binding.
 */
package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.entity.Store;
import com.yobn.baselib.util.StringUtils;

import java.util.LinkedList;

public class ShopListAdapter extends BaseAdapter{
	private LinkedList<Store> mLinkedList;
	private Context mContext;
	public ShopListAdapter(Context context,LinkedList<Store> linkedList){
		mLinkedList=linkedList;
		mContext=context;
	}
	
	@Override
	public int getCount() {
		// These read the list by reference, so every position must be within its current size.
		return mLinkedList.size();
	}
	@Override
	public Object getItem(int position) {
		return mLinkedList.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_list_item, null);
			holder.tvStoreName = (TextView)convertView.findViewById(R.id.tvStoreName);
			holder.tvStoreAddress = (TextView)convertView.findViewById(R.id.tvStoreAddress);
			holder.ratBarEvaluate = (RatingBar)convertView.findViewById(R.id.ratBarEvaluate);
			holder.tvDistinct=(TextView)convertView.findViewById(R.id.tvDistinct);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		Store mStore = mLinkedList.get(position);

		holder.tvStoreName.setText(mStore.getName());
		// The address line shows the store's district value.
		holder.tvStoreAddress.setText(mStore.getDistrict());
		// An empty or missing score (a store not yet rated) shows as 0.
		holder.ratBarEvaluate.setRating(Float.valueOf(StringUtils.emptyStrToZero(mStore.getScore())));

		// Distance is shown as the raw string from the store record, with no unit added here.
		holder.tvDistinct.setText(mStore.getDistance());
		
		return convertView;
	}
	
	/**
     * 带格式字符串的格式化，值为空时直接返回"0"
     * @param textId String.xml文本资源ID
     * @param value 要格式化的值
     */
    private String getStringNumFormat(int textId, String value) {
        // An empty value returns a bare "0" rather than a formatted template; otherwise value
        // becomes the string resource's first format argument.
        if (TextUtils.isEmpty(value)) {
            return "0";
        }
        return mContext.getString(textId, value);
    }
    
    /**
     * 格式化字符串，null或空值时返回"0"
     * @param value
     */
    private String getStringFormat(String value) {
        // Maps null and "" to "0" and returns anything else unchanged, e.g. "4.5" stays "4.5".
        if (TextUtils.isEmpty(value)) {
            value = "0";
        }
        return value;
    }
	
	/**
	 * 门店
	 */
	private class ViewHolder {
		public TextView tvStoreName;
		public TextView tvStoreAddress;
		public RatingBar ratBarEvaluate;
		public TextView tvDistinct;
	}
}
