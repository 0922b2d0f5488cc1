/*
 * Shows the signed-in user's tickets in a list. initView binds the views, then initVariable
 * attaches an adapter over mTicketList, registers a receiver for the verify-success broadcast and
 * starts the first load. loadTicketData posts the session token through HttpCache and turns each
 * result object into a string map. On page 1 the maps replace the list; on later pages they are
 * appended, and pageIndex then advances. The loading panel's tip text reports empty, failed and
 * server-rejected loads, and tapping a row opens the detail screen with that row's map.
 */
package com.zentafen.carsmile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.adapter.MyTicketListAdapter;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.util.JSONUtils;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase;
import com.yobn.baselib.view.pullrefresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MyTicketListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView tvNavBack;
	
	// 分页加载
	private int pageIndex = 1;
	// listview data
	private LinkedList<Map<String, String>> mTicketList = new LinkedList<Map<String, String>>();
	// listview adapter
	private MyTicketListAdapter mAdapter = null;
	// 下拉刷新控件
	private PullToRefreshListView mPullRefreshListView;
	//loading
	private LinearLayout mLoadlingLinearLayout;
	private ProgressBar mLoadlingProgressBar;
	private TextView mLoadingTextView;
	// 缓存
	private HttpCache httpCache = new HttpCache(AppConfig.context);
	
	/**
	 * Kept so onDestroy can unregister the receiver registered in initVariable.
	 */
	private MyBroadCast mBroadCast;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ticket_list);
		// initView must run first, because initVariable reads mPullRefreshListView and may start a
		// load that touches the loading views.
		initView();
		initVariable();
	}
	
	private void initVariable() {
		ListView mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mAdapter = new MyTicketListAdapter(this, mTicketList);
		mListView.setAdapter(mAdapter);
		
		// The action string must match the one checked in MyBroadCast.onReceive, or reloads are
		// never triggered.
		IntentFilter intentFilter = new IntentFilter("intent_broadcast_verify_success");
		mBroadCast = new MyBroadCast();
		registerReceiver(mBroadCast, intentFilter);
		
		loadTicketData();
	}
	
	/**
	 * 获取我的笑券
	 */
	private void loadTicketData() {
		Map<String, String> paraMap = new HashMap<String, String>();
		// Only the token is sent, so every call requests the same list whatever pageIndex holds.
		paraMap.put("token", LocSession.userToken);
		HttpRequest httpRequest = new HttpRequest("https://api.service.example/user/v1_1/service.asmx/user_tickets", paraMap);
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			@Override
			protected void onPreGet() {
				// The full loading panel appears only for a first-page load into an empty list, so
				// later loads keep the existing rows on screen.
				if(pageIndex == 1 && mTicketList.size() <= 0) {
					mLoadlingLinearLayout.setVisibility(View.VISIBLE);
					mLoadlingProgressBar.setVisibility(View.VISIBLE);
					mLoadingTextView.setText(R.string.app_loading);
				}
			}
			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				// The spinner is hidden on every outcome, but the panel stays visible until a
				// non-empty result arrives, so the tip text carries the empty or error message.
				mLoadlingProgressBar.setVisibility(View.GONE);
				if(httpResponse != null) {
					final String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("success")){
							JSONArray resultArray = jsonObject.getJSONArray("result");
							List<Map<String, String>> msgs = new ArrayList<Map<String, String>>();
							for (int i=0; i<resultArray.length(); i++) {
								JSONObject itemObject = resultArray.getJSONObject(i);
								Map<String, String> itemMap = JSONUtils.parseKeyAndValueToMap(itemObject.toString());
								msgs.add(itemMap);
							}
							if (msgs.size() > 0) {
								// For example, with pageIndex 1 and 5 items, the list is cleared,
								// 5 rows are added and pageIndex becomes 2; a later non-empty load
								// appends instead.
								if (pageIndex == 1) {// 首页
									mTicketList.clear();
								}
								mTicketList.addAll(msgs);
								mAdapter.notifyDataSetChanged();
								mLoadlingLinearLayout.setVisibility(View.GONE);
								pageIndex++;
							} else {
								if (pageIndex == 1){// 这里表示第一页就没有数据
									mLoadingTextView.setText(R.string.app_net_loading_none);
								} else {// 这里表示没有更多数据
									AppConfig.alert(getString(R.string.app_loading_more));
								}
							}
						}else {
							mLoadingTextView.setText(jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						mLoadingTextView.setText(R.string.app_loading_fail);
					}
				} else {
					mLoadingTextView.setText(R.string.app_loading_fail);
				}
				// Called on every path so the pull indicator always stops.
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("我的笑券");
		tvNavBack.setOnClickListener(this);

		mLoadlingLinearLayout = (LinearLayout) findViewById(R.id.app_loading);
		mLoadlingProgressBar = (ProgressBar) findViewById(R.id.app_loading_pbar);
		mLoadingTextView = (TextView) findViewById(R.id.app_loading_tip);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// 判断当前模式, 刷新 或者 加载更多
				PullToRefreshBase.Mode mode = mPullRefreshListView.getCurrentMode();
				if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {// 刷新

					// A pull from the top restarts paging at page 1; loadTicketData sends no page
					// number, so both branches request the same list.
					pageIndex = 1;
					
					loadTicketData();
				} else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {// 加载更多

					loadTicketData();
				}
			}
		});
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent mIntent = new Intent(MyTicketListActivity.this, MyTicketDetailActivity.class);
		// The row position is lowered by one before it indexes mTicketList, so row 1 maps to the
		// first ticket; the map travels as a Serializable extra under "orderInfo".
		mIntent.putExtra("orderInfo", (Serializable) mTicketList.get(position - 1));
		startActivity(mIntent);
	}
	
	@Override
	protected void onDestroy() {
		if(mBroadCast != null) {
			// Unregistering before super.onDestroy stops later broadcasts from reloading a
			// finished screen.
			unregisterReceiver(mBroadCast);
		}
		super.onDestroy();
	}
	
	// 收到核销成功广播后重新加载列表
	class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Clearing the list before loading makes onPreGet see an empty first page, so the
			// loading panel shows again during the reload.
			if(intent != null && intent.getAction().equals("intent_broadcast_verify_success")) {
				pageIndex = 1;
				mTicketList.clear();
				loadTicketData();
			}
		}
	}
}
