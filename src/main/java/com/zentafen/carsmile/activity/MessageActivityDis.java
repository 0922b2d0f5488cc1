/*
 * Loads the signed-in user's messages with a POST carrying the session token and shows them in a
 * slide-menu list. A shared loading panel shows progress, an empty notice, a server message or a
 * failure text, depending on the outcome. Tapping a message opens MessageTypeActivity with that
 * message's value as msgType, and the title label goes back.
 */
package com.zentafen.carsmile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.adapter.MessageAdapter;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.entity.Message;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.view.pullrefresh.SlideMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivityDis extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private TextView tvNavBack;
	private SlideMenuListView mListView = null;
	// 适配器
	private MessageAdapter mAdapter = null;
	// 信息循环区数组定义
	private List<Message> mMsgList = new ArrayList<Message>();
	// 页面提示开始
	private LinearLayout mLoadlingLinearLayout;
	private ProgressBar mLoadlingProgressBar;
	private TextView mLoadingTextView;
	// 页面提示结束

	private HttpCache httpCache = new HttpCache(AppConfig.context);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("消息");
		tvNavBack.setOnClickListener(this);

		mLoadlingLinearLayout = (LinearLayout) findViewById(R.id.app_loading);
		mLoadlingProgressBar = (ProgressBar) findViewById(R.id.app_loading_pbar);
		mLoadingTextView = (TextView) findViewById(R.id.app_loading_tip);

		mListView = (SlideMenuListView) findViewById(R.id.lvNotice);
		mListView.setOnItemClickListener(this);
		// Slide menus open from the right.
		mListView.initSlideMode(SlideMenuListView.MOD_RIGHT);
		// 设置适配器
		mAdapter = new MessageAdapter(this, mMsgList);
		mListView.setAdapter(mAdapter);

		loadMsgData();
	}

	// 加载消息
	private void loadMsgData() {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		HttpRequest httpRequest = new HttpRequest(
				"https://api.app.example/user/v1_1/service.asmx/messages", paraMap);

		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {

			@Override
			protected void onPreGet() {
				// Each request makes the loading panel and spinner visible again before the
				// response comes.
				mLoadlingLinearLayout.setVisibility(View.VISIBLE);
				mLoadlingProgressBar.setVisibility(View.VISIBLE);
				mLoadingTextView.setText(R.string.app_loading);
			}

			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				// The spinner hides on every outcome; the panel stays up to show the tip text
				// unless messages arrive.
				mLoadlingProgressBar.setVisibility(View.GONE);
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();

					try {
						JSONObject jsonObject = new JSONObject(content);
						// When success is false, the server's msg text replaces the loading tip.
						if (jsonObject.getBoolean("success")) {
							// Cleared only on success, so a failed reload keeps the old messages
							// on screen.
							mMsgList.clear();
							List<Message> resultMsg = Message
									.getInfoList(jsonObject
											.getJSONArray("result"));
							for (int i = 0; i < resultMsg.size(); i++) {
								mMsgList.add(resultMsg.get(i));
							}
							mAdapter.notifyDataSetChanged();
							// An empty result keeps the panel visible with the no-data text.
							if (mMsgList.size() > 0) {
								mLoadlingLinearLayout.setVisibility(View.GONE);
							} else {
								mLoadingTextView
										.setText(R.string.app_net_loading_none);
							}
						} else {
							mLoadingTextView.setText(jsonObject
									.getString("msg"));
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is used directly as an index into mMsgList.
		String msgType = mMsgList.get(position).getValue();
		Intent intent = new Intent(MessageActivityDis.this,
				MessageTypeActivity.class);
		intent.putExtra("msgType", msgType);
		startActivity(intent);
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
}
