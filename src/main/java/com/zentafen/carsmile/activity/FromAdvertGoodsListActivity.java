/*
 * Lists the goods tied to an advert. The "goodsIDs" extra is sent as target_value, together with
 * the stored location and a page number. initView reads the extras, binds views, sets up pull
 * refresh and item taps, and sets mListView. initVariable must follow, because it attaches the
 * adapter to mListView and requests page 1. Responses are turned into Goods by Goods.getInfoList
 * and appended to listItems, which the adapter shares. A tapped row opens GoodsDetailActivity with
 * that row's id.
 */
package com.zentafen.carsmile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.adapter.NearbyAdapter;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.entity.Goods;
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
 * 从广告跳转过来的商品列表
 */
public final class FromAdvertGoodsListActivity  extends BaseActivity implements View.OnClickListener {
	/**
	 * Rises only after a page returns at least one item, and is reset to 1 by a pull from the top.
	 */
	private int pageIndex=1;//分页索引，默认为第一页
	
	private LinearLayout mLoadlingLinearLayout;
	private ProgressBar mLoadlingProgressBar;
	private TextView mLoadingTextView;
	
	private TextView tvNavBack;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView=null;
	private NearbyAdapter adapter;
	/**
	 * Created in initVariable and handed to the adapter. Later loads change this same list.
	 */
	private LinkedList<Goods> listItems=null;
	
	private HttpCache httpCache=new HttpCache(AppConfig.context);
	
	
	private String goodsIDs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_from_advert_shop);
		
		initView();
		// initView sets goodsIDs and mListView, which initVariable and loadGoodsData then use.
		initVariable();
	}
	
	/**
	 * 初始化变量
	 */
	private void initVariable(){
		listItems=new LinkedList<Goods>();
		adapter=new NearbyAdapter(this,listItems);
		mListView.setAdapter(adapter);
		
		loadGoodsData();
	}
	
	/**
	 * 加载商品列表
	 */
	private void loadGoodsData() {
		Map<String, String> paraMap=new HashMap<String, String>();
		// Sent as received from the intent, and null if the extra was missing.
		paraMap.put("target_value", goodsIDs);
		// Coordinates come from LocSession and are turned into strings by concatenation.
		paraMap.put("longitude",LocSession.Longitude+"");
		paraMap.put("latitude", LocSession.Latitude+"");
		paraMap.put("page", pageIndex+"");
		
		HttpRequest httpRequest=new HttpRequest("http://api.service-host.example/user/v1_1/service.asmx/goods_advert", paraMap);
		httpCache.httpPost(httpRequest,new HttpCache.HttpCacheListener(){
			@Override
			protected void onPreGet() {
				// Shows the overlay only when the first page loads into an empty list.
				if(pageIndex==1 && listItems.size()<=0){
					mLoadlingLinearLayout.setVisibility(View.VISIBLE);
					mLoadlingProgressBar.setVisibility(View.VISIBLE);
					mLoadingTextView.setText(R.string.app_loading);
				}
			}
			
			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				mLoadlingProgressBar.setVisibility(View.GONE);
				if(httpResponse!=null){
					String content=httpResponse.getResponseBody();
					try {
						JSONObject jsonObject=new JSONObject(content);
						if(jsonObject.getBoolean("success")){
							JSONArray jsonArray=jsonObject.getJSONArray("result");
							// Goods.getInfoList does the per-item parsing. A JSONException thrown
							// anywhere in this block shows the load-failed tip.
							List<Goods> goodsList=Goods.getInfoList(jsonArray);
							
							// Example: page 1 returns 8 goods, so the list is replaced and
							// pageIndex becomes 2. An empty page 2 keeps pageIndex at 2 and shows
							// the app_loading_more alert.
							if(goodsList.size()>0){
								if(pageIndex==1){
									listItems.clear();
								}
								listItems.addAll(goodsList);
								adapter.notifyDataSetChanged();
								mLoadlingLinearLayout.setVisibility(View.GONE);
								pageIndex++;
							}else{
								if(pageIndex==1){
									mLoadingTextView.setText(getString(R.string.app_net_loading_none));
								}else{
									AppConfig.alert(getString(R.string.app_loading_more));
								}
							}
						}else{
							// If "success" is false, the server's "msg" replaces the loading tip
							// and the list is not changed.
							mLoadingTextView.setText(jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						mLoadingTextView.setText(R.string.app_loading_fail);
					}
					
				}else{
					mLoadingTextView.setText(R.string.app_loading_fail);
				}
				
				// Called on every outcome so the pull indicator stops.
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}
	
	
	/**
	 * 初始化
	 */
	private void initView() {
		tvNavBack=(TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setOnClickListener(this);
		
		String title=getIntent().getStringExtra("title");
		// Covers both a missing extra and an empty string.
		if(TextUtils.isEmpty(title)){
			title="商品列表";
		}
		tvNavBack.setText(title);
		
		goodsIDs=getIntent().getStringExtra("goodsIDs");
		
		mLoadlingLinearLayout=(LinearLayout) findViewById(R.id.app_loading);
		mLoadlingProgressBar=(ProgressBar) findViewById(R.id.app_loading_pbar);
		mLoadingTextView=(TextView) findViewById(R.id.app_loading_tip);
		
		mPullRefreshListView=(PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//更新时间
				String label=DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				PullToRefreshBase.Mode mode=mPullRefreshListView.getCurrentMode();
				if(mode==PullToRefreshBase.Mode.PULL_FROM_START){
					pageIndex=1;
					loadGoodsData();
				}else if(mode==PullToRefreshBase.Mode.PULL_FROM_END){
					loadGoodsData();
				}
			}
		});
		
		mListView=mPullRefreshListView.getRefreshableView();
		// The divider height is set in pixels.
		mListView.setDividerHeight(2);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
				Intent intent = new Intent(FromAdvertGoodsListActivity.this, GoodsDetailActivity.class);
				// The id comes from the adapter and is passed as a string under "goodsID".
				intent.putExtra("goodsID", id+"");
				startActivity(intent);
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
}
