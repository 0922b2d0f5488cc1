/*
 * Shows the signed-in user's messages in a swipe-menu list and lets the user open a message, mark
 * it read, delete one, or clear them all. The list is loaded by one POST that carries
 * LocSession.userToken. mMsgList is the single backing list handed to MessageTypeAdapter; each
 * successful server reply changes it in place and then calls notifyDataSetChanged so the rows
 * follow. Tapping a row sends a read request when needed and opens another screen chosen by the
 * message type. Deletions come either from the adapter's del callback or from the title-bar clear
 * button after a confirm dialog.
 */
package com.zentafen.carsmile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.adapter.MessageTypeAdapter;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.entity.Message;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase;
import com.yobn.baselib.view.pullrefresh.PullToRefreshSideslipListView;
import com.yobn.baselib.view.pullrefresh.SlideMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener,MessageTypeAdapter.TopListener{
	
	private TextView tvNavBack;
	private TextView tvNavFinish;
	private LinearLayout mLoadlingLinearLayout;
	private ProgressBar mLoadlingProgressBar;
	private TextView mLoadingTextView;
	
	private PullToRefreshSideslipListView  mPullRefreshListView;
	private SlideMenuListView mListView;
	private MessageTypeAdapter mAdapter = null;
	/**
	 * Shared by reference with the adapter, so it is cleared and refilled rather than replaced;
	 * assigning a new list here would leave the adapter showing the old one.
	 */
	private List<Message> mMsgList = new ArrayList<Message>();
	private HttpCache httpCache = new HttpCache(AppConfig.context);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_type);
		
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setOnClickListener(this);
		
		// The optional "msgType" extra becomes the back-button title, and a missing or empty extra
		// falls back to the default label.
		String msgType = getIntent().getStringExtra("msgType");
		if(TextUtils.isEmpty(msgType)) {
			msgType = "消息";
		}
		tvNavBack.setText(msgType);
		tvNavFinish = (TextView) findViewById(R.id.tvNavFinish);
		tvNavFinish.setText("清除");
		tvNavFinish.setVisibility(View.VISIBLE);
		tvNavFinish.setOnClickListener(this);
		
		mLoadlingLinearLayout = (LinearLayout) findViewById(R.id.app_loading);
		mLoadlingProgressBar = (ProgressBar) findViewById(R.id.app_loading_pbar);
		mLoadingTextView = (TextView) findViewById(R.id.app_loading_tip);
		
		mPullRefreshListView = (PullToRefreshSideslipListView) findViewById(R.id.pull_refresh_list_sideslip);
		// Pull gestures are set to DISABLED. The listener below would only stamp the last-updated
		// label with the current date and time in abbreviated form.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SlideMenuListView>() {
			public void onRefresh(
					PullToRefreshBase<SlideMenuListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						label);
			}
		});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					public void onLastItemVisible() {
						
					}
				});

		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mListView.initSlideMode(SlideMenuListView.MOD_RIGHT);

		mAdapter = new MessageTypeAdapter(this, mMsgList);
		// Registers this activity for the adapter's del callback, which is how a swiped single-row
		// delete reaches delMessage.
		mAdapter.setTopListener(this);
		mListView.setAdapter(mAdapter);

		// The list starts empty and is filled only by this request; there is no paging, and the
		// last-item listener above has an empty body.
		loadMsgData();
	}
	
	/**
	 * Fetches the whole message list for the current token. The loading panel also serves as the
	 * empty and error state: onPreGet shows it, and onPostGet hides only the spinner. The panel
	 * itself is hidden only when at least one message comes back; otherwise its text changes to
	 * the none string, the server's msg, or the failure string.
	 */
	private void loadMsgData() {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		HttpRequest httpRequest = new HttpRequest("https://api.carservice.example/user/v1_1/service.asmx/messages", paraMap);
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			
			@Override
			protected void onPreGet() {
				mLoadlingLinearLayout.setVisibility(View.VISIBLE);
				mLoadlingProgressBar.setVisibility(View.VISIBLE);
				mLoadingTextView.setText(R.string.app_loading);
			}
			
			@Override
			protected void onPostGet(HttpResponse httpResponse,boolean isInCache) {
				mLoadlingProgressBar.setVisibility(View.GONE);
				if(httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						// A reply with no boolean "success" key throws JSONException and ends in
						// the failure text, the same as unparseable content.
						if(jsonObject.getBoolean("success")) {
							// Clearing before addAll replaces the old contents, so a reload never
							// duplicates rows.
							mMsgList.clear();
							List<Message> resultMsg = Message.getInfoList(jsonObject.getJSONArray("result"));
							mMsgList.addAll(resultMsg);
							mAdapter.notifyDataSetChanged();
							
							if(mMsgList.size() > 0) {
								mLoadlingLinearLayout.setVisibility(View.GONE);
							} else {
								mLoadingTextView.setText(R.string.app_net_loading_none);
							}
							
						} else {
							mLoadingTextView.setText(jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						mLoadingTextView.setText(R.string.app_loading_fail);
					}
				} else {
					mLoadingTextView.setText(R.string.app_loading_fail);
				}
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Click positions run one ahead of list indices, so the first row arrives as position 1
		// and maps to mMsgList index 0. The read request is sent only when is_read is the string
		// "false", and navigation below goes ahead without waiting for it.
		if(mMsgList.get(position-1).getIs_read().equals("false")) {
			setMessageRead(position-1);
		}
		
		Intent intent = null;
		String type = mMsgList.get(position-1).getType();
		String value = mMsgList.get(position-1).getValue();
		String title = mMsgList.get(position-1).getTitle();
		// Type "1" opens the balance log, "3" opens order detail with value as the order number,
		// and "100" opens a web page with value as its URL. "101" and any other type leave intent
		// null, so nothing starts.
		if (type.equals("1")) {
			intent = new Intent(getApplicationContext(), BalanceLogActivity.class);
			intent.putExtra("action", BalanceLogActivity.ACTION_BALANCE);
		} else if (type.equals("3")) {
			intent = new Intent(getApplicationContext(), OrderDetailActivity.class);
			intent.putExtra("orderNo", value);
		} else if (type.equals("100")) {
			intent = new Intent(getApplicationContext(), WebActivity.class);
			intent.putExtra("domainUrl", value);
		} else if (type.equals("101")) {
		}
		
		if(intent != null) {
			startActivity(intent);
		}
	}
	
	/**
	 * Marks one message read on the server. The Message object is captured before the request, so
	 * the reply updates that object even if the list was reloaded or reordered in the meantime.
	 * is_read flips to "true" and the unread broadcast fires only on a successful reply, so a
	 * failure leaves the row unread and a later tap retries.
	 */
	private void setMessageRead(final int position) {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		paraMap.put("id", mMsgList.get(position).getId());
		final Message msg = mMsgList.get(position);
		HttpRequest httpRequest = new HttpRequest("https://api.carservice.example/user/v1_1/service.asmx/message_read", paraMap);
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			@Override
			protected void onPreGet() {
				
			}
			
			@Override
			protected void onPostGet(HttpResponse httpResponse,boolean isInCache) {
				if(httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if(jsonObject.getBoolean("success")) {
							msg.setIs_read("true");
							mAdapter.notifyDataSetChanged();
							sendBroadcast(new Intent("intent_broadcast_unmsg_minus"));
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
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNavBack:
			onBackPressed();
			break;

		// The clear button does nothing on an empty list. In the dialog the positive button only
		// closes it, while the negative button carries the clear action. It calls delMessage with
		// position -1, which clear-all mode never uses as an index.
		case R.id.tvNavFinish:
			if(mMsgList.size() > 0) {
				new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("确定要一键删除所有消息吗?你还可以侧滑单条消息进行单个删除呦!")
				.setPositiveButton("取消", null)
				.setNegativeButton("清除", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								delMessage(-1, true);
							}}).show();
			}
			break;
		}
		
	}

	/**
	 * Adapter callback for a single-row delete. Its position is used directly as an mMsgList
	 * index, without the one-row offset that onItemClick applies.
	 */
	@Override
	public void del(int position) {
		delMessage(position, false);
	}
	
	/**
	 * Deletes one message or, when isClearMsg is true, all of them in one request. For a single
	 * delete the Message is captured up front and removed by identity in the reply, so a shifted
	 * index cannot remove the wrong row.
	 */
	private void delMessage(final int position, final boolean isClearMsg) {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		final Message msg = isClearMsg ? null : mMsgList.get(position);
		//全部清除，id传0
		if(isClearMsg) {
			paraMap.put("id", "0");
		} else {
			paraMap.put("id", mMsgList.get(position).getId());
		}
		HttpRequest httpRequest = new HttpRequest("https://api.carservice.example/user/v1_1/service.asmx/message_delete", paraMap);
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			@Override
			protected void onPreGet() {
				
			}
			
			@Override
			protected void onPostGet(HttpResponse httpResponse,boolean isInCache) {
				if(httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if(jsonObject.getBoolean("success")) {
							if(isClearMsg) {
								mMsgList.clear();
								// Only clear-all resets the shared unread counter to zero; a
								// single delete relies on the broadcast below.
								LocSession.unMsgCount = 0;
							}else {
								mMsgList.remove(msg);
							}
							mAdapter.notifyDataSetChanged();
							
							// When the list becomes empty, the loading panel returns without its
							// spinner to show the no-data text, matching the empty state set by
							// loadMsgData.
							if(mMsgList.size() <= 0) {
								mLoadlingLinearLayout.setVisibility(View.VISIBLE);
								mLoadlingProgressBar.setVisibility(View.GONE);
								mLoadingTextView.setText(R.string.app_net_loading_none);
							}
							// Sent after any successful delete, single or clear-all, so listeners
							// can lower their unread count.
							sendBroadcast(new Intent("intent_broadcast_unmsg_minus"));
						}
						// The server's msg is shown for both success and refusal. If the key is
						// absent, getString throws and the failure alert appears instead, after
						// any list change above has already been applied.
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
}
