/*
 * Shows one paged history list (balance, points or smile fund) chosen by the "action" intent
 * extra, which sets the title, the request's type code and whether each entry's amount is parsed.
 * onCreate reads the action first, then initView binds the views and the pull listener, then
 * initVariable attaches the adapter and requests page 1. Each non-empty response appends its rows
 * to mLogList, which the adapter shares, and advances pageIndex. A pull from the top resets
 * pageIndex to 1, so the next non-empty response replaces the list; a pull from the bottom
 * requests the next page.
 */
package com.zentafen.carsmile.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.adapter.BalanceLogAdapter;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase;
import com.yobn.baselib.view.pullrefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户、积分、笑基金日志
 */
public final class BalanceLogActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Next page to request. It starts at 1, rises only after a page returns at least one row, and
	 * is reset to 1 by a pull from the top.
	 */
	private int pageIndex=1;
	private TextView mLoadingTextView;
	private TextView tvNavBack;
	private LinearLayout mLoadlingLinearLayout;
	private ProgressBar mLoadlingProgressBar;
	private PullToRefreshListView mPullRefreshListView;
	
	/**
	 * Shared with mAdapter and changed in place, so notifyDataSetChanged shows the edits. Each map
	 * holds remark, addTime and value, plus amount unless the action is points.
	 */
	private LinkedList<Map<String, String>> mLogList=new LinkedList<Map<String, String>>();
	private BalanceLogAdapter mAdapter=null;
	
	private HttpCache httpCache=new HttpCache(AppConfig.context);
	
	/**
	 * Accepted values of the "action" extra. Any other value leaves the title unset and sends no
	 * type parameter.
	 */
	public static int ACTION_BALANCE=1;//余额
	public static int ACTION_POINT=2;//积分
	public static int ACTION_SMILE=3;//笑基金
	private int curAction=ACTION_BALANCE;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Must be read before initView and initVariable, because both branch on curAction. A
		// missing extra falls back to balance.
		curAction=getIntent().getIntExtra("action", ACTION_BALANCE);
		
		setContentView(R.layout.activity_balance_log);
		initView();
		// initView must run first, because initVariable uses mPullRefreshListView, which initView
		// looks up.
		initVariable();
	}
	
	
	private void initVariable(){
		ListView mListView=mPullRefreshListView.getRefreshableView();
		mAdapter=new BalanceLogAdapter(this,mLogList,curAction);
		mListView.setAdapter(mAdapter);
		loadBalanceLogData();
	}
	
	/**
	 * 加载余额、积分或笑基金日志
	 */
	private void loadBalanceLogData(){
		Map<String, String> paraMap=new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		paraMap.put("page", pageIndex+"");
		// Turns the action into the server's type code. An action outside the three constants adds
		// no "type" key at all.
		if(curAction==ACTION_BALANCE){
			paraMap.put("type", "2");//余额
		}else if(curAction==ACTION_POINT){
			paraMap.put("type", "4");//积分
		}else if(curAction==ACTION_SMILE){
			paraMap.put("type", "3");//笑基金
		}
		
		HttpRequest httpRequest=new HttpRequest("https://api.service-host.example/user/v1_1/service.asmx/user_logs", paraMap);
		httpCache.httpPost(httpRequest,new HttpCache.HttpCacheListener(){
			@Override
			protected void onPreGet() {
				// The full loading overlay appears only for a first load into an empty list. Later
				// refreshes and page loads keep the current rows on screen.
				if(pageIndex==1 && mLogList.size()<=0){
					mLoadlingLinearLayout.setVisibility(View.VISIBLE);
					mLoadlingProgressBar.setVisibility(View.VISIBLE);
					mLoadingTextView.setText(R.string.app_loading);
				}
			}
			
			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				// The spinner is hidden on every outcome, leaving only the tip text for any error
				// shown below.
				mLoadlingProgressBar.setVisibility(View.GONE);
				if(httpResponse!=null){
					String content=httpResponse.getResponseBody();
					try {
						JSONObject jsonObject=new JSONObject(content);
						// If "success" is false, the server's "msg" is shown in the loading tip
						// and the list is left untouched.
						if(jsonObject.getBoolean("success")){
							LinkedList<Map<String, String>> msgs=new LinkedList<Map<String, String>>();
							JSONArray resultArray=jsonObject.getJSONArray("result");
							for(int i=0;i<resultArray.length();i++){
								JSONObject jsonItem=resultArray.getJSONObject(i);
								Map<String, String> map=new HashMap<String, String>();
								
								map.put("remark", jsonItem.getString("remark"));
								map.put("addTime", jsonItem.getString("add_time"));
								map.put("value", jsonItem.getString("value"));
								// Points entries skip amount. For the other actions, an item
								// without "amount" throws JSONException, and the whole page is
								// dropped with the load-failed tip.
								if(curAction!=ACTION_POINT){
									map.put("amount", jsonItem.getString("amount"));
								}
								msgs.add(map);
							}
							
							// Example: page 1 returns 10 rows, so the list is cleared, 10 rows are
							// added and pageIndex becomes 2. A pull up that returns 0 rows keeps
							// pageIndex at 2 and shows the app_loading_more alert.
							if(msgs.size()>0){
								if(pageIndex==1){
									// Clearing only after data arrives means a top refresh that
									// returns nothing keeps the old rows visible.
									mLogList.clear();
								}
								mLogList.addAll(msgs);
								mAdapter.notifyDataSetChanged();
								mLoadlingLinearLayout.setVisibility(View.GONE);
								pageIndex++;
							}else{
								if(pageIndex==1){
									mLoadingTextView.setText(R.string.app_net_loading_none);
								}else{
									AppConfig.alert(getString(R.string.app_loading_more));
								}
							}
						}else{
							mLoadingTextView.setText(jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						mLoadingTextView.setText(R.string.app_loading_fail);
					}
					
				}else{
					mLoadingTextView.setText(R.string.app_loading_fail);
				}
				
				// Runs on every path, so the pull header or footer always stops spinning.
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}
	
	
	private void initView() {
		findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		
		
		if(curAction==ACTION_BALANCE){
			tvNavBack.setText("账户余额记录");
		}else if(curAction==ACTION_POINT){
			tvNavBack.setText("积分记录");
		}else if(curAction==ACTION_SMILE){
			tvNavBack.setText("笑基金记录");
		}
		
		tvNavBack.setOnClickListener(this);
		tvNavBack.setTextColor(getResources().getColor(R.color.titleFont4White));
		Drawable drawable=getResources().getDrawable(R.drawable.iv_back_black);
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			tvNavBack.setCompoundDrawables(drawable, null, null,null);
		}
		findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);
		
		
		mLoadlingLinearLayout=(LinearLayout) findViewById(R.id.app_loading);
		mLoadlingProgressBar=(ProgressBar) findViewById(R.id.app_loading_pbar);
		mLoadingTextView=(TextView) findViewById(R.id.app_loading_tip);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH allows pulling at the top to refresh and at the bottom to load more.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//更新时间
				String label=DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// PULL_FROM_END reuses pageIndex unchanged, because it already points at the first
				// page not yet loaded.
				PullToRefreshBase.Mode mode=mPullRefreshListView.getCurrentMode();
				if(mode==PullToRefreshBase.Mode.PULL_FROM_START){
					pageIndex=1;
					loadBalanceLogData();
				}else if(mode==PullToRefreshBase.Mode.PULL_FROM_END){
					loadBalanceLogData();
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
	
}
