/*
 * Shows the user's red packet records as a paged list loaded from the hb_list endpoint. The
 * records can be refreshed, extended, opened, deleted and reloaded. A pull-down reloads page 1 and
 * a pull-up appends the next page; both callbacks share pageIndex and mRedPacketList with the
 * delete request and the broadcast receiver. Tapping a row opens one of two screens depending on
 * its status. A swipe delete from the adapter posts hb_delete and removes the row. An "open
 * success" broadcast clears the list and loads it again from page 1.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.adapter.RedPacketLogAdapter2;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.entity.RedPacket;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase;
import com.yobn.baselib.view.pullrefresh.PullToRefreshSideslipListView;
import com.yobn.baselib.view.pullrefresh.SlideMenuListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class RedPacketLogActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RedPacketLogAdapter2.TopListener {
	private HttpCache httpCache = new HttpCache(AppConfig.context);
	private TextView tvNavBack;
	private LinearLayout mLoadlingLinearLayout;
	private ProgressBar mLoadlingProgressBar;
	private TextView mLoadingTextView;
	private PullToRefreshSideslipListView mPullRefreshListView;
	/**
	 * This is the next page to request: it starts at 1, advances only after a non-empty page
	 * arrives, and is reset to 1 by a pull-down or the broadcast.
	 */
	private int pageIndex = 1;// 当前查询页数
	private LinkedList<RedPacket> mRedPacketList = new LinkedList<RedPacket>();// 红包数据列表
	private RedPacketLogAdapter2 mAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_packet_log);
		initView();
		// initView must run first, because initVariable reads mPullRefreshListView and loadLogData
		// writes to the loading views.
		initVariable();
	}
	private void initVariable() {
		SlideMenuListView mListView = this.mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mListView.initSlideMode(SlideMenuListView.MOD_RIGHT);
		mAdapter = new RedPacketLogAdapter2(this, mRedPacketList);
		mAdapter.setTopListener(this);
		mListView.setAdapter(mAdapter);
		loadLogData();
		// This registration is paired with the unregister in onDestroy.
		IntentFilter intentFilter = new IntentFilter("intent_broadcast_open_hb_success");
		mBroadCast = new MyBroadCast();
		registerReceiver(mBroadCast, intentFilter);
	}

	/**
	 * 获取红包记录
	 */
	private void loadLogData() {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		paraMap.put("page", pageIndex + "");

		HttpRequest httpRequest = new HttpRequest("https://api.service-host.example/user/v1_1/service.asmx/hb_list", paraMap);
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			@Override
			protected void onPreGet() {
				// The full loading panel appears only for a first-page load into an empty list, so
				// a pull-down over existing rows keeps them on screen.
				if (pageIndex == 1 && mRedPacketList.size() <= 0) {
					mLoadlingLinearLayout.setVisibility(View.VISIBLE);
					mLoadlingProgressBar.setVisibility(View.VISIBLE);
					mLoadingTextView.setText(R.string.app_loading);
				}
			}

			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				mLoadlingProgressBar.setVisibility(View.GONE);
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("success")) {
							LinkedList<RedPacket> msgs = new LinkedList<RedPacket>();
							msgs.addAll(RedPacket.getInfoList(jsonObject.getJSONArray("result")));
							// For example, if page 1 returns 10 records, they replace the list and
							// pageIndex becomes 2, so the next pull-up requests page 2 and
							// appends. If a page comes back empty, pageIndex stays put and the
							// next pull-up asks for that same page again.
							if (msgs.size() > 0) {
								// The list is cleared only once new rows have arrived, so a failed
								// or empty pull-down leaves the old rows in place.
								if (pageIndex == 1) {
									mRedPacketList.clear();
								}
								mRedPacketList.addAll(msgs);
								mAdapter.notifyDataSetChanged();
								mLoadlingLinearLayout.setVisibility(View.GONE);
								pageIndex++;
							} else {
								if (pageIndex == 1) {
									mLoadingTextView.setText(R.string.app_net_loading_none);
								} else {
									AppConfig.alert(getString(R.string.app_loading_more));
								}
							}
						} else {
							// The server's failure message goes into the loading text, which the
							// user sees only if the loading panel is showing.
							mLoadingTextView.setText(jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						mLoadingTextView.setText(R.string.app_loading_fail);
					}
				} else {
					mLoadingTextView.setText(R.string.app_loading_fail);
				}
				// This runs on every path, so the pull indicator always stops, whatever the
				// result.
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("红包记录");
		tvNavBack.setOnClickListener(this);
		mLoadlingLinearLayout = (LinearLayout) findViewById(R.id.app_loading);
		mLoadlingProgressBar = (ProgressBar) findViewById(R.id.app_loading_pbar);
		mLoadingTextView = (TextView) findViewById(R.id.app_loading_tip);

		mPullRefreshListView = (PullToRefreshSideslipListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables both gestures; onRefresh tells them apart by the current mode.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		// 下拉刷新上拉刷新监听器
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SlideMenuListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<SlideMenuListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				PullToRefreshBase.Mode mode = mPullRefreshListView.getCurrentMode();
				if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
					pageIndex = 1;
					loadLogData();
				} else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
					loadLogData();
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position is shifted down by one to index mRedPacketList, so row 1 maps to
		// element 0.
		RedPacket redPacket = mRedPacketList.get(position - 1);
		// A status of "1" sends the packet's fields as a JSON string extra to the open-envelope
		// screen; any other status opens the detail screen by id alone.
		if (redPacket.getStatus().equals("1")) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", redPacket.getId());
				jsonObject.put("greetings", redPacket.getGreetings());
				jsonObject.put("price", redPacket.getPrice());
				jsonObject.put("name", redPacket.getName());
				jsonObject.put("img_url", redPacket.getImg_url());
				Intent intent = new Intent(this, OpenRedEnvelopeActivity.class);
				intent.putExtra("hongbaoInfo", jsonObject.toString());
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent(this, RedPacketDetailActivity.class);
			intent.putExtra("id", redPacket.getId());
			startActivity(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		// mBroadCast is assigned in initVariable, which is why it is checked before unregistering.
		if(mBroadCast!=null) {
			unregisterReceiver(mBroadCast);
		}
		super.onDestroy();
	}


	@Override
	public void del(int position) {
		
		// The adapter's delete callback always removes a single record, never the whole list.
		delHB(position, false);
	}
	/**
	 * 删除红包
	 */
	private void delHB(final int position,final boolean isClearMsg) {

		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		// The record is captured before the request is sent, so the callback removes that object
		// even if the list has shifted in the meantime.
		final RedPacket redPacket = isClearMsg ? null : mRedPacketList.get(position);
		if(isClearMsg) {
			// A clear request sends "0" as the id and empties the whole list on success.
			paraMap.put("hg_id", "0");
		}else{
			paraMap.put("hg_id", redPacket.getId());
		}
		HttpRequest httpRequest = new HttpRequest("https://api.service-host.example/user/v1_1/service.asmx/hb_delete", paraMap);
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			@Override
			protected void onPreGet() {
			}

			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("success")) {
							if(isClearMsg) {
								mRedPacketList.clear();
							}else{
								mRedPacketList.remove(redPacket);
							}
							mAdapter.notifyDataSetChanged();
							// If the delete leaves the list empty, the panel shows the "none"
							// message without the spinner.
							if (mRedPacketList.size() <= 0) {
								mLoadlingLinearLayout.setVisibility(View.VISIBLE);
								mLoadlingProgressBar.setVisibility(View.GONE);
								mLoadingTextView.setText(R.string.app_net_loading_none);
							}
						}
						// The server's msg is shown for both successful and failed deletes.
						AppConfig.alert(jsonObject.getString("msg"));
					} catch (JSONException e) {
						AppConfig.alert(R.string.app_loading_fail);
					}
				} else {
					AppConfig.alert(R.string.app_loading_fail);
				}
			}
		});
	}
	
	/**
	 * On the "open success" action, this resets to page 1 and clears the rows before loading
	 * again. The empty list and pageIndex 1 then make onPreGet show the loading panel.
	 */
	class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent==null){
				return;
			}
			// The intent filter registered in initVariable admits only this action, so in practice
			// this check always passes.
			if(intent.getAction().equals("intent_broadcast_open_hb_success")) {
				pageIndex = 1;
				mRedPacketList.clear();
				mAdapter.notifyDataSetChanged();
				loadLogData();
			}
		}
	}
	/**
	 * This is assigned in initVariable and read in onDestroy.
	 */
	private MyBroadCast mBroadCast;
}
