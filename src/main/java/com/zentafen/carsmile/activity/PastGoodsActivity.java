/*
 * Lists past group-buy goods that arrive ready-made in the intent extra "pastList". initView binds
 * the navigation label, the loading-state views and a pull-to-refresh list whose refresh is
 * disabled. initVariable then attaches a PastGoodsAdapter over the received list and turns the
 * loading area into an empty-state message when there are no goods. initVariable reads the views
 * that initView binds, so the two must run in that order.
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
import com.zentafen.carsmile.adapter.PastGoodsAdapter;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.entity.Goods;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase;
import com.yobn.baselib.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 往期团购
 */
public final class PastGoodsActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private PullToRefreshListView mPullRefreshListView;
	private int pageIndex = 1;
	/**
	 * The initial empty list is replaced in onCreate by the list from the intent, and the adapter
	 * holds that same list object.
	 */
	private List<Goods> mGoodsList = new ArrayList<Goods>();
	private PastGoodsAdapter mAdapter = null;
	private LinearLayout mLoadlingLinearLayout;
	private ProgressBar mLoadlingProgressBar;
	private TextView mLoadingTextView, tvNavBack;

	private HttpCache httpCache = new HttpCache(AppConfig.context);

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra is cast without a type check; the unchecked warning is suppressed above.
		mGoodsList = (List<Goods>) getIntent().getSerializableExtra("pastList");

		setContentView(R.layout.activity_red_packet_log);

		// 初始化界面控件
		initView();
		// 初始化变量
		initVariable();
	}

	private void initVariable() {
		// The PullToRefreshListView wraps a plain ListView, and the adapter and click listener are
		// attached to that inner ListView.
		ListView mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mAdapter = new PastGoodsAdapter(this, mGoodsList);
		mListView.setAdapter(mAdapter);
		// 加载数据状态
		if (mGoodsList.size() <= 0) {
			mLoadlingLinearLayout.setVisibility(View.VISIBLE);
			mLoadlingProgressBar.setVisibility(View.GONE);
			mLoadingTextView.setText(R.string.app_net_loading_none);
		} else {
			mLoadlingLinearLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("往期团购");
		tvNavBack.setOnClickListener(this);

		mLoadlingLinearLayout = (LinearLayout) findViewById(R.id.app_loading);// 加载数据状态
		mLoadlingProgressBar = (ProgressBar) findViewById(R.id.app_loading_pbar);
		mLoadingTextView = (TextView) findViewById(R.id.app_loading_tip);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// In DISABLED mode pull gestures do not start a refresh, so the listener below runs only
		// if refresh is triggered some other way.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);// 模式（禁用刷新）
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Formats the current time as an abbreviated date and time for the last-updated
				// label.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				mPullRefreshListView.getCurrentMode();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNavBack:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
