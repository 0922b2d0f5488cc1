/*
 * Shows stores near the user's located position as a paged pull-to-refresh list, with an endlessly
 * scrolling advert gallery as the list header and four buttons that open filter panels for
 * category, area, sort order and sub-area. Nothing loads until a location-success broadcast
 * arrives. The receiver then enables the buttons, fills the shared LocSession filter lists, loads
 * the adverts and requests page 1 of stores. Each filter choice updates the query fields (mTypeId,
 * mAreaType, mAreaId, mOrder, mAreaName), resets pageIndex to 1, clears listItems and calls
 * loadData again. The panels share one container, and butC remembers which button opened it, so a
 * second tap on the same button closes the panel.
 */
package com.zentafen.carsmile.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.FromAdvertGoodsListActivity;
import com.zentafen.carsmile.activity.FromAdvertShopListActivity;
import com.zentafen.carsmile.activity.GoodsDetailActivity;
import com.zentafen.carsmile.activity.SearchActivity;
import com.zentafen.carsmile.activity.ShopDetailActivity;
import com.zentafen.carsmile.activity.ShopWithGoodsActivity;
import com.zentafen.carsmile.activity.WebActivity;
import com.zentafen.carsmile.adapter.CityAdapter;
import com.zentafen.carsmile.adapter.LocalTypeAdapter2;
import com.zentafen.carsmile.adapter.LocalTypeChdAdapter2;
import com.zentafen.carsmile.adapter.ShopWithGoodsAdapter;
import com.zentafen.carsmile.common.BaseFragment;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.entity.Filter;
import com.zentafen.carsmile.entity.Store;
import com.zentafen.carsmile.util.CacheHelper;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.util.StringUtils;
import com.yobn.baselib.view.imgautoslip.GuideGallery;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase;
import com.yobn.baselib.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近
 */
public class CActivity extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener
{
	/**
	 * Root view, inflated once and returned again on later onCreateView calls, so every widget
	 * field below stays bound to the same view tree for the fragment's life.
	 */
	private View layout = null;
	private TextView tvNavBack;
	private TextView tvNavFinish;
	private LinearLayout popLinearLayout;
	private RelativeLayout headerView;
	private LinearLayout clearLayoutView;
	private TextView clearTextView;
	private LinearLayout localTypeLinearLayout;
	private LinearLayout distanceLinearLayout;
	private LinearLayout orderLinearLayout;
	private LinearLayout filterLinearLayout;
	private Button btnC1, btnC2, btnC3, btnC4;
	/**
	 * Number of the next page to request. It starts at 1, goes up only after a non-empty page
	 * arrives, and every filter change or pull-down sets it back to 1.
	 */
	private int pageIndex = 1;
	/**
	 * Category id sent as category_id. It is set from a Filter id through Integer.valueOf, which
	 * throws NumberFormatException if the id is not numeric.
	 */
	private int mTypeId = 0;			//当前分类类型
	private String mOrder="0";			//排序类型
	private String mAreaId="0";			//距离范围ID
	private String mAreaType="1";		//距离范围类型
	private String mAreaName="";		//距离范围名称
	/**
	 * Type of the top-level area entry behind the current area choice. When it is "1" or "3", the
	 * area name sent with advert requests is replaced by LocSession.Area.
	 */
	private String mParentAreaType="";
	private HttpCache httpCache = new HttpCache(AppConfig.context);

	// Refresh
	private LinearLayout mLoadlingLinearLayout;
	private ProgressBar mLoadlingProgressBar;
	private TextView mLoadingTextView;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	/**
	 * The same list instance is handed to shopWithGoodsAdapter, so every change here must be
	 * followed by notifyDataSetChanged before the list is drawn again.
	 */
	private LinkedList<Store> listItems = new LinkedList<Store>();
	private ShopWithGoodsAdapter shopWithGoodsAdapter;
	/**
	 * Button whose filter panel is open, or null when no panel is shown. onClick compares the
	 * tapped view to it to decide whether to open or close.
	 */
	private View butC;		//c1~c4
	/**
	 * Used as btnC1's label and, when curAction is "search", as the keywords parameter of
	 * loadData.
	 */
	private String mTypeName;

	/**
	 * Picks the endpoint in loadData and loadAdvertData ("4S店专场" or "search"; anything else means
	 * the default store list). It is also part of the filters cache key.
	 */
	private String curAction="";
	/**
	 * One map per advert, with keys target_type, target_value, img_url and title. The gallery
	 * adapter and its click handler both read from it.
	 */
	private List<Map<String, String>> imgUrlList = new ArrayList<Map<String, String>>();
	private ImageAdapter imageAdapter;
	private GuideGallery images_ga;

