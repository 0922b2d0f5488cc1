/*
 * Shows the refund progress of the order given in the intent extra "orderNo". onCreate sets the
 * layout, initView sets up the navigation bar and binds an empty list to MyAdapter, then getData
 * posts the token and order number behind a progress dialog. On success it shows the money and
 * smile-fund rows only for non-zero amounts, shows the request time, and adds each progress step
 * to the shared list before notifying the adapter. Each step row shows title, remark and time,
 * styles itself by whether status is "1", and hides the divider on the last row.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.widget.NoScrollListView;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退款详情
 * 
 */
public class RefundDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvNavBack, tvRefundMoney, tvRefundSmile, tvRefundTime,
			tvRefundAmount;
	private NoScrollListView lvRefundProgress;
	private HttpCache httpCache = new HttpCache(AppConfig.context);
	/**
	 * Sent as "order_no" in the progress request.
	 */
	private String orderNo;
	private MyAdapter mAdapter;
	/**
	 * Progress rows keyed "title", "status", "info" and "time"; MyAdapter reads this same list
	 * object.
	 */
	private List<Map<String, String>> mList;
	/**
	 * layRefundMoney and layRefundSmile are made visible only when their amount is non-zero.
	 */
	private LinearLayout layRefundMoney, layRefundSmile, layRefundAmount,
			layRefundTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 订单号 订单进入
		orderNo = this.getIntent().getStringExtra("orderNo");
		if (TextUtils.isEmpty(orderNo)) {
			finish();
		}

		setContentView(R.layout.activity_refund_detail);

		// initView runs before getData because the callback writes into views and into mList,
		// which initView creates.
		initView();

		getData();

	}

	private void getData() {

		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		paraMap.put("order_no", orderNo);

		HttpRequest httpRequest = new HttpRequest(
				"https://api.shop.example/user/v1_1/service.asmx/order_refund_progress", paraMap);

		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {

			@Override
			protected void onPreGet() {
				// The dialog opens before the request and is closed at the end of onPostGet on
				// every path.
				showProgressDialog();
			}

			@SuppressLint("UseSparseArrays")
			@Override
			protected void onPostGet(HttpResponse httpResponse,
					boolean isInCache) {

				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);

						if (jsonObject.getBoolean("success")) {

							// jsonobj 大数据对象
							JSONObject resultObj = jsonObject
									.getJSONObject("result");

							// 退款金额界面显示规则
							String amount = resultObj.getString("amount");
							// The row is shown only when the text is non-empty and parses to a
							// non-zero number. Example: "12.5" shows "12.5元", while "0" or "0.00"
							// leaves the row at its layout visibility.
							if (!TextUtils.isEmpty(amount)
									&& Float.valueOf(amount) != 0) {
								layRefundMoney.setVisibility(View.VISIBLE);
								tvRefundMoney.setText(amount + "元");
							}

							String smile = resultObj.getString("smile_fund");
							if (!TextUtils.isEmpty(smile)
									&& Float.valueOf(smile) != 0) {
								layRefundSmile.setVisibility(View.VISIBLE);
								tvRefundSmile.setText(smile + "元");

							}

							// The server's datetime string is shown unformatted.
							String time = resultObj.getString("datetime");
							tvRefundTime.setText(time);

							JSONArray progressArray = resultObj
									.getJSONArray("progress");

							for (int i = 0; i < progressArray.length(); i++) {

								JSONObject jsonItem = progressArray
										.getJSONObject(i);

								Map<String, String> mapItem = new HashMap<String, String>();

								mapItem.put("title", jsonItem.getString("title"));

								mapItem.put("status",
										jsonItem.getString("status"));

								// The server's "remark" is stored under "info" and "add_time"
								// under "time", the keys getView reads.
								mapItem.put("info", jsonItem.getString("remark"));

								mapItem.put("time",
										jsonItem.getString("add_time"));

								// Steps keep the server's order, which is their top-to-bottom
								// order on screen.
								mList.add(mapItem);
							}
							mAdapter.notifyDataSetChanged();

						} else {
							AppConfig.alert(jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						// A missing key or a body that is not JSON lands here and shows the
						// generic failure alert.
						AppConfig.alert(R.string.app_loading_fail);
					}
				} else {
					AppConfig.alert(R.string.app_loading_fail);
				}

				hideProgressDialog();

			}
		});
	}

	private void initView() {

		findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("退款详情");
		tvNavBack.setOnClickListener(this);
		tvNavBack.setTextColor(getResources()
				.getColor(R.color.titleFont4White));
		Drawable drawable = getResources().getDrawable(
				R.drawable.iv_back_black);
		if (drawable != null) {
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tvNavBack.setCompoundDrawables(drawable, null, null, null);
		}
		findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);

		// 退款金额
		tvRefundMoney = (TextView) findViewById(R.id.tvRefundMoney);

		// 返还笑脸币
		tvRefundSmile = (TextView) findViewById(R.id.tvRefundSmile);

		// 申请退款时间
		tvRefundTime = (TextView) findViewById(R.id.tvRefundTime);

		tvRefundAmount = (TextView) findViewById(R.id.tvRefundAmount);

		layRefundMoney = (LinearLayout) findViewById(R.id.layRefundMoney);
		layRefundSmile = (LinearLayout) findViewById(R.id.layRefundSmile);
		layRefundAmount = (LinearLayout) findViewById(R.id.layRefundAmount);
		layRefundTime = (LinearLayout) findViewById(R.id.layRefundTime);

		// 退款进度
		lvRefundProgress = (NoScrollListView) findViewById(R.id.lvRefundProgress);

		// Runs after lvRefundProgress is found, since it sets the adapter on that list.
		dynamicLayData();
	}

	// 动态加载数据
	private void dynamicLayData() {
		mList = new ArrayList<Map<String, String>>();
		mAdapter = new MyAdapter(mList);
		lvRefundProgress.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNavBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Binds each progress step to a row of activity_refund_detail_item, with subviews cached in a
	 * ViewHolder tag on the first inflate.
	 */
	class MyAdapter extends BaseAdapter {
		List<Map<String, String>> mList;

		public MyAdapter(List<Map<String, String>> mList) {
			this.mList = mList;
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(RefundDetailActivity.this)
						.inflate(R.layout.activity_refund_detail_item, null);

				holder.tvProgressTitle = (TextView) convertView
						.findViewById(R.id.tvProgressTitle);
				holder.tvProgressInfo = (TextView) convertView
						.findViewById(R.id.tvProgressInfo);
				holder.tvProgressTime = (TextView) convertView
						.findViewById(R.id.tvProgressTime);
				holder.ivProgress = (ImageView) convertView
						.findViewById(R.id.ivProgress);
				holder.vProgress = convertView.findViewById(R.id.vProgress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> progress = mList.get(position);

			holder.tvProgressTitle.setText(progress.get("title"));
			holder.tvProgressInfo.setText(progress.get("info"));
			holder.tvProgressTime.setText(progress.get("time"));

			String status = progress.get("status");
			// Status "1" gets the reviewed icon and a green title; any other value gets the
			// reviewing icon and a grey title. Both branches set both, so recycled rows carry no
			// old styling.
			if (status.equals("1")) {
				holder.ivProgress.setImageResource(R.drawable.img_refund_reviewed);
				holder.tvProgressTitle.setTextColor(getResources().getColor(R.color.greenGroup));
			} else {
				holder.ivProgress.setImageResource(R.drawable.img_refund_reviewing);
				holder.tvProgressTitle.setTextColor(getResources().getColor(R.color.grey));
			}
			
			//对最后一个分割线进行屏蔽
			if (position==mList.size()-1) {
				holder.vProgress.setVisibility(View.GONE);
			}else {
				// Visibility has to be set back here, because a recycled row may last have been
				// shown as the final row with its divider gone.
				holder.vProgress.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

	/**
	 * Fields match the ids in activity_refund_detail_item.
	 */
	private class ViewHolder {
		public TextView tvProgressTitle;// 标题
		public TextView tvProgressInfo; // 说明
		public TextView tvProgressTime;// 时间
		private ImageView ivProgress;
		private View vProgress;
	}
}
