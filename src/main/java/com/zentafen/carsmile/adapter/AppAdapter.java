/*
 * Adapts one page of a paged category grid. The constructor copies a slice of at most
 * APP_PAGE_SIZE entries from the full list, so each page needs its own adapter instance. Each cell
 * shows the icon and title taken from map keys. A tap routes on the "is_enable" key. Enabled
 * categories open ShopWithGoodsActivity with the id, the title and the selected area. Otherwise
 * MoreTypeActivity opens when the title contains a fixed label, and any other category only shows
 * an alert.
 */
package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.MoreTypeActivity;
import com.zentafen.carsmile.activity.ShopWithGoodsActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppAdapter extends BaseAdapter {
	private List<Map<String, String>> mList;
	private PackageManager pm;
	private Context mContext;
	public static final int APP_PAGE_SIZE = 10;
	/**
	 * Set in the constructor. setPage does not rebuild mList, so a later change affects only what
	 * getPage returns.
	 */
	private int page;

	/**
	 * @return the page
	 */
	public int getPage() {
		return page;
	}

	/**
	 * @param page
	 *            the page to set
	 */
	public void setPage(int page) {
		this.page = page;
	}

	public AppAdapter(Context context, List<Map<String, String>> categoryList,
			final int page) {
		mContext = context;
		pm = context.getPackageManager();
		this.page = page;
		mList = new ArrayList<Map<String, String>>();
		// Example: page 2 over 23 entries copies indexes 20 to 22, which is 3 cells. A page past
		// the end yields an empty adapter.
		int i = page * APP_PAGE_SIZE;
		int iEnd = i + APP_PAGE_SIZE;
		while ((i < categoryList.size()) && (i < iEnd)) {
			mList.add(categoryList.get(i));
			i++;
		}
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
		View view = null;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.app_item,
					parent, false);
		} else {
			view = convertView;
		}
		final Map<String, String> categoryItem = mList.get(position);

		ImageView appicon = (ImageView) view.findViewById(R.id.ivAppIcon);
		TextView appname = (TextView) view.findViewById(R.id.tvAppName);

		ImageLoaderUtil.getInstance().displayImage(
				categoryItem.get("img_url"), appicon, false);
		appname.setText(categoryItem.get("title"));

		// The listener is replaced on every bind, so a recycled cell always opens its current
		// item.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the exact string "true" counts as enabled.
				if (categoryItem.get("is_enable").equals("true")) {// 正常打开
					Intent shopsIntent = new Intent(mContext,
							ShopWithGoodsActivity.class);
					shopsIntent.putExtra("typeId",
							categoryItem.get("id"));
					shopsIntent.putExtra("typeName",
							categoryItem.get("title"));
					// An empty or null selected area falls back to a fixed whole-city label.
					if (TextUtils.isEmpty(LocSession.AreaSelect)) {
						shopsIntent.putExtra("selCity", "全城");
					} else {
						shopsIntent.putExtra("selCity",
								LocSession.AreaSelect);
					}
					mContext.startActivity(shopsIntent);
				} else {
					if (categoryItem.get("title").contains("全部分类")) {
						Intent searchIntentAllType = new Intent(mContext,
								MoreTypeActivity.class);
						mContext.startActivity(searchIntentAllType);
					} else {
						AppConfig.alert("敬请期待");
					}
				}
			}
		});
		return view;
	}
}