	private Context mContext;
	private String selCity;
	private MyBroadCast mBroadCast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built only on the first call. Later calls reuse it, which also keeps the
		// broadcast receiver below registered only once.
		if (layout == null) {
			layout = inflater.inflate(R.layout.activity_shop_with_goods, container, false);

			mContext = layout.getContext();

			tvNavBack=(TextView)layout.findViewById(R.id.tvNavBack);
			// Removes the back-arrow drawable so the left nav text works only as the title.
			tvNavBack.setCompoundDrawables(null, null, null, null);
			tvNavBack.setText("附近");
			tvNavFinish=(TextView)layout.findViewById(R.id.tvNavFinish);

			Drawable drawable = getResources().getDrawable(R.drawable.ic_search);
			if(drawable!=null)
			{
				// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
				// are set to its minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tvNavFinish.setCompoundDrawables(null, null, drawable, null);
			}

			tvNavFinish.setVisibility(View.VISIBLE);
			tvNavFinish.setOnClickListener(this);

			btnC1=(Button)layout.findViewById(R.id.btnC1);
			btnC2=(Button)layout.findViewById(R.id.btnC2);
			btnC3=(Button)layout.findViewById(R.id.btnC3);
			btnC4=(Button)layout.findViewById(R.id.btnC4);
			btnC1.setOnClickListener(this);
			btnC2.setOnClickListener(this);
			btnC3.setOnClickListener(this);
			btnC4.setOnClickListener(this);

			// Restores a category label chosen before this view existed. On first creation
			// mTypeName is still null and the layout's default text stays.
			if (!StringUtils.isEmpty(mTypeName))
			{
				btnC1.setText(mTypeName);
			}

			mLoadlingLinearLayout=(LinearLayout)layout.findViewById(R.id.app_loading);
			mLoadlingProgressBar=(ProgressBar)layout.findViewById(R.id.app_loading_pbar);
			mLoadingTextView=(TextView)layout.findViewById(R.id.app_loading_tip);

			//列表的上拉刷新和下拉加载更多
			mPullRefreshListView = (PullToRefreshListView)layout.findViewById(R.id.pull_refresh_list);
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
			{
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView)
				{
					String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

					// Pull-down restarts from page 1. Pull-up keeps pageIndex, which already
					// points at the next unread page, so it appends. loadData ends either kind of
					// refresh through onRefreshComplete.
					PullToRefreshBase.Mode mode= mPullRefreshListView.getCurrentMode();
					if(mode == PullToRefreshBase.Mode.PULL_FROM_START)
					{
						pageIndex = 1;
						loadData(mTypeId+"", mAreaType, mAreaId,mOrder);
					}
					else if (mode== PullToRefreshBase.Mode.PULL_FROM_END)
					{
						loadData(mTypeId+"", mAreaType, mAreaId,mOrder);
					}
				}
			});

			mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
			{
				@Override
				public void onLastItemVisible()
				{
				}
			});

			mListView = mPullRefreshListView.getRefreshableView();

			View headLayout = LayoutInflater.from(mContext).inflate(R.layout.list_head_gallery, null);
			headerView = (RelativeLayout)headLayout.findViewById(R.id.layListHeadGallery);

			//获取屏幕分辨率(比率3:1)
			DisplayMetrics displayMetrics = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int screenWidth = displayMetrics.widthPixels;
			// Header height is one third of the screen width, for example 1080 px wide gives a 360
			// px high gallery.
			int headerHeight = screenWidth/3;
			headerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,headerHeight));

			images_ga = (GuideGallery) headerView.findViewById(R.id.gallery);
			images_ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The adapter reports Integer.MAX_VALUE items for endless scrolling, so the
					// position is folded back into the real list. With 3 adverts, position 7 maps
					// to index 1.
					int index =position % imgUrlList.size();
					Map<String, String> item =imgUrlList.get(index);
					String adverType=item.get("target_type");

					Intent intent=new Intent();
					// target_type picks the destination: 1 is a web page, 2 a single store, 3 a
					// single goods item, 5 and 6 lists of stores or goods by their ids, and 7 a
					// fixed store-list screen. Type 4 and unknown types do nothing.
					if (adverType.equals("1"))
					{
						intent.setClass(mContext, WebActivity.class);
						intent.putExtra("domainUrl", item.get("target_value"));
						intent.putExtra("action", "ad_page");
						startActivity(intent);
					}
					else if (adverType.equals("2"))
					{
						intent.setClass(mContext, ShopDetailActivity.class);
						intent.putExtra("storeID", item.get("target_value"));
						startActivity(intent);
					}
					else if(adverType.equals("3"))
					{
						intent=new Intent(mContext, GoodsDetailActivity.class);
						intent.putExtra("goodsID",item.get("target_value"));
						startActivity(intent);
					}else if(adverType.equals("4"))
					{
						//不处理
					}
					else if(adverType.equals("5"))
					{
						//广告多个商家
						intent.setClass(mContext, FromAdvertShopListActivity.class);
						intent.putExtra("title", item.get("title"));
						intent.putExtra("shopIDs",item.get("target_value"));
						startActivity(intent);
					}
					else if(adverType.equals("6"))
					{
						//广告多个商品
						intent.setClass(mContext, FromAdvertGoodsListActivity.class);
						intent.putExtra("title", item.get("title"));
						intent.putExtra("goodsIDs",item.get("target_value"));
						startActivity(intent);
					}
					else if(adverType.equals("7"))
					{
						Intent limitTimeSaleIntent = new Intent(mContext,ShopWithGoodsActivity.class);
						limitTimeSaleIntent.putExtra("typeId","83");
						limitTimeSaleIntent.putExtra("typeName", "4S店专场");
						limitTimeSaleIntent.putExtra("selCity", LocSession.AreaSelect);
						limitTimeSaleIntent.putExtra("action","4S店专场");
						startActivity(limitTimeSaleIntent);
					}
				}
			});

			// The header is added before setAdapter because older ListView versions reject
			// addHeaderView once an adapter is set.
			mListView.addHeaderView(headLayout);
			shopWithGoodsAdapter = new ShopWithGoodsAdapter(mContext, listItems);
			mListView.setAdapter(shopWithGoodsAdapter);

			popLinearLayout=(LinearLayout)layout.findViewById(R.id.lay_pop);
			localTypeLinearLayout=(LinearLayout)layout.findViewById(R.id.lay_type);
			distanceLinearLayout=(LinearLayout)layout.findViewById(R.id.lay_distance);
			orderLinearLayout=(LinearLayout)layout.findViewById(R.id.lay_order);
			filterLinearLayout=(LinearLayout)layout.findViewById(R.id.lay_filter);
			clearTextView=(TextView)layout.findViewById(R.id.clear_text);
			clearTextView.setOnClickListener(this);
			clearLayoutView=(LinearLayout)layout.findViewById(R.id.clear_lay);
			clearLayoutView.setOnClickListener(this);

			//如果没成功定位前，按钮是不可用的
			showOrHideView(false);

			IntentFilter intentFilter = new IntentFilter("intent_broadcast_location_success");
			intentFilter.addAction("intent_broadcast_location_fail");
			mBroadCast = new MyBroadCast();
			// Registered on the layout's context and unregistered in onDestroy. Because this runs
			// only when the layout is first built, each registration has exactly one matching
			// unregister.
			mContext.registerReceiver(mBroadCast, intentFilter);
		}

		// A reused view may still be attached to the container from an earlier onCreateView, and a
		// view with a parent cannot be added again, so it is detached first.
		ViewGroup parent = (ViewGroup)layout.getParent();
		if (parent != null) {
			parent.removeView(layout);
		}
		return layout;
	}

	private boolean isVisibleToUser=false;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Kept only so MyBroadCast can skip the location-failure dialog while this page is not
		// shown.
		this.isVisibleToUser=isVisibleToUser;
		Log.d("gyb", "cacitivity--"+isVisibleToUser);
	}

	private void showOrHideView(boolean isShow) {
		tvNavFinish.setEnabled(isShow);
		btnC1.setEnabled(isShow);
		btnC2.setEnabled(isShow);
		btnC3.setEnabled(isShow);
		btnC4.setEnabled(isShow);
	}

	public void startGetData() {
	}

	private boolean isFirstLoad = true;

	//加载过滤数据
	private void loadFiltersData()
	{
		if (LocSession.CAGEGORY_FILTER == null)
			LocSession.CAGEGORY_FILTER = new ArrayList<Filter>();
		else
			LocSession.CAGEGORY_FILTER.clear();

		if (LocSession.AREA_FILTER == null)
			LocSession.AREA_FILTER = new ArrayList<Filter>();
		else
			LocSession.AREA_FILTER.clear();

		if (LocSession.SORT_FILTER == null)
			LocSession.SORT_FILTER = new ArrayList<Filter>();
		else
			LocSession.SORT_FILTER.clear();

		//先从缓存查询
		String unifiedUrl="http://api.carsvc.example/user/v1_1/service.asmx/filters" + LocSession.Province +LocSession.City +curAction;
		String typeStr = CacheHelper.getUrlCache(unifiedUrl);
		if (StringUtils.isEmpty(typeStr))
		{
			//从网络加载过滤数据
			Map<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("province", LocSession.Province);
			paraMap.put("city", LocSession.City);

			HttpRequest httpRequest = new HttpRequest("http://api.carsvc.example/user/v1_1/service.asmx/filters",paraMap);
			httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener()
			{
				@Override
				protected void onPreGet() {}

				@Override
				protected void onPostGet(HttpResponse httpResponse,boolean isInCache)
				{
					if (httpResponse != null)
					{
						String content = httpResponse.getResponseBody();
						try {
							JSONObject jsonObject= new JSONObject(content);
							boolean success = jsonObject.getBoolean("success");
							if(success)
							{
								JSONObject resultObj=jsonObject.getJSONObject("result");
								JSONArray categoryArray=resultObj.getJSONArray("category");
								List<Filter> categoryList= Filter.getInfoList(categoryArray);
								LocSession.CAGEGORY_FILTER.addAll(categoryList);

								JSONArray areaArray=resultObj.getJSONArray("nearby");
								List<Filter> areaList= Filter.getInfoList(areaArray);
								LocSession.AREA_FILTER.addAll(areaList);

								JSONArray sortArray=resultObj.getJSONArray("sort");
								List<Filter> sortList= Filter.getInfoList(sortArray);
								LocSession.SORT_FILTER.addAll(sortList);

								// The body is cached only when category, area and sort are all
								// non-empty. A partial answer is used this time but fetched again
								// on the next load.
								if (categoryArray.length()>0 && areaArray.length()>0 && sortArray.length()>0)
								{
									String unifiedUrl="http://api.carsvc.example/user/v1_1/service.asmx/filters"+ LocSession.Province+ LocSession.City +curAction;
									CacheHelper.setUrlCache(unifiedUrl, content);
								}
							}
							else
							{
								// A response with success false shows the server's msg text and
								// adds nothing to the lists.
								AppConfig.alert(jsonObject.getString("msg"));
							}

						} catch (JSONException e) {
							AppConfig.alert(R.string.app_loading_fail);
						}
					}
					else {
						AppConfig.alert(R.string.app_loading_fail);
					}
				}
			});
		}
		else
		{
			//先载入缓存资料
			try {
				// Parses the same result layout as the network path. A cached body missing any of
				// the three arrays stops at that array, leaving the later lists empty, and shows
				// the load-failure alert.
				JSONObject resultObj=new JSONObject(typeStr).getJSONObject("result");
				JSONArray categoryArray=resultObj.getJSONArray("category");
				List<Filter> categoryList= Filter.getInfoList(categoryArray);
				LocSession.CAGEGORY_FILTER.addAll(categoryList);

				JSONArray areaArray=resultObj.getJSONArray("nearby");
				List<Filter> areaList= Filter.getInfoList(areaArray);
				LocSession.AREA_FILTER.addAll(areaList);

				JSONArray sortArray=resultObj.getJSONArray("sort");
				List<Filter> sortList= Filter.getInfoList(sortArray);
				LocSession.SORT_FILTER.addAll(sortList);

			} catch (JSONException e) {
				AppConfig.alert(R.string.app_loading_fail);
			}
		}
	}

	//加载广告数据
	private void loadAdvertData()
	{
		// The advert query follows the current category and the area name (mAreaName), so adverts
		// change with those filters but not with the sort order.
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("province",LocSession.Province);
		paraMap.put("city", LocSession.City);
		paraMap.put("area", mAreaName);
		paraMap.put("category_id", mTypeId+"");

		String visitAction="advert_shops";
		if (curAction.equals("4S店专场"))
		{
			visitAction="advert_fours";
		}

		String unifiedUrl="http://api.carsvc.example/user/v1_1/service.asmx/"+visitAction;
		HttpRequest httpRequest = new HttpRequest(unifiedUrl,paraMap);
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener()
		{
			@Override
			protected void onPreGet() {}

			@Override
			protected void onPostGet(HttpResponse httpResponse,boolean isInCache)
			{
				if (httpResponse != null)
				{
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject= new JSONObject(content);
						boolean success = jsonObject.getBoolean("success");
						if(success)
						{
							JSONArray resultArray=jsonObject.getJSONArray("result");
							List<Map<String, String>> resultList=new ArrayList<Map<String,String>>();
							for (int i = 0; i < resultArray.length(); i++)
							{
								// getString throws JSONException when any of the four keys is
								// missing, so one incomplete entry drops the whole batch and shows
								// the load-failure alert.
								JSONObject resultObj=resultArray.getJSONObject(i);
								Map<String, String> resultItem=new HashMap<String, String>();
								resultItem.put("target_type",resultObj.getString("target_type"));
								resultItem.put("target_value",resultObj.getString("target_value"));
								resultItem.put("img_url",resultObj.getString("img_url"));
								resultItem.put("title",resultObj.getString("title"));

								resultList.add(resultItem);
							}

							// The new entries replace the old ones in the same list instance,
							// because the gallery adapter reads imgUrlList directly.
							imgUrlList.clear();
							imgUrlList.addAll(resultList);
							if(imgUrlList.size()>0)
							{
								// The adapter is created and attached on the first non-empty
								// result. Later results only notify it, since it always reads the
								// current imgUrlList.
								if (imageAdapter == null) {
									imageAdapter = new ImageAdapter();
									images_ga.setAdapter(imageAdapter);
								} else {
									imageAdapter.notifyDataSetChanged();
								}

								// The gallery gets the real advert count, while the adapter itself
								// reports Integer.MAX_VALUE items.
								images_ga.setTotalSize(imgUrlList.size());
								images_ga.startAutoScroll();

								headerView.setVisibility(View.VISIBLE);
							}
							else
							{
								// With no adverts, auto-scroll stops and the whole header is
								// hidden.
								images_ga.stopAutoScroll();
								headerView.setVisibility(View.GONE);
							}
						}
						else
						{
							AppConfig.alert(jsonObject.getString("msg"));
						}

					} catch (JSONException e) {
						AppConfig.alert(R.string.app_loading_fail);
					}
				}
				else {
					AppConfig.alert(R.string.app_loading_fail);
				}
			}
		});
	}
	/**
	 * 装载数据
	 */
	private void loadData(String typeID, String areaType, String areaID,String orderID) {

		// Only the area, sort, coordinate and page parameters are sent every time. typeID is sent
		// only in the default mode below.
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("nearby_type", areaType);
		paraMap.put("nearby_id", areaID);
		paraMap.put("sort_id", orderID);
		paraMap.put("longitude", LocSession.Longitude+"");
		paraMap.put("latitude", LocSession.Latitude+"");
		paraMap.put("page", pageIndex + "");

		String visitAction="shops";
		// "4S店专场" switches to a separate endpoint with no category. "search" sends mTypeName as
		// keywords. Any other value sends typeID as category_id to the default store endpoint.
		if (curAction.equals("4S店专场"))
		{
			visitAction="fours";
		}
		else if(curAction.equals("search"))
		{
			paraMap.put("keywords",mTypeName);
			visitAction="search";
		}
		else
		{
			paraMap.put("category_id", typeID);
		}

		String unifiedUrl="http://api.carsvc.example/user/v1_1/service.asmx/"+visitAction;
		HttpRequest httpRequest = new HttpRequest(unifiedUrl,paraMap);
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			@Override
			protected void onPreGet()
			{
				// The full-page loading view appears only for a first page with an empty list.
				// Pull-to-refresh and paging keep the rows already shown.
				if (pageIndex == 1&& listItems.size() <= 0) {
					mLoadlingLinearLayout.setVisibility(View.VISIBLE);
					mLoadlingProgressBar.setVisibility(View.VISIBLE);
					mLoadingTextView.setText(R.string.app_loading);
				}
			}

			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				mLoadlingProgressBar.setVisibility(View.GONE);
				if (httpResponse != null)
				{
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						boolean success = jsonObject.getBoolean("success");
						if(success)
						{
							JSONArray resultArray = jsonObject.getJSONArray("result");
							List<Store> stores = Store.getInfoList(resultArray);
							if (stores.size() > 0)
							{
								// Page 1 replaces the rows and later pages append. Example: page 1
								// returns 10 stores, the list holds 10 and pageIndex becomes 2,
								// and the next pull-up asks for page 2.
								if (pageIndex == 1)
									listItems.clear();

								listItems.addAll(stores);
								shopWithGoodsAdapter.notifyDataSetChanged();
								mLoadlingLinearLayout.setVisibility(View.GONE);
								pageIndex = pageIndex + 1;
							}
							else
							{
								// An empty first page shows the no-data text in the loading area.
								// An empty later page only shows an alert and leaves pageIndex
								// unchanged.
								if (pageIndex == 1)
									mLoadingTextView.setText(R.string.app_net_loading_none);
								else
									AppConfig.alert(R.string.app_loading_more);
							}
						}
						else
						{
							AppConfig.alert(jsonObject.getString("msg"));
						}

					} catch (JSONException e) {
						mLoadingTextView.setText(R.string.app_loading_fail);
					}
				} else {
					mLoadingTextView.setText(R.string.app_loading_fail);
				}

				// Runs on every path, including failures, so the pull indicator always stops.
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.clear_lay:
			{
				closePopView();
				break;
			}
			case R.id.btnC1:
			{
				// Tapping the button whose panel is already open closes it. Otherwise the list is
				// disabled, this button's panel is built, the other three panels are hidden, and
				// butC is set.
				if (v.equals(butC))
				{
					closePopView();
				}
				else
				{
					mListView.setEnabled(false);
					showLocalTypeListView();

					popLinearLayout.setVisibility(View.VISIBLE);
					localTypeLinearLayout.setVisibility(View.VISIBLE);
					distanceLinearLayout.setVisibility(View.GONE);
					orderLinearLayout.setVisibility(View.GONE);
					filterLinearLayout.setVisibility(View.GONE);

					butC=v;
				}
				break;
			}
			case R.id.btnC2:
			{
				if (v.equals(butC))
				{
					closePopView();
				}
				else
				{
					mListView.setEnabled(false);
					showCityListView();

					popLinearLayout.setVisibility(View.VISIBLE);
					localTypeLinearLayout.setVisibility(View.GONE);
					distanceLinearLayout.setVisibility(View.VISIBLE);
					orderLinearLayout.setVisibility(View.GONE);
					filterLinearLayout.setVisibility(View.GONE);

					butC = v;
				}
				break;
			}
			case R.id.btnC3:
			{
				if (v.equals(butC))
				{
					closePopView();
				}
				else
				{
					mListView.setEnabled(false);
					showSortListView();

					popLinearLayout.setVisibility(View.VISIBLE);
					localTypeLinearLayout.setVisibility(View.GONE);
					distanceLinearLayout.setVisibility(View.GONE);
					orderLinearLayout.setVisibility(View.VISIBLE);
					filterLinearLayout.setVisibility(View.GONE);

					butC = v;
				}
				break;
			}
			case R.id.btnC4:
			{
				// The sub-area list is loaded or shown before the open/close check, so this also
				// runs when the tap only closes the panel. When nothing is cached, loadChdFilter
				// fills the list asynchronously.
				if(LocSession.CHD_AREA.size()<=0)
					loadChdFilter(selCity);
				else
					showFilterListView(LocSession.CHD_AREA);

				if (v.equals(butC))
				{
					closePopView();
				}
				else
				{
					mListView.setEnabled(false);

					popLinearLayout.setVisibility(View.VISIBLE);
					localTypeLinearLayout.setVisibility(View.GONE);
					distanceLinearLayout.setVisibility(View.GONE);
					orderLinearLayout.setVisibility(View.GONE);
					filterLinearLayout.setVisibility(View.VISIBLE);

					butC = v;
				}
				break;
			}
			case R.id.clear_text:
			{
				closePopView();
				break;
			}
			case R.id.tvNavFinish:
			{
				Intent searchIntent = new Intent(mContext,SearchActivity.class);
				startActivity(searchIntent);
				break;
			}
		}
	}

	/**
	 * Hides every panel, enables the list again and clears butC, so the next button tap opens its
	 * panel instead of closing it.
	 */
	private void closePopView()
	{
		popLinearLayout.setVisibility(View.GONE);
		localTypeLinearLayout.setVisibility(View.GONE);
		distanceLinearLayout.setVisibility(View.GONE);
		orderLinearLayout.setVisibility(View.GONE);
		filterLinearLayout.setVisibility(View.GONE);

		mListView.setEnabled(true);

		butC = null;
	}

	private void showLocalTypeListView()
	{
		// Rebuilt on every opening from the shared LocSession.CAGEGORY_FILTER. The selected flags
		// live on those shared Filter objects, so they carry over between openings.
		ListView typeListView = (ListView) layout.findViewById(R.id.type_name_list_view);
		typeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		final ArrayList<Filter> listDate = new ArrayList<Filter>();
		for (int i = 0; i < LocSession.CAGEGORY_FILTER.size(); i++)
		{
			// Marks the entry whose name matches btnC1's current label, so the active category
			// shows as chosen.
			if (LocSession.CAGEGORY_FILTER.get(i).getName().equals(btnC1.getText()))
			{
				LocSession.CAGEGORY_FILTER.get(i).setSelected(true);
			}

			listDate.add(LocSession.CAGEGORY_FILTER.get(i));
		}

		final LocalTypeAdapter2 adapter1 = new LocalTypeAdapter2(mContext, R.layout.list_localtype_item, listDate);
		typeListView.setAdapter(adapter1);
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Tapping an unselected entry first clears every selection in the list.
				boolean selected = listDate.get(i).isSelected();
				if (!selected)
				{
					for (int j = 0; j < listDate.size(); j++)
					{
						if (listDate.get(j).isSelected())
							listDate.get(j).setSelected(false);
					}
				}
				Filter filter = null;
				// An entry without children applies at once: it resets paging, stores the
				// category, reloads adverts and stores, and closes the panel. An entry with
				// children opens the child list and stays marked as selected.
				if (listDate.get(i).getChildren().size() <= 0)
				{
					filter = listDate.get(i);

					pageIndex = 1;
					listItems.clear();
					shopWithGoodsAdapter.notifyDataSetChanged();

					mTypeId=Integer.valueOf(filter.getId());
					mTypeName=filter.getName();
					// Keeps the located area as the advert area when the current area came from a
					// type "1" or "3" entry.
					if (mParentAreaType.equals("1") || mParentAreaType.equals("3"))
					{
						mAreaName = LocSession.Area;
					}
					loadAdvertData();
					loadData(mTypeId+"", mAreaType, mAreaId, mOrder);
					btnC1.setText(mTypeName);

					closePopView();
				}
				else
				{
					showLocalTypeChdListView(listDate.get(i).getChildren());
					listDate.get(i).setSelected(true);
					adapter1.notifyDataSetChanged();
				}
			}
		});
	}


	private void showLocalTypeChdListView(List<Filter> list)
	{
		// Fills the second column of the category panel. Choosing a child always applies it, in
		// the same way a leaf entry applies in the top-level list.
		ListView typeItemListView = (ListView) layout.findViewById(R.id.type_name_chd_list_view);

		final ArrayList<Filter> listDate = new ArrayList<Filter>();
		for (int i = 0; i < list.size(); i++)
		{
			listDate.add(list.get(i));
		}
		LocalTypeChdAdapter2 adapter1 = new LocalTypeChdAdapter2(mContext, R.layout.list_localtype_chd_item, listDate);
		typeItemListView.setAdapter(adapter1);

		typeItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Filter filter = listDate.get(i);

				pageIndex = 1;
				listItems.clear();
				shopWithGoodsAdapter.notifyDataSetChanged();

				mTypeId=Integer.valueOf(filter.getId());
				mTypeName=filter.getName();
				if (mParentAreaType.equals("1") || mParentAreaType.equals("3"))
				{
					mAreaName = LocSession.Area;
				}
				loadAdvertData();
				loadData(mTypeId+"", mAreaType, mAreaId+"", mOrder);
				btnC1.setText(mTypeName);
				closePopView();
			}
		});
	}

	private void showCityListView()
	{
		ListView typeListView = (ListView) layout.findViewById(R.id.distance_list_view);
		typeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		final ArrayList<Filter> listDate = new ArrayList<Filter>();
		for (int i = 0; i < LocSession.AREA_FILTER.size(); i++)
		{
			// Marks the area entry whose name matches btnC2's label.
			if (LocSession.AREA_FILTER.get(i).getName().equals(btnC2.getText()))
			{
				LocSession.AREA_FILTER.get(i).setSelected(true);
			}

			listDate.add(LocSession.AREA_FILTER.get(i));
		}

		final LocalTypeAdapter2 adapter1 = new LocalTypeAdapter2(mContext, R.layout.list_localtype_item, listDate);
		typeListView.setAdapter(adapter1);
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				boolean selected = listDate.get(i).isSelected();
				if (!selected)
				{
					for (int j = 0; j < listDate.size(); j++)
					{
						if (listDate.get(j).isSelected())
							listDate.get(j).setSelected(false);
					}
					listDate.get(i).setSelected(true);
					adapter1.notifyDataSetChanged();
				}

				Filter filter = null;
				// A leaf area sets id, type and parent type from itself. The button then shows
				// mAreaName, which for type "1" or "3" is LocSession.Area instead of the entry's
				// name.
				if (listDate.get(i).getChildren().size() <= 0)
				{
					filter = listDate.get(i);

					pageIndex = 1;
					listItems.clear();
					shopWithGoodsAdapter.notifyDataSetChanged();

					mAreaId = filter.getId();
					mAreaType =filter.getType();
					mParentAreaType =filter.getType();
					mAreaName=filter.getName();
					if (mParentAreaType.equals("1") || mParentAreaType.equals("3"))
					{
						mAreaName = LocSession.Area;
					}
					loadAdvertData();
					loadData(mTypeId+"", mAreaType, mAreaId, mOrder);
					btnC2.setText(mAreaName);

					closePopView();
				}
				else
				{
					// An area with children passes its own type and name down, so the child
					// handler can set the advert area from the parent.
					showCityChlListView(listDate.get(i).getType(), listDate.get(i).getName(), listDate.get(i).getChildren());
				}
			}
		});
	}

	private void showCityChlListView(final String parentAreaType, final String parentAreaName, final List<Filter> list)
	{
		ListView typeItemListView = (ListView) layout.findViewById(R.id.distance_chl_list_view);

		final ArrayList<Filter> listDate = new ArrayList<Filter>();
		for (int i = 0; i < list.size(); i++)
		{
			// Selection flags are set directly on the child Filter objects, so a matching child
			// stays marked the next time this list opens.
			if (list.get(i).getName().equals(btnC2.getText()))
			{
				list.get(i).setSelected(true);
			}

			listDate.add(list.get(i));
		}
		final LocalTypeChdAdapter2 adapter1 = new LocalTypeChdAdapter2(mContext, R.layout.list_localtype_chd_item, listDate);
		typeItemListView.setAdapter(adapter1);

		typeItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				boolean selected = listDate.get(i).isSelected();
				if (!selected)
				{
					for (int j = 0; j < listDate.size(); j++)
					{
						if (listDate.get(j).isSelected())
							listDate.get(j).setSelected(false);
					}
					listDate.get(i).setSelected(true);
					adapter1.notifyDataSetChanged();
				}
				Filter filter = listDate.get(i);

				pageIndex = 1;
				listItems.clear();
				shopWithGoodsAdapter.notifyDataSetChanged();

				// Id and type come from the child, while mParentAreaType and mAreaName come from
				// the parent. The button shows the child's name, but adverts are queried with the
				// parent's name, or with LocSession.Area for parent type "1" or "3".
				mAreaId = filter.getId();
				mAreaType = filter.getType();
				mParentAreaType =parentAreaType;
				mAreaName=parentAreaName;
				if (mParentAreaType.equals("1")||mParentAreaType.equals("3"))
				{
					mAreaName = LocSession.Area;
				}
				loadAdvertData();
				loadData(mTypeId+"", mAreaType, mAreaId, mOrder);
				btnC2.setText(filter.getName());
				closePopView();
			}
		});
	}

	private void showSortListView()
	{
		ListView typeListView = (ListView) layout.findViewById(R.id.order_list_view);
		typeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		final ArrayList<Filter> listDate = new ArrayList<Filter>();
		for (int i = 0; i < LocSession.SORT_FILTER.size(); i++)
		{
			if (LocSession.SORT_FILTER.get(i).getName().equals(btnC3.getText()))
			{
				LocSession.SORT_FILTER.get(i).setSelected(true);
			}

			listDate.add(LocSession.SORT_FILTER.get(i));
		}

		final LocalTypeAdapter2 adapter1 = new LocalTypeAdapter2(mContext, R.layout.list_localtype_item, listDate);
		typeListView.setAdapter(adapter1);
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				boolean selected = listDate.get(i).isSelected();
				if (!selected)
				{
					for (int j = 0; j < listDate.size(); j++)
					{
						if (listDate.get(j).isSelected())
							listDate.get(j).setSelected(false);
					}
					listDate.get(i).setSelected(true);
					adapter1.notifyDataSetChanged();
				}

				Filter filter = null;
				// Only entries with no children (null or empty) apply. A sort entry with children
				// just changes the selection highlight.
				if (listDate.get(i).getChildren() == null || listDate.get(i).getChildren().size() <= 0)
				{
					filter = listDate.get(i);

					pageIndex = 1;
					listItems.clear();
					shopWithGoodsAdapter.notifyDataSetChanged();

					// A sort change reloads only the stores, not the adverts, because
					// loadAdvertData does not use mOrder.
					mOrder=filter.getId();
					loadData(mTypeId+"",mAreaType,mAreaId,mOrder);
					btnC3.setText(filter.getName());

					closePopView();
				}
			}
		});
	}

	private void loadChdFilter(String areaName)
	{
		//先从缓存查询
		String typeStr = CacheHelper.getUrlCache("http://api.carsvc.example/user/v1_1/service.asmx/getAreas");
		if(StringUtils.isEmpty(typeStr)) {

			// 从网络加载地区
			Map<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("id","509");
			paraMap.put("uid","0");

			HttpRequest httpRequest = new HttpRequest("http://mall.shopvendor.example:81/open/goods/index?"
					,paraMap);
			// The GET address is the request's base URL followed by its encoded parameters.
			String connStr=httpRequest.getUrl()+httpRequest.getParas();
			httpCache.httpGet(connStr,
					new HttpCache.HttpCacheListener() {

						@Override
						protected void onPreGet() {
							AppConfig.alert("onpreget");
						}

						@Override
						protected void onPostGet(
								HttpResponse httpResponse, boolean isInCache) {
							if (httpResponse != null) {
								AppConfig.alert("onPostGet");
								String content = httpResponse.getResponseBody();
								ArrayList<String> cityList = new ArrayList<String>();
								try {
									JSONObject json= new JSONObject(content);
									JSONArray array = json.getJSONArray("value");
									// A fixed first entry is added before the areaID values. On
									// this network path that happens only when the array is
									// non-empty, and only then are the list and cache stored and
									// the panel filled.
									if(array.length()>0){
										cityList.add("全城");
										for(int i = 0;i<array.length();i++){
											cityList.add(array.getJSONObject(i).getString("areaID").trim());
										}
										LocSession.CHD_AREA = cityList;

										CacheHelper.setUrlCache("http://api.carsvc.example/user/v1_1/service.asmx/getAreas", content);
										showFilterListView(cityList);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
		else
		{
			try
			{
				ArrayList<String> cityList = new ArrayList<String>();
				try {
					JSONObject json= new JSONObject(typeStr);
					JSONArray array = json.getJSONArray("value");
					// On the cached path the fixed first entry is always added, even when the
					// cached array is empty.
					cityList.add("全城");
					for(int i = 0;i<array.length();i++){
						cityList.add(array.getJSONObject(i).getString("areaID").trim());
					}
					LocSession.CHD_AREA = cityList;
					showFilterListView(cityList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (JsonSyntaxException e) {
			}
		}
	}

	private void showFilterListView(final List<String> areaList)
	{
		// CityAdapter also receives btnC4, so it can read the button's state when it draws rows.
		ListView listCityView = (ListView) layout.findViewById(R.id.filter_list_view);
		ArrayAdapter<String> adapter1 = new CityAdapter(mContext, R.layout.list_localtype_chd_item, areaList,btnC4);
		listCityView.setAdapter(adapter1);
		listCityView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				// The chosen text becomes btnC4's label, and the stores reload from page 1 with
				// the current type, area and order fields.
				btnC4.setText(areaList.get(i));
				pageIndex = 1;
				listItems.clear();
				shopWithGoodsAdapter.notifyDataSetChanged();
				loadData(mTypeId+"", mAreaType, mAreaId, mOrder);
				closePopView();
			}
		});
	}

	/**
	 * Returns true when an open filter panel was closed, so the caller can treat Back as handled.
	 * It returns false when no panel was open or when the views are not built yet.
	 */
	public boolean onBackPressed() {
		boolean isExist = false;
		if (popLinearLayout != null
				&& localTypeLinearLayout != null
				&& distanceLinearLayout != null
				&& orderLinearLayout != null
				&& filterLinearLayout != null)
		{
			if (popLinearLayout.getVisibility() == View.VISIBLE
					|| localTypeLinearLayout.getVisibility() == View.VISIBLE
					|| distanceLinearLayout.getVisibility() == View.VISIBLE
					|| orderLinearLayout.getVisibility() == View.VISIBLE
					|| filterLinearLayout.getVisibility() == View.VISIBLE)
			{
				popLinearLayout.setVisibility(View.GONE);
				localTypeLinearLayout.setVisibility(View.GONE);
				distanceLinearLayout.setVisibility(View.GONE);
				orderLinearLayout.setVisibility(View.GONE);
				filterLinearLayout.setVisibility(View.GONE);
				mListView.setEnabled(true);
				butC = null;
				isExist = true;
			}
		}
		// Like closePopView, this enables the list again.
		return  isExist;
	}

	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports Integer.MAX_VALUE items whenever any advert exists, so the gallery can
			// scroll without end. The modulo in getItem maps each position back to a real advert.
			return imgUrlList.size() > 0 ? Integer.MAX_VALUE : 0;
		}

		@Override
		public Object getItem(int position) {
			return imgUrlList.get(position % imgUrlList.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled row views through the holder stored in the view's tag, so
			// findViewById runs only for newly inflated rows.
			HolderView holderView = null;
			if (convertView == null) {
				holderView = new HolderView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_autoslip, null);
				holderView.ivPic = (ImageView) convertView.findViewById(R.id.gallery_image);
				holderView.ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}

			Map<String, String> item =(Map<String, String>)getItem(position);
			// The image view is tagged with its URL, which lets the image loader check which URL a
			// recycled view currently belongs to.
			holderView.ivPic.setTag(item.get("img_url"));
			if (!TextUtils.isEmpty(item.get("img_url")) && item.get("img_url").contains("drawable://")) {
				int index = item.get("img_url").lastIndexOf("/");
				int urlId = Integer.valueOf(item.get("img_url").substring(index + 1));
				holderView.ivPic.setImageResource(urlId);
			} else {
				ImageLoaderUtil.getInstance().displayImage(item.get("img_url"), holderView.ivPic ,false);
			}
			return convertView;
		}

		class HolderView {
			private ImageView ivPic;
		}
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onCreateView. mBroadCast is null only if the view was never
		// built.
		if(mBroadCast != null)
			mContext.unregisterReceiver(mBroadCast);
		super.onDestroy();
	}

	class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null) {
				// On success the buttons are enabled and the located area becomes both the advert
				// area name and btnC2's label. mParentAreaType copies mAreaType, which starts as
				// "1", so later category changes keep using the located area for adverts.
				if(intent.getAction().equals("intent_broadcast_location_success")) {

					showOrHideView(true);

					mAreaName = LocSession.Area;
					mParentAreaType=mAreaType;
					if (!TextUtils.isEmpty(LocSession.Area)){
						btnC2.setText(LocSession.Area);
					}

					// The filter lists, the adverts and page 1 of the stores are loaded in turn.
					// The store list is cleared first, so a repeated location success does not mix
					// results from the old position with the new one.
					loadFiltersData();
					loadAdvertData();

					pageIndex = 1;
					listItems.clear();
					shopWithGoodsAdapter.notifyDataSetChanged();
					loadData(mTypeId+"", mAreaType, mAreaId, mOrder);

				} else if(intent.getAction().equals("intent_broadcast_location_fail")) {
					// The failure dialog appears only while this page is visible to the user.
					// Hidden pages ignore the failure broadcast.
					if(isVisibleToUser) {
						getLocationFailDialog();
					}
				}
			}
		}
	}

	private void getLocationFailDialog() {
		// getActivity returns null once the fragment is detached, and then no dialog is built.
		if(getActivity() != null) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			String dialogMsg = "定位失败";
			// The dialog cannot be cancelled, so the user must choose either to retry or to
			// cancel.
			alertDialog
					.setTitle("温馨提示")
					.setMessage(dialogMsg)
					.setCancelable(false)
					.setPositiveButton("再试一下", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							// Retrying sends a location-request broadcast. The result comes back
							// through the success and failure broadcasts that MyBroadCast handles.
							mContext.sendBroadcast(new Intent("intent_broadcast_location_request"));
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					});
			alertDialog.show();
		}
	}
}
