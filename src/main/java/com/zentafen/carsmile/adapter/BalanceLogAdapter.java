/*
 * Renders balance log entries from maps keyed "addTime", "value", "remark" and "amount". The
 * curAction passed in at construction picks the row style. The balance and smile actions show the
 * running balance and colour the value by its sign. Every other action hides the balance line and
 * shows the value in green.
 */
package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.BalanceLogActivity;

import java.util.List;
import java.util.Map;

public class BalanceLogAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;
	/**
	 * Fixed for the adapter's lifetime and compared against the action constants of
	 * BalanceLogActivity.
	 */
	private int curAction;

	public BalanceLogAdapter(Context context, List<Map<String, String>> list,
			int curAction) {
		this.context = context;
		this.list = list;
		this.curAction = curAction;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.balance_log_item, null);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tvValue = (TextView) convertView.findViewById(R.id.tvValue);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvbalance = (TextView) convertView
					.findViewById(R.id.tvbalance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> log = list.get(position);

		if (curAction == BalanceLogActivity.ACTION_BALANCE
				|| curAction == BalanceLogActivity.ACTION_SMILE) {
			holder.tvbalance.setVisibility(View.VISIBLE);
			holder.tvbalance.setText("余额:" + log.get("amount"));
			holder.tvbalance.setTextColor(context.getResources().getColor(
					R.color.searchGrey));
			// The sign is found by looking for "-" anywhere in the string. For example, "-5.00"
			// gets titleBack, while "5.00" gets greenGroup.
			if (log.get("value").contains("-")) {
				holder.tvValue.setTextColor(context.getResources().getColor(
						R.color.titleBack));
			} else {
				holder.tvValue.setTextColor(context.getResources().getColor(
						R.color.greenGroup));
			}
			// Both branches set the colour and size, so a recycled row never keeps the style of
			// another action.
			holder.tvValue.setTextSize(19);
		} else {
			holder.tvbalance.setVisibility(View.GONE);
			holder.tvValue.setTextColor(context.getResources().getColor(
					R.color.greenGroup));
			holder.tvValue.setTextSize(18);
		}

		holder.tvDate.setText(log.get("addTime"));
		holder.tvDate.setTextColor(context.getResources().getColor(
				R.color.searchGrey));
		holder.tvValue.setText(log.get("value"));
		holder.tvName.setText(log.get("remark"));

		return convertView;
	}

	class ViewHolder {
		TextView tvDate, tvValue, tvName, tvbalance;
	}
}
