/*
 * Lists area names and highlights the row whose name equals the trimmed text of the button passed
 * in: that row is orange, every other row is black. The button text is read on each bind, so
 * calling notifyDataSetChanged after the button changes moves the highlight.
 */
package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zentafen.carsmile.R;

import java.util.List;

/**
 * 城市列表适配器
 * */
public class CityAdapter extends ArrayAdapter<String> {
	private Context ctx;
	private int resource;
	private Button but;

	public CityAdapter(Context mContext, int resource, List<String> areas,
			Button but) {
		super(mContext, resource, areas);
		this.ctx = mContext;
		this.resource = resource;
		this.but = but;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = LayoutInflater.from(ctx).inflate(resource, null);
			ViewHolder holder = new ViewHolder();
			holder.typeTextView = (TextView) view
					.findViewById(R.id.local_type_chd_text);
			view.setTag(holder);
		} else {
			view = convertView;
		}
		// The holder is read from the tag for both fresh and recycled views, because a fresh view
		// gets its tag just above.
		ViewHolder holder = (ViewHolder) view.getTag();
		String cityName = getItem(position);
		holder.typeTextView.setText(cityName);
		// Only the button text is trimmed; the area name must match it exactly.
		if(but.getText().toString().trim().equals(cityName)){
			holder.typeTextView.setTextColor(ctx.getResources().getColor(R.color.orange));
		}else{
			holder.typeTextView.setTextColor(ctx.getResources().getColor(R.color.black));
		}
		return view;
	}

	private static class ViewHolder {
		TextView typeTextView;
	}


}
