/*
 * Lists recommended goods handed over by the launching screen; the screen does no network loading
 * of its own. onCreate reads the list from the intent, then initView finds the views and
 * initVariable attaches the adapter. That order matters because initVariable uses the list view
 * that initView looks up. When the list is empty, the loading area stays visible with its spinner
 * hidden and the app_net_loading_none text shown. Pull-to-refresh is switched off.
 */
package com.zentafen.carsmile.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.adapter.AllRecommendAdapter;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.entity.Goods;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase;
import com.yobn.baselib.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public final class AllRecommendActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout mLoadlingLinearLayout;
	private ProgressBar mLoadlingProgressBar;
	private TextView mLoadingTextView;
	private int pageIndex=1;
	private List<Goods> mGoodsList = new ArrayList<Goods>();
	private AllRecommendAdapter mAdapter = null;
	private HttpCache httpCache=new HttpCache(AppConfig.context);
	private TextView tvNavBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must pass a serializable Goods list under "recommmendList" (spelled as is);
		// when it is absent, mGoodsList becomes null.
		mGoodsList =(List)getIntent().getSerializableExtra("recommmendList");
		// The layout supplies the navigation title, the loading area and the pull-to-refresh list
		// that this screen uses.
		setContentView(R.layout.activity_red_packet_log);
		initView();
		initVariable();
	}

	private void initVariable() {
		ListView mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mAdapter = new AllRecommendAdapter(this, mGoodsList);
		mListView.setAdapter(mAdapter);
		// The check size() <= 0 only matches an empty list; in that case the loading panel stays
		// on screen as an empty-state message.
		if (mGoodsList.size() <= 0) {
			mLoadlingLinearLayout.setVisibility(View.VISIBLE);
			mLoadlingProgressBar.setVisibility(View.GONE);
			mLoadingTextView.setText(R.string.app_net_loading_none);
		} else{
			mLoadlingLinearLayout.setVisibility(View.GONE);
		}
	}

	private void initView() {
		tvNavBack = (TextView)findViewById(R.id.tvNavBack);
		tvNavBack.setText("推荐");
		tvNavBack.setOnClickListener(this);	
		mLoadlingLinearLayout = (LinearLayout) findViewById(R.id.app_loading);
		mLoadlingProgressBar = (ProgressBar) findViewById(R.id.app_loading_pbar);
		mLoadingTextView = (TextView) findViewById(R.id.app_loading_tip);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Mode DISABLED turns off both pull directions, so the user cannot trigger the refresh
		// listener below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The listener only stamps the current date and time, in abbreviated form, as the
				// last-updated label; it reloads nothing.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				mPullRefreshListView.getCurrentMode();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNavBack:// 返回
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
	}
}
