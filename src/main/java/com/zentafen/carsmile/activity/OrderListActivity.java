/*
 * Shows a paged, pull-to-refresh list of the user's orders filtered by the "orderState" intent
 * extra, and lets the user cancel or delete single orders. onCreate picks a title from the state
 * code, wires the list and a broadcast receiver, then calls loadOrderData, which posts token,
 * type, value and page to the order_list endpoint. pageIndex is shared by every load path: a pull
 * from the start or the broadcast resets it to 1, and each non-empty page moves it forward.
 * operateOrder, the IOrderOperateListener callback, posts a cancel or delete and removes the order
 * on success. Edit mode lives in tvNavFinish's tag and is copied onto every Order.
 */
package com.zentafen.carsmile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.adapter.OrderListAdapter;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.entity.Order;
import com.zentafen.carsmile.impl.IOrderOperateListener;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase;
import com.yobn.baselib.view.pullrefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表页
 */
public class OrderListActivity extends BaseActivity implements
		View.OnClickListener,IOrderOperateListener {
	private TextView tvNavBack, tvNavFinish;
	private OrderListAdapter mAdapter = null;
	private LinkedList<Order> mOrderList = new LinkedList<Order>();  
	private HttpCache httpCache = new HttpCache(AppConfig.context);
	/**
	 * Next page to request; it only grows after a non-empty page, so a failed or empty load asks
	 * for the same page again.
	 */
	private int pageIndex = 1;
	/**
	 * Sent as "type"; stays "1" unless orderState is "0", which switches it to "2" and sends the
	 * "id" extra as "value".
	 */
	private String orderType = "1";
	private String orderState;
	//订单操作
	public static int ORDER_OP_CANCEL = 1;
	public static int ORDER_OP_DELETE = 2;
	public static int ORDER_OP_REFUND = 3;
	public static int ORDER_OP_COMMENT = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderState = getIntent().getStringExtra("orderState");
		// With no state there is nothing to query, so the activity closes before any view or
		// receiver is set up.
		if(TextUtils.isEmpty(orderState)){
			finish();
			return;
		}
		setContentView(R.layout.activity_order_list);
		findViewById(R.id.ilayNav).setVisibility(View.VISIBLE);
		this.tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		this.tvNavBack.setOnClickListener(this);
		// Codes not matched below keep this default title, e.g. "5" shows "待付款".
		String title = "待付款";
		if(orderState.equals("1"))
			title = "待付款";
		else if(orderState.equals("2"))
			title = "待使用";
		else if(orderState.equals("3"))
			title = "待评价";
		else if(orderState.equals("8") || orderState.equals("9") || orderState.equals("10") || orderState.equals("11"))
			title = "退款/售后";
		else if(orderState.equals("0")){
			// orderState is reused to hold the "id" extra, so loadOrderData sends the id as
			// "value".
			orderState = getIntent().getStringExtra("id");
			title = getIntent().getStringExtra("title");
			orderType = "2";
		}
		
		this.tvNavBack.setText(title);
		this.tvNavFinish = (TextView) findViewById(R.id.tvNavFinish);
		this.tvNavFinish.setText("编辑");
		// The tag holds the edit flag as a Boolean; onClick and onBackPressed cast it, so it must
		// be set before either can run.
		this.tvNavFinish.setTag(false);
		this.tvNavFinish.setVisibility(View.VISIBLE);
		this.tvNavFinish.setOnClickListener(this);

		this.mLoadlingLinearLayout = (LinearLayout) findViewById(R.id.app_loading);
		this.mLoadlingProgressBar = (ProgressBar) findViewById(R.id.app_loading_pbar);
		this.mLoadingTextView = (TextView) findViewById(R.id.app_loading_tip);

		this.mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lvOrder);
		this.mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		this.mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A pull from the start resets to page 1 so the response replaces the
						// list; a pull from the end keeps pageIndex and the response is appended.
						PullToRefreshBase.Mode mode = mPullRefreshListView.getCurrentMode();
						if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
							/** 下拉刷新 */
							pageIndex = 1;
							loadOrderData();
						} else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
							/** 上拉加载更多 */
							loadOrderData();
						}
					}
				});
		this.mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {

					}
				});
		
		ListView mListView = this.mPullRefreshListView.getRefreshableView();
		this.mAdapter = new OrderListAdapter(this, mOrderList);
		mListView.setAdapter(this.mAdapter);
		IntentFilter intentFilter = new IntentFilter(
				"intent_broadcast_verify_success");
		mBroadCast = new MyBroadCast();
		// Unregistered in onDestroy.
		registerReceiver(mBroadCast, intentFilter);
		loadOrderData();// 请求订单
	}
	/**加载订单数据 */
	private void loadOrderData() {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		paraMap.put("type", orderType);
		paraMap.put("value", orderState);
		paraMap.put("page", pageIndex + "");
		HttpRequest httpRequest = new HttpRequest("https://api.service.example/user/v1_1/service.asmx/"
				+ "order_list", paraMap);
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			@Override
			protected void onPreGet() {
				// The loading layout is only raised for a first page over an empty list, so a
				// refresh never hides rows already shown.
				if (pageIndex == 1) {
					if (mOrderList.size() <= 0) {
						mLoadlingLinearLayout.setVisibility(View.VISIBLE);
						mLoadlingProgressBar.setVisibility(View.VISIBLE);
						mLoadingTextView.setText(R.string.app_loading);
					}
				}
			}
			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				// Only the spinner is hidden here; the layout stays visible unless a page arrives,
				// so error or empty text stays readable in it.
				mLoadlingProgressBar.setVisibility(View.GONE);
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("success")) {
							LinkedList<Order> msgs = new LinkedList<Order>();
							msgs.addAll(Order.getInfoList(jsonObject.getJSONArray("result")));
							if (msgs.size() > 0) {
								// The list is cleared only once page 1 returns rows, so a refresh
								// that fails or returns nothing keeps the old rows.
								if (pageIndex == 1) {
									mOrderList.clear();
								}
								mOrderList.addAll(msgs);
								mAdapter.notifyDataSetChanged();
								mLoadlingLinearLayout.setVisibility(View.GONE);
								// Example: page 1 returns 10 orders, pageIndex becomes 2, and the
								// next pull from the end requests page 2.
								pageIndex++;
							} else {
								if (pageIndex == 1)
									mLoadingTextView.setText(R.string.app_net_loading_none);
								else
									AppConfig.alert(getString(R.string.app_loading_more));
							}
						} else {
							// When "success" is false, the server's "msg" is shown in the loading
							// text.
							mLoadingTextView.setText(jsonObject
									.getString("msg"));
						}
					} catch (JSONException e) {
						mLoadingTextView.setText(R.string.app_loading_fail);
					}
				} else {
					mLoadingTextView.setText(R.string.app_loading_fail);
				}
				// Runs for every outcome, including errors, so the pull indicator is always
				// released.
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNavBack:
			onBackPressed();
			break;
		case R.id.tvNavFinish:
			// With no orders the edit toggle does nothing.
			if(mOrderList.size() > 0){
				if ((Boolean) tvNavFinish.getTag()) {
					changeListEditState(false);
				} else {
					changeListEditState(true);
				}
			}
			break;
		}
	}
	/** 改变列表的编辑状态 */
	private void changeListEditState(boolean isEidt) {
		if(isEidt){
			tvNavFinish.setText("完成");
		} else {
			tvNavFinish.setText("编辑");
		}
		tvNavFinish.setTag(isEidt);
		// The flag is stored on each Order held by the adapter, then one notify redraws the rows.
		for (int i = 0; i < mOrderList.size(); i++) {
			mOrderList.get(i).setEditState(isEidt);
		}
		if (mOrderList.size() > 0) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// In edit mode the first back press only leaves edit mode; the next one closes the
		// activity.
		if ((Boolean) tvNavFinish.getTag()) {
			changeListEditState(false);
		} else {
			super.onBackPressed();
		}
	}
	@Override
	public void operateOrder(int action, final int position) {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		// The Order is captured now and removed by identity later, because positions can change
		// while the request is pending.
		final Order order = mOrderList.get(position);
		paraMap.put("order_no", order.getOrder_no());
		String visiteAction = "";
		if(action == ORDER_OP_CANCEL){
			visiteAction = "order_cancel";
		}else if(action == ORDER_OP_DELETE){
			visiteAction = "order_delete";
		}else if(action == ORDER_OP_REFUND){
			// Refund and every unlisted code only show an alert and return before any request.
			AppConfig.alert("退款功能正在开发...");
			return;
		}else{
			AppConfig.alert("退款功能正在开发...");
			return;
		}
		// The action name chosen above becomes the last path segment of the endpoint.
		HttpRequest httpRequest = new HttpRequest("https://api.service.example/user/v1_1/service.asmx/" + visiteAction, paraMap);
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			@Override
			protected void onPreGet() {
				showProgressDialog();
			}
			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				hideProgressDialog();
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("success")) {
							AppConfig.alert(jsonObject
									.getString("msg"));
							// Removed only after the server reports success; on failure the list
							// is unchanged.
							mOrderList.remove(order);
							mAdapter.notifyDataSetChanged();
							// When the last order is removed, edit mode is left and the
							// loading layout shows the no-data text without a spinner.
							if (mOrderList.size() <= 0) {
								if ((Boolean) tvNavFinish.getTag()) {
									changeListEditState(false);
								}
								// Layout is shown again with the spinner hidden, so only the
								// no-data text appears.
								mLoadlingLinearLayout.setVisibility(View.VISIBLE);
								mLoadlingProgressBar.setVisibility(View.GONE);
								mLoadingTextView.setText(R.string.app_net_loading_none);
							}
						} else {
							AppConfig.alert(jsonObject
									.getString("msg"));
						}
					} catch (JSONException e) {
						AppConfig.alert(R.string.app_loading_fail);
					}
				} else {
					AppConfig.alert(R.string.app_loading_fail);
				}
			}
		});
	}

	/** 加载动画布局 */
	private LinearLayout mLoadlingLinearLayout;
	/** 加载进度条 */
	private ProgressBar mLoadlingProgressBar;
	/** 加载文字提示 */
	private TextView mLoadingTextView;
	private PullToRefreshListView mPullRefreshListView;

	/******************** Broadcast *******************************************/
	private MyBroadCast mBroadCast;

	@Override
	protected void onDestroy() {
		// mBroadCast is still null when onCreate finished early, so nothing was registered.
		if (mBroadCast != null) {
			unregisterReceiver(mBroadCast);
		}
		super.onDestroy();
	}

	/** 收到广播后重新加载订单 */
	class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String intentAction = intent.getAction();
				if (intentAction.equals("intent_broadcast_verify_success")) {
					// Resetting the page and clearing the list makes onPreGet show the loading
					// layout and the response replace the list.
					pageIndex = 1;
					mOrderList.clear();
					mAdapter.notifyDataSetChanged();
					loadOrderData();// 请求订单
				}
			}
		}
	}

}
