package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.MineDetailActivity;

import java.util.List;
import java.util.Map;

/**
 * 成长值任务列表: each row shows the task, its reward and whether it is done. Tapping an unfinished
 * task opens the matching editor through MineDetailActivity.setGrowthTask(position), the row
 * index being the task order of MineDetailActivity.dynamicGrowthTask. The rows are built in code
 * (no row layout exists for them).
 */
public class GrowthTaskAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> mList;

	public GrowthTaskAdapter(Context context, List<Map<String, String>> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createRow(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> task = mList.get(position);
		holder.tvTitle.setText(task.get("title"));
		holder.tvValue.setText(task.get("value"));
		boolean finished = "true".equals(task.get("isSeted"));
		if (finished) {
			holder.tvState.setText("已完成");
			holder.tvState.setTextColor(mContext.getResources().getColor(R.color.grey));
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		} else {
			holder.tvState.setText("去完成");
			holder.tvState.setTextColor(mContext.getResources().getColor(R.color.titleBack));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mContext instanceof MineDetailActivity) {
						((MineDetailActivity) mContext).setGrowthTask(position);
					}
				}
			});
		}
		return convertView;
	}

	private View createRow(ViewHolder holder) {
		float density = mContext.getResources().getDisplayMetrics().density;
		int padding = (int) (12 * density + 0.5f);
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding, padding);

		holder.tvTitle = new TextView(mContext);
		holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.black));
		row.addView(holder.tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		holder.tvValue = new TextView(mContext);
		holder.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		holder.tvValue.setTextColor(mContext.getResources().getColor(R.color.orange));
		holder.tvValue.setPadding(padding, 0, padding, 0);
		row.addView(holder.tvValue);

		holder.tvState = new TextView(mContext);
		holder.tvState.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		row.addView(holder.tvState);
		return row;
	}

	private static class ViewHolder {
		TextView tvTitle;
		TextView tvValue;
		TextView tvState;
	}
}
