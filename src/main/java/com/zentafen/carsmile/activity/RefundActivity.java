/*
 * Lets the user ask for a refund on the order whose number arrives in the launching intent as
 * "orderNo". onCreate builds the views, fills the reason checklist from a fixed array and binds an
 * empty ticket list, then loadData posts the user token and order number and puts the returned
 * refund amount and ticket codes on screen. Tapping a reason flips its "isCheck" string and
 * redraws the list. The refund button joins the checked reasons and the typed text into one
 * string; refundOrder sends it only if it is non-empty. Each adapter keeps the same list object
 * the activity changes, so every change is followed by notifyDataSetChanged.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.widget.NoScrollListView;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.util.StringUtils;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase;
import com.yobn.baselib.view.pullrefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退款
 * 
 */
public class RefundActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvNavBack, tvRefundPrice;

	/**
	 * One cache instance, built on the application context from AppConfig, sends both the info
	 * request and the refund request.
	 */
	private HttpCache httpCache = new HttpCache(AppConfig.context);
	private Button btnRefund;
	private EditText etOtherReason;

	private NoScrollListView lvTickets, lvReason;

	private TicketAdapter mticketAdapter;

	/**
	 * Ticket rows keyed "ticket", "status" and "isCheck"; loadData fills them and TicketAdapter
	 * reads this same list object.
	 */
	private List<Map<String, String>> mTicketList;
	/**
	 * Reason rows keyed "reason" and "isCheck", the flag stored as the string "true" or "false";
	 * variableReason reads them when the refund button is tapped.
	 */
	private List<Map<String, String>> mReasonList;

	private ReasonAdapter mReasonAdapter;

	/**
	 * Sent as "order_no" with both the info request and the refund request.
	 */
	private String orderNo;
	private PullToRefreshScrollView mPullRefreshScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 获取订单号 初始化页面
		orderNo = getIntent().getStringExtra("orderNo");
		// finish() only schedules the close, so onCreate returns at once without an order number.
		if (TextUtils.isEmpty(orderNo)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_refund);

		// initView must come before loadData, because the response callback writes into
		// tvRefundPrice, mTicketList and mPullRefreshScrollView, which are all set up in initView.
		initView();

		loadData();
	}

	private void initView() {

		findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("申请退款");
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

		// 底部刷新组件
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// With the mode DISABLED the pull gesture is off, so the listener below only fires if some
		// other code sets a mode that allows pulling.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// 设置刷新时间
						String label = DateUtils.formatDateTime(
								RefundActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// The label is the current time, formatted with abbreviated date and time.
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// 上拉，下拉刷新判断
						PullToRefreshBase.Mode mode = mPullRefreshScrollView.getCurrentMode();
						// Only a pull from the top reloads; a pull from the bottom does nothing.
						if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
							loadData();
						} else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
						}
					}
				});

		// 退款金额
		tvRefundPrice = (TextView) findViewById(R.id.tvRefundPrice);

		// 其他退款理由EditText
		etOtherReason = (EditText) findViewById(R.id.etOtherReason);

		// 申请退款
		btnRefund = (Button) findViewById(R.id.btnRefund);
		btnRefund.setOnClickListener(this);

		lvTickets = (NoScrollListView) findViewById(R.id.lvTickets);// 订单密码

		// Runs after lvTickets is found, because dynamicLayTickets sets the adapter on it.
		dynamicLayTickets();

		lvReason = (NoScrollListView) findViewById(R.id.lvReason);// 多选理由

		dynamicLayReason();

		etOtherReason = (EditText) findViewById(R.id.etOtherReason);
	}

	// 动态加载多选理由
	private void dynamicLayReason() {

		mReasonList = new ArrayList<Map<String, String>>();

		// These ten texts are sent to the server exactly as written once checked, so editing one
		// changes the submitted reason.
		String[] reasonStr = new String[] { "预约不上", "商家营业但不接待", "商家停业/装修/转让",
				"去过了,不太满意", "朋友/网上评价不好", "买多了/没错了", "计划有变,没时间消费",
				"后悔了,不想要了", "商家说可以直接以团购价到店消费", "联系不上商家", };

		for (int i = 0; i < reasonStr.length; i++) {
			Map<String, String> mapItem = new HashMap<String, String>();
			mapItem.put("reason", reasonStr[i]);
			// Every reason starts unchecked; the flag is a string because the row maps hold only
			// strings.
			mapItem.put("isCheck", "false");
			mReasonList.add(mapItem);
		}

		mReasonAdapter = new ReasonAdapter(mReasonList);

		lvReason.setAdapter(mReasonAdapter);

		// 给理由条目绑定监听器
		lvReason.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position equals the list index, since ReasonAdapter shows mReasonList in
				// order.
				String isCheck = mReasonList.get(position).get("isCheck");
				if (isCheck.equals("true")) {
					mReasonList.get(position).put("isCheck", "false");
				} else {
					mReasonList.get(position).put("isCheck", "true");
				}
				// Redraws the rows so getView shows the new check icon.
				mReasonAdapter.notifyDataSetChanged();
			}
		});
	}

	// 订单密码列表
	private void dynamicLayTickets() {
		// Starts empty; loadData fills it later, and because the adapter holds this same list a
		// notify is enough to show the rows.
		mTicketList = new ArrayList<Map<String, String>>();
		mticketAdapter = new TicketAdapter(mTicketList);
		lvTickets.setAdapter(mticketAdapter);
	}

	private void loadData() {

		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		paraMap.put("order_no", orderNo);

		HttpRequest httpRequest = new HttpRequest(
				"https://api.shop.example/user/v1_1/service.asmx/order_refund_info", paraMap);

		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {

			@Override
			protected void onPreGet() {
			}

			@SuppressLint("UseSparseArrays")
			@Override
			protected void onPostGet(HttpResponse httpResponse,
					boolean isInCache) {

				// A null response and an unparsable body both end in the same load-failure alert.
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);

						// When "success" is false the server's "msg" text is shown and no views
						// change.
						if (jsonObject.getBoolean("success")) {

							JSONObject resultObj = jsonObject
									.getJSONObject("result");

							// The amount string is shown as sent, with the unit "元" added.
							tvRefundPrice.setText(resultObj
									.getString("refund_amount") + "元");

							JSONArray ticketArray = resultObj
									.getJSONArray("tickets");

							// Each ticket becomes a map; TicketAdapter shows only the "ticket"
							// value, so "status" and "isCheck" are stored but not displayed.
							for (int i = 0; i < ticketArray.length(); i++) {

								JSONObject jsonItem = ticketArray
										.getJSONObject(i);

								Map<String, String> mapItem = new HashMap<String, String>();
								mapItem.put("ticket",
										jsonItem.getString("ticket"));

								mapItem.put("status",
										jsonItem.getString("status"));

								mapItem.put("isCheck", "false");

								// Rows are added after whatever the list already holds.
								mTicketList.add(mapItem);
							}
							mticketAdapter.notifyDataSetChanged();

						} else {
							AppConfig.alert(jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						// A missing key or a body that is not a JSON object throws here, which
						// gives the generic failure alert.
						AppConfig.alert(R.string.app_loading_fail);
					}
				} else {
					AppConfig.alert(R.string.app_loading_fail);
				}

				// Runs on every path, so a refresh indicator never stays on screen after the
				// reply.
				mPullRefreshScrollView.onRefreshComplete();

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNavBack:
			onBackPressed();
			break;
		case R.id.btnRefund:
			// 获取退款原因 多选或者输入
			String reasonStr = variableReason();

			// Empty only when no reason is checked and the text field is blank after trimming.
			if (TextUtils.isEmpty(reasonStr)) {
				AppConfig.alert("请选择或输入你的退款理由");
			} else {
				refundOrder(reasonStr);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Concatenates the checked reasons in list order, each followed by a comma, then adds the
	 * trimmed free text. Example: checking the first and last reasons and typing " x " gives first
	 * + "," + last + ",x"; checking one reason with no text leaves a trailing comma.
	 */
	private String variableReason() {
		String reasonStr = "";
		for (int i = 0; i < mReasonList.size(); i++) {
			//遍历是否有选中的理由
			if (mReasonList.get(i).get("isCheck").equals("true")) {
				reasonStr += mReasonList.get(i).get("reason") + ",";
			}
		}
		reasonStr += etOtherReason.getText().toString().trim();
		return reasonStr;
	}

	/**
	 * Posts the token, the order number and the joined reason string to the refund endpoint.
	 */
	private void refundOrder(String reasonStr) {

		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		paraMap.put("order_no", orderNo);
		paraMap.put("reason", reasonStr);

		HttpRequest httpRequest = new HttpRequest(
				"https://api.shop.example/user/v1_1/service.asmx/order_refund", paraMap);

		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {

			@Override
			protected void onPreGet() {
			}

			@SuppressLint("UseSparseArrays")
			@Override
			protected void onPostGet(HttpResponse httpResponse,
					boolean isInCache) {

				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						// On success the server's "msg" is shown, then MainActivity starts with
						// FLAG_ACTIVITY_CLEAR_TOP, so if it is already in the task the activities
						// above it, this one included, are closed.
						if (jsonObject.getBoolean("success")) {
							// alert消息
							AppConfig.alert(jsonObject.getString("msg"));

							// 如果成功 返回主界面
							Intent intentMain = new Intent(RefundActivity.this,
									MainActivity.class);
							intentMain
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intentMain);
						} else {
							AppConfig.alert(jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						AppConfig.alert(R.string.app_loading_fail);
					}
				} else {
					AppConfig.alert(R.string.app_loading_fail);
				}

				// Runs on every path, as in loadData.
				mPullRefreshScrollView.onRefreshComplete();
			}
		});
	}

	/**
	 * Shows one row per ticket, with a fixed "密码:" label and the code spaced out by
	 * StringUtils.insertSpace.
	 */
	class TicketAdapter extends BaseAdapter {
		List<Map<String, String>> mList;

		public TicketAdapter(List<Map<String, String>> mList) {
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
			// A new row is inflated and its subviews are cached in a ViewHolder tag only once;
			// recycled rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(RefundActivity.this).inflate(
						R.layout.tickets_refund_item, null);

				convertView.setBackgroundResource(R.drawable.list_item_style);
				holder.tvTicketOrder = (TextView) convertView
						.findViewById(R.id.tvTicketOrder);
				holder.tvTicketNo = (TextView) convertView
						.findViewById(R.id.tvTicketNo);
				holder.ivIsCheck = (ImageView) convertView
						.findViewById(R.id.ivIsCheck);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> ticket = mList.get(position);

			holder.tvTicketOrder.setText("密码:");
			// 密码插入空格展示
			holder.tvTicketNo.setText(StringUtils
					.insertSpace(ticket.get("ticket")));
			return convertView;
		}

	}

	/**
	 * Both adapters use this holder; its fields match the ids in the tickets_refund_item layout.
	 */
	private class ViewHolder {
		public TextView tvTicketOrder;// 取票码
		public TextView tvTicketNo;// 密码
		private ImageView ivIsCheck;
	}

	/**
	 * Uses the same tickets_refund_item layout as the ticket list: the first text view holds the
	 * reason and the image shows whether it is checked.
	 */
	class ReasonAdapter extends BaseAdapter {
		List<Map<String, String>> mList;

		public ReasonAdapter(List<Map<String, String>> mList) {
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
				convertView = LayoutInflater.from(RefundActivity.this).inflate(
						R.layout.tickets_refund_item, null);

				holder.tvTicketOrder = (TextView) convertView
						.findViewById(R.id.tvTicketOrder);
				holder.tvTicketNo = (TextView) convertView
						.findViewById(R.id.tvTicketNo);
				holder.ivIsCheck = (ImageView) convertView
						.findViewById(R.id.ivIsCheck);
				// The icon is made visible only here, so reason rows show it while ticket rows
				// keep the layout's own setting.
				holder.ivIsCheck.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> reason = mList.get(position);
			holder.tvTicketOrder.setText(reason.get("reason"));
			String isCheck = reason.get("isCheck");
			// Both branches set the image, so a recycled row never shows the previous row's check
			// state.
			if (isCheck.equals("true")) {
				holder.ivIsCheck.setImageResource(R.drawable.img_group_selected);
			} else {
				holder.ivIsCheck
						.setImageResource(R.drawable.img_group_unselected);
			}
			return convertView;
		}
	}
}
