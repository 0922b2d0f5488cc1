/*
 * Shows a paged list of stores for the shop IDs passed in the launching intent, together with the
 * device location. initView reads the intent extras and wires up the pull-to-refresh list;
 * initVariable then builds the adapter and requests the first page. initView must run first,
 * because it assigns mListView, which initVariable uses. loadShopData posts the current pageIndex,
 * and its callback appends the returned stores to listItems, which the adapter shares, then
 * advances pageIndex. Pulling from the top resets to page 1, and pulling from the bottom requests
 * the next page.
 */
package com.zentafen.carsmile.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.adapter.ShopWithGoodsAdapter;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.entity.Store;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase;
import com.yobn.baselib.view.pullrefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：用于广告跳转至商家列表界面的页面 .
 */
public final class FromAdvertShopListActivity extends BaseActivity implements
		View.OnClickListener {
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView = null;
	private ShopWithGoodsAdapter adapter;
	private LinkedList<Store> listItems = null;

	private TextView tvNavBack;
    
    /**
     * Holds the page to request next. It starts at 1 and advances only after a page that returned
     * stores.
     */
    private int pageIndex = 1;
	private String shopIDs;

	private HttpCache httpCache = new HttpCache(AppConfig.context);

	private LinearLayout mLoadlingLinearLayout;
	private ProgressBar mLoadlingProgressBar;
	private TextView mLoadingTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_from_advert_shop);
		initView();
		initVariable();
	}

	private void initVariable() {
		listItems = new LinkedList<Store>();
		adapter = new ShopWithGoodsAdapter(this,listItems);
		mListView.setAdapter(adapter);
		// 加载列表数据
		loadShopData();
	}

	private void loadShopData() {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("target_value", shopIDs);
		// The coordinates are sent as strings made by concatenation, so they keep Java's default
		// double formatting.
		paraMap.put("longitude", LocSession.Longitude + "");
		paraMap.put("latitude", LocSession.Latitude + "");
		paraMap.put("page", pageIndex + "");

		HttpRequest httpRequest = new HttpRequest("http://api.service.example/user/v1_1/service.asmx/shops_advert",
				paraMap);

		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {

			@Override
			protected void onPreGet() {
				// The full loading panel appears only on a first load into an empty list, so a
				// pull refresh over existing items does not cover them.
				if (pageIndex == 1 && listItems.size() <= 0) {
					mLoadlingLinearLayout.setVisibility(View.VISIBLE);
					mLoadlingProgressBar.setVisibility(View.VISIBLE);
					mLoadingTextView.setText(R.string.app_loading);
				}
			}

			@Override
			protected void onPostGet(HttpResponse httpResponse,
					boolean isInCache) {
				mLoadlingProgressBar.setVisibility(View.GONE);
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("success")) {
							JSONArray resultArray = jsonObject.getJSONArray("result");
							List<Store> advertInfo = Store.getInfoList(resultArray);
							if (advertInfo.size() > 0) {
								// When page 1 returns, it replaces the whole list. For example,
								// after pages 1 and 2 have loaded, pageIndex is 3; a top pull sets
								// it to 1, this response clears and refills the list, and
								// pageIndex becomes 2.
								if (pageIndex == 1)
									listItems.clear();
								listItems.addAll(advertInfo);
								adapter.notifyDataSetChanged();
								mLoadlingLinearLayout.setVisibility(View.GONE);
								pageIndex += 1;
							} else if (pageIndex == 1) {
								mLoadingTextView.setText(getString(R.string.app_net_loading_none));
							} else {
								AppConfig.alert(getString(R.string.app_loading_more));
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
				// This runs on every path, including errors and a null response, so the pull
				// indicator always stops.
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	private void initView() {
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setOnClickListener(this);
		String title = getIntent().getStringExtra("title");
		if(TextUtils.isEmpty(title)){
			title = "商家列表";
		}
		tvNavBack.setText(title);
		// The value is sent unchanged as target_value and may be null if the extra is absent.
		shopIDs = getIntent().getStringExtra("shopIDs");
		
		mLoadlingLinearLayout = (LinearLayout) findViewById(R.id.app_loading);
		mLoadlingProgressBar = (ProgressBar) findViewById(R.id.app_loading_pbar);
		mLoadingTextView = (TextView) findViewById(R.id.app_loading_tip);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH allows pulling from either end, and onRefresh tells the two apart by the current
		// mode.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						PullToRefreshBase.Mode mode = mPullRefreshListView.getCurrentMode();
						if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
							pageIndex = 1;
							loadShopData();
						} else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
							loadShopData();
						}
					}
				});

		// This field is assigned only here and is needed by initVariable.
		mListView = mPullRefreshListView.getRefreshableView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNavBack:
			onBackPressed();
			break;
		}
	}

}
