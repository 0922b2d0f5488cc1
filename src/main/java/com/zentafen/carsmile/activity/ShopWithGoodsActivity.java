/*
 * Shows a pull-to-refresh list of stores fetched page by page from a web service. Above the list
 * sits an endlessly scrolling advert gallery, and four buttons open drop-down panels for category,
 * area, sort order and a sub-area list. onCreate reads the intent extras, builds the views, then
 * calls loadFiltersData, loadAdvertData and loadData in that order. Each later filter choice
 * writes the shared fields mTypeId, mAreaType, mAreaId, mOrder or mAreaName, resets pageIndex to
 * 1, clears listItems and calls loadData again; category and area choices also call
 * loadAdvertData. Filter options live in static LocSession lists that loadFiltersData refills, and
 * curAction picks which service actions the list and adverts use.
 */
package com.zentafen.carsmile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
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
import com.zentafen.carsmile.adapter.CityAdapter;
import com.zentafen.carsmile.adapter.LocalTypeAdapter2;
import com.zentafen.carsmile.adapter.LocalTypeChdAdapter2;
import com.zentafen.carsmile.adapter.ShopWithGoodsAdapter;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.entity.Filter;
import com.zentafen.carsmile.entity.Store;
import com.zentafen.carsmile.util.CacheHelper;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.util.DensityUtil;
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
 * 周边商家、周边商品列表界面
 * 
 */
public class ShopWithGoodsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Holds this activity as the context for view inflation, intents and dip-to-pixel conversion,
	 * including inside the anonymous listeners below.
	 */
	private Context mContext;// 当前界面上下文变量
	private RelativeLayout headerView;
	private GuideGallery images_ga;
	/**
	 * Created on the first non-empty advert response and reused afterwards, so later responses
	 * only notify it of the changed imgUrlList.
	 */
	private ImageAdapter imageAdapter;
	/** 列表页码 */
	private int pageIndex = 1;
	/** 分类ID */
	private String mTypeId = "0";
	/** 排序ID */
	private String mOrder = "0";
	/** 区域ID */
	private String mAreaId = "0";
	/** 区域类型 */
	private String mAreaType = "1";
	/**
	 * Sent as the area parameter of the advert request. It starts as LocSession.AreaSelect and is
	 * reset to it whenever the parent area type is "1" or "3"; otherwise it takes the chosen area
	 * filter's name.
	 */
	private String mAreaName = "";
	/**
	 * Type of the top-level area entry last chosen. onCreate copies mAreaType's default "1" into
	 * it, so category changes keep sending LocSession.AreaSelect as the advert area until an area
	 * is picked.
	 */
	private String mParentAreaType = "";
	/** 加载数据缓存类 */
	private HttpCache httpCache = new HttpCache(AppConfig.context);
	/** 加载中或空时显示的布局控件 */
	private LinearLayout mLoadlingLinearLayout;
	/**
	 * Works with mLoadlingLinearLayout and mLoadingTextView. The progress bar shows only while a
	 * first page loads into an empty list, and the text view stays to show the empty or failure
	 * message.
	 */
	private ProgressBar mLoadlingProgressBar;
	private TextView mLoadingTextView; // 加载中或提示文字
	/**
	 * Inner ListView of mPullRefreshListView. It is disabled while any filter panel is open and
	 * re-enabled by closePopView.
	 */
	private ListView mListView = null;
	/** 列表数据集合 */
	private LinkedList<Store> listItems = null;
	/** 自定义列表适配器 */
	private ShopWithGoodsAdapter adapter;
	// 下拉刷新ListView
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * tvNavBack's text is the page title, and in search mode it also supplies the keywords that
	 * loadData sends.
	 */
	private TextView tvNavBack, tvNavFinish;
	/**
	 * btnC1 opens the category panel, btnC2 the area panel, btnC3 the sort panel and btnC4 the
	 * sub-area list. Their texts are also compared with filter names to mark the current choice
	 * when a panel opens.
	 */
	private Button btnC1, btnC2, btnC3, btnC4;// 用于控制的四个按钮
	/**
	 * The button whose panel is currently open, or null. Tapping that same button again closes the
	 * panel instead of reopening it.
	 */
	private View butC;
	/**
	 * popLinearLayout is the container. onClick makes exactly one of the other four visible inside
	 * it.
	 */
	private LinearLayout popLinearLayout, localTypeLinearLayout,
			distanceLinearLayout, orderLinearLayout, filterLinearLayout;// 筛选面板布局
	/**
	 * Both empty-area views close the open panel when tapped.
	 */
	private TextView clearTextView; // 空白区域
	private LinearLayout clearLayoutView;
	/**
	 * Category name taken from the intent. It is later replaced by the chosen category's name and
	 * shown on btnC1.
	 */
	private String mTypeName;
	/**
	 * City name taken from the intent. It is shown on btnC2 and passed to loadChdFilter.
	 */
	private String selCity;
	/**
	 * Defaults to empty. "4S店专场" and "search" switch the service actions and hide btnC1; any other
	 * value uses the category shop list.
	 */
	private String curAction = ""; // 当前会话操作
	/**
	 * Advert entries, each a map with target_type, target_value, img_url and title. The list is
	 * replaced on each successful advert response, and the gallery reads it modulo its size.
	 */
	private List<Map<String, String>> imgUrlList = new ArrayList<Map<String, String>>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_with_goods);
		mContext = this;
		// 获取传来的参数
		mTypeId = getIntent().getStringExtra("typeId");
		// A missing or empty typeId falls back to "0", the same default the field had.
		if (TextUtils.isEmpty(mTypeId)) {
			mTypeId = "0";
		}
		mTypeName = getIntent().getStringExtra("typeName");
		selCity = getIntent().getStringExtra("selCity");
		// Keeps the empty default when no action extra is given, so the equals checks below run on
		// a string rather than on null.
		if (getIntent().hasExtra("action")) {
			curAction = getIntent().getStringExtra("action");
		}
		findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText(mTypeName);
		tvNavBack.setOnClickListener(this);
		tvNavBack.setTextColor(getResources().getColor(
				R.color.titleFont4White));
		Drawable bdLeft = getResources().getDrawable(R.drawable.iv_back_black);
		if (bdLeft != null) {
			// setCompoundDrawables draws using the drawable's bounds, so they are set here
			// explicitly, with the back arrow at its minimum size.
			bdLeft.setBounds(0, 0, bdLeft.getMinimumWidth(),
					bdLeft.getMinimumHeight());
			tvNavBack.setCompoundDrawables(bdLeft, null, null, null);
		}
		tvNavFinish = (TextView) findViewById(R.id.tvNavFinish);
		Drawable bdRight = getResources().getDrawable(R.drawable.iconfont_search);
		if (bdRight != null) {
			// The search icon is sized to a 24dp square, converted to pixels for this screen's
			// density.
			bdRight.setBounds(
					0,
					0,
					DensityUtil.dip2px(mContext,
							24), DensityUtil.dip2px(mContext, 24));
			tvNavFinish.setCompoundDrawables(null, null, bdRight, null);
		}
		tvNavFinish.setVisibility(View.VISIBLE);
		tvNavFinish.setOnClickListener(this);
		findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);
		btnC1 = (Button) findViewById(R.id.btnC1);
		// Category filtering is hidden for the 4S special and for search, because loadData sends
		// no category_id in those modes.
		if (curAction.equals("4S店专场") || curAction.equals("search")) {
			btnC1.setVisibility(View.GONE);
		}
		btnC2 = (Button) findViewById(R.id.btnC2);
		// Without a selCity extra, btnC2 keeps the text from its layout.
		if (!TextUtils.isEmpty(selCity)) {
			btnC2.setText(selCity);
		}
		btnC3 = (Button) findViewById(R.id.btnC3);
		btnC4 = (Button) findViewById(R.id.btnC4);
		btnC1.setOnClickListener(this);
		btnC2.setOnClickListener(this);
		btnC3.setOnClickListener(this);
		btnC4.setOnClickListener(this);
		if (!StringUtils.isEmpty(mTypeName)) {
			btnC1.setText(mTypeName);
		}
		// 加载中或提示布局
		mLoadlingLinearLayout = (LinearLayout) findViewById(R.id.app_loading);
		mLoadlingProgressBar = (ProgressBar) findViewById(R.id.app_loading_pbar);
		mLoadingTextView = (TextView) findViewById(R.id.app_loading_tip);
		// 设置下拉列表
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);// 设置为双向刷新，即支持下拉和上拉
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Shows the current date and time, abbreviated, as the last-updated stamp
						// on the refresh header.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pulling from the top restarts at page 1, so the next success replaces
						// the list. Pulling from the bottom keeps pageIndex, which loadData
						// already advanced after the last non-empty page, so the next page is
						// appended.
						PullToRefreshBase.Mode mode = mPullRefreshListView.getCurrentMode();
						if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
							pageIndex = 1;
							loadData(mTypeId + "",
									mAreaType, mAreaId, mOrder);
						} else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
							loadData(mTypeId + "",
									mAreaType, mAreaId, mOrder);
						}
					}
				});
		// Add an end-of-list listener
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
					}
				});
		// The header and the adapter go on the inner ListView, not on the pull-to-refresh wrapper.
		mListView = mPullRefreshListView.getRefreshableView();
		// 设置商品图片滚动图片框
		View headerLayout = LayoutInflater.from(mContext).inflate(
				R.layout.list_head_gallery, null);
		headerView = (RelativeLayout) headerLayout
				.findViewById(R.id.layListHeadGallery);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(
				displayMetrics);
		int mScreenWidth = displayMetrics.widthPixels;
		// The gallery height is one third of the screen width; for example, a screen 1080 px wide
		// gives a header 360 px tall.
		int headerHeight = mScreenWidth / 3;
		headerView.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		images_ga = ((GuideGallery) headerView.findViewById(R.id.gallery));
		images_ga
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The gallery adapter reports Integer.MAX_VALUE items, so positions are
						// folded back into imgUrlList. With 3 adverts, position 7 maps to entry 1.
						int index = position % imgUrlList.size();
						Map<String, String> advertItem = imgUrlList.get(index);
						// target_type decides which screen opens, and target_value is passed as
						// the extra that screen reads: a URL, a store ID, a goods ID or a list of
						// IDs.
						String adverType = advertItem.get("target_type");
						Intent intent = new Intent();
						if (adverType.equals("1")) {
							intent.setClass(mContext, WebActivity.class);
							intent.putExtra("domainUrl",
									advertItem.get("target_value")
			                                );
							intent.putExtra("action", "ad_page");
							startActivity(intent);
						} else if (adverType.equals("2")) {//店铺
							intent.setClass(mContext, ShopDetailActivity.class);
							intent.putExtra("storeID",
									advertItem.get("target_value"));
							startActivity(intent);
						} else if (adverType.equals("3")) {//商品
							intent = new Intent(mContext, GoodsDetailActivity.class);
							intent.putExtra("goodsID",
									advertItem.get("target_value"));
							startActivity(intent);
						} else if (adverType.equals("4")) {//优惠券

						} else if (adverType.equals("5")) {//店铺列表
							// List targets also pass the advert's title under the "title" extra.
							intent.setClass(mContext,
									FromAdvertShopListActivity.class);
							intent.putExtra("title", advertItem.get("title"));
							intent.putExtra("shopIDs",
									advertItem.get("target_value"));
							startActivity(intent);
						} else if (adverType.equals("6")) {//商品列表
							intent.setClass(mContext,
									FromAdvertGoodsListActivity.class);
							intent.putExtra("title", advertItem.get("title"));
							intent.putExtra("goodsIDs",
									advertItem.get("target_value"));
							startActivity(intent);
						} else if (adverType.equals("7")) { //4S店专场
                            // Opens a new instance of this same activity in 4S-special mode. It
                            // passes a fixed category id, the session's selected area as selCity
                            // and the action "4S店专场", which switches both the list and advert
                            // endpoints.
                            Intent limitTimeSaleIntent = new Intent(mContext,
                                    ShopWithGoodsActivity.class);
                            limitTimeSaleIntent.putExtra("typeId", "83");
                            limitTimeSaleIntent.putExtra("typeName", "4S店专场");
                            limitTimeSaleIntent.putExtra("selCity",
                                    LocSession.AreaSelect);
                            limitTimeSaleIntent.putExtra("action", "4S店专场");
                            startActivity(limitTimeSaleIntent);
						}
					}
				});
		// The header is added before setAdapter because ListView on older platform versions
		// rejects addHeaderView once an adapter is set.
		mListView.addHeaderView(headerLayout);
		// The adapter holds this same LinkedList instance. loadData and the filter handlers change
		// listItems in place and then only call notifyDataSetChanged.
		listItems = new LinkedList<Store>();
		adapter = new ShopWithGoodsAdapter(mContext, listItems);
		mListView.setAdapter(adapter);
		// 获取筛选布局
		popLinearLayout = (LinearLayout) findViewById(R.id.lay_pop);
		localTypeLinearLayout = (LinearLayout) findViewById(R.id.lay_type);
		distanceLinearLayout = (LinearLayout) findViewById(R.id.lay_distance);
		orderLinearLayout = (LinearLayout) findViewById(R.id.lay_order);
		filterLinearLayout = (LinearLayout) findViewById(R.id.lay_filter);
		clearTextView = (TextView) findViewById(R.id.clear_text);
		clearTextView.setOnClickListener(this);
		clearLayoutView = (LinearLayout) findViewById(R.id.clear_lay);
		clearLayoutView.setOnClickListener(this);
		// 加载筛选条件
		loadFiltersData();
		// The first advert request uses the session's selected area name. mParentAreaType starts
		// equal to mAreaType ("1") for the checks in the filter handlers.
		mAreaName = LocSession.AreaSelect;
		mParentAreaType = mAreaType;
		// 加载广告信息
		loadAdvertData();
		// 加载数据
		loadData(mTypeId + "", mAreaType, mAreaId, mOrder);
	}

	// 加载广告滚动图文信息
	private void loadAdvertData() {
		// The advert query uses the session province and city plus the current mAreaName and
		// mTypeId. It is therefore re-run after category and area changes, but not after sort
		// changes.
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("province", LocSession.Province);
		paraMap.put("city", LocSession.City);
		paraMap.put("area", mAreaName);
		paraMap.put("category_id", mTypeId);
		String visitAction = "advert_shops";
		// The 4S special has its own advert action; every other mode uses advert_shops.
		if (curAction.equals("4S店专场")) {
			visitAction = "advert_fours";
		}
		HttpRequest httpRequest = new HttpRequest(
				"http://api.shop-service.example/user/v1_1/service.asmx/" + visitAction, paraMap);
		// The result arrives in onPostGet. isInCache is not consulted, so cached and fresh
		// responses are handled alike.
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			@Override
			protected void onPreGet() {

			}

			@Override
			protected void onPostGet(HttpResponse httpResponse,
					boolean isInCache) {
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						// A false success flag shows the server's msg. A JSON failure, including a
						// missing field in any entry, shows the generic load-failure text and
						// leaves the previous adverts in place.
						if (jsonObject.getBoolean("success")) {
							JSONArray resultArray = jsonObject
									.getJSONArray("result");
							List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
							for (int i = 0; i < resultArray.length(); i++) {
								JSONObject resultObj = resultArray
										.getJSONObject(i);
								Map<String, String> resultItem = new HashMap<String, String>();
								resultItem.put("target_type",
										resultObj.getString("target_type"));
								resultItem.put("target_value",
										resultObj.getString("target_value"));
								resultItem.put("img_url",
										resultObj.getString("img_url"));
								resultItem.put("title",
										resultObj.getString("title"));
								resultList.add(resultItem);
							}
							// Entries are parsed into resultList first and copied in only after
							// every entry has parsed, so a bad entry never leaves imgUrlList
							// half-filled.
							imgUrlList.clear();
							imgUrlList.addAll(resultList);
							// An empty result stops scrolling and hides the whole header.
							// Otherwise the adapter is reused or created, the gallery is given the
							// real entry count, and scrolling restarts with the header shown.
							if (imgUrlList.size() <= 0) {
								images_ga.stopAutoScroll();
								headerView.setVisibility(View.GONE);
							} else {
								if (imageAdapter == null) {
									imageAdapter = new ImageAdapter();
									images_ga.setAdapter(imageAdapter);
								} else {
									imageAdapter.notifyDataSetChanged();
								}
								images_ga.setTotalSize(imgUrlList.size());
								images_ga.startAutoScroll();
								headerView.setVisibility(View.VISIBLE);
							}
						} else {
							AppConfig.alert(jsonObject.getString("msg"));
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

	// 加载筛选条件
	private void loadFiltersData() {
		// 初始化筛选类别
		if (LocSession.CAGEGORY_FILTER == null) {
			// The three static filter lists are created once and cleared on each call, so both
			// branches below add into empty lists that the panels read through LocSession.
			LocSession.CAGEGORY_FILTER = new ArrayList<Filter>();
		} else {
			LocSession.CAGEGORY_FILTER.clear();
		}
		if (LocSession.AREA_FILTER == null) {
			LocSession.AREA_FILTER = new ArrayList<Filter>();
		} else {
			LocSession.AREA_FILTER.clear();
		}
		if (LocSession.SORT_FILTER == null) {
			LocSession.SORT_FILTER = new ArrayList<Filter>();
		} else {
			LocSession.SORT_FILTER.clear();
		}
		// The cache key is the filters URL followed by the province, city and curAction, so each
		// location and mode keeps its own copy. An empty value means the filters are fetched from
		// the network.
		String typeStr = CacheHelper.getUrlCache("http://api.shop-service.example/user/v1_1/service.asmx/filters"
				+ LocSession.Province + LocSession.City + curAction);
		if (StringUtils.isEmpty(typeStr)) {
			Map<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("province", LocSession.Province);
			paraMap.put("city", LocSession.City);
			HttpRequest httpRequest = new HttpRequest(
					"http://api.shop-service.example/user/v1_1/service.asmx/filters", paraMap);
			// The fetch fills the lists asynchronously, so a panel opened before the response
			// arrives finds them empty.
			httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
				@Override
				protected void onPreGet() {

				}

				@Override
				protected void onPostGet(HttpResponse httpResponse,
						boolean isInCache) {
					if (httpResponse != null) {
						String content = httpResponse.getResponseBody();
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.getBoolean("success")) {
								JSONObject resultObj = jsonObject
										.getJSONObject("result");
								JSONArray categoryArray = resultObj
										.getJSONArray("category");
								List<Filter> categoryList = Filter
										.getInfoList(categoryArray);
								LocSession.CAGEGORY_FILTER.addAll(categoryList);
								JSONArray areaArray = resultObj
										.getJSONArray("nearby");
								List<Filter> areaList = Filter
										.getInfoList(areaArray);
								LocSession.AREA_FILTER.addAll(areaList);
								JSONArray sortArray = resultObj
										.getJSONArray("sort");
								List<Filter> sortList = Filter
										.getInfoList(sortArray);
								LocSession.SORT_FILTER.addAll(sortList);
								// The raw response is cached only when the category, nearby and
								// sort arrays are all non-empty, so a partial answer is fetched
								// again next time.
								if (categoryArray.length() > 0
										&& areaArray.length() > 0
										&& sortArray.length() > 0) {
									CacheHelper.setUrlCache("http://api.shop-service.example/user/v1_1/service.asmx/filters"
											+ LocSession.Province
											+ LocSession.City + curAction,
											content);

								}
							} else {
								AppConfig.alert(jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							AppConfig.alert(R.string.app_loading_fail);
						}
					} else {
						AppConfig.alert(R.string.app_loading_fail);
					}
				}
			});
		} else {
			// Cached text is parsed for the same three arrays without rechecking the success flag,
			// because only successful responses are stored.
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(typeStr);
				JSONObject resultObj = jsonObject.getJSONObject("result");
				JSONArray categoryArray = resultObj.getJSONArray("category");
				List<Filter> categoryList = Filter.getInfoList(categoryArray);
				LocSession.CAGEGORY_FILTER.addAll(categoryList);
				JSONArray areaArray = resultObj.getJSONArray("nearby");
				List<Filter> areaList = Filter.getInfoList(areaArray);
				LocSession.AREA_FILTER.addAll(areaList);
				JSONArray sortArray = resultObj.getJSONArray("sort");
				List<Filter> sortList = Filter.getInfoList(sortArray);
				LocSession.SORT_FILTER.addAll(sortList);
			} catch (JSONException e) {
				AppConfig.alert(R.string.app_loading_fail);
			}
		}
	}

	/**
	 * 加载列表数据
	 */
	private void loadData(String typeID, String areaType, String areaID,
			String orderID) {
		// The location is sent as the session's longitude and latitude converted to text, and page
		// is the current pageIndex.
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("nearby_type", areaType);
		paraMap.put("nearby_id", areaID);
		paraMap.put("sort_id", orderID);
		paraMap.put("longitude", LocSession.Longitude + "");
		paraMap.put("latitude", LocSession.Latitude + "");
		paraMap.put("page", pageIndex + "");
		String visitAction = "shops";
		// 4S mode posts to fours without a category. Search posts the title text as keywords. The
		// default mode posts category_id to shops.
		if (curAction.equals("4S店专场")) {
			visitAction = "fours";
		} else if (curAction.equals("search")) {
			paraMap.put("keywords", tvNavBack.getText().toString());
			visitAction = "search";
		} else {
			paraMap.put("category_id", typeID);
		}
		HttpRequest httpRequest = new HttpRequest(
				"http://api.shop-service.example/user/v1_1/service.asmx/" + visitAction, paraMap);
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			@Override
			protected void onPreGet() {
				// The loading view appears only for a first page into an empty list, so pulling on
				// a filled list keeps the rows visible.
				if (pageIndex == 1 && listItems.size() <= 0) {
					mLoadlingLinearLayout.setVisibility(View.VISIBLE);
					mLoadlingProgressBar.setVisibility(View.VISIBLE);
					mLoadingTextView.setText(R.string.app_loading);
				}
			}

			@Override
			protected void onPostGet(HttpResponse httpResponse,
					boolean isInCache) {
				// The progress bar is hidden on every outcome. The text view stays to carry the
				// empty or failure message.
				mLoadlingProgressBar.setVisibility(View.GONE);
				String msg;
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("success")) { // 表示加载数据成功
							JSONArray resultArray = jsonObject
									.getJSONArray("result");
							List<Store> stores = Store
									.getInfoList(resultArray);
							// A non-empty page replaces the list when it is page 1 and appends
							// otherwise, then advances pageIndex. For example, after pages 1 and 2
							// load, pageIndex is 3 for the next pull-up.
							if (stores.size() > 0) {
								if (pageIndex == 1) {
									listItems.clear();
								}
								listItems.addAll(stores);
								adapter.notifyDataSetChanged();
								mLoadlingLinearLayout.setVisibility(View.GONE);
								pageIndex++;// 有效刷新，则页码累计
							} else {
								// An empty page 1 shows the no-data text. An empty later page only
								// alerts and leaves pageIndex unchanged, so the next pull-up asks
								// for the same page again.
								if (pageIndex == 1) { // 表示首页
									mLoadingTextView
											.setText(getString(R.string.app_net_loading_none));// 没有数据
								} else {
									msg = getString(R.string.app_loading_more);// 加载更多，没有更多数据
									AppConfig.alert(msg);
								}
							}
						} else {
							mLoadingTextView
									.setText(getString(R.string.app_loading_fail));
						}
					} catch (JSONException e) {
						mLoadingTextView
								.setText(getString(R.string.app_loading_fail));
					}
				} else {
					mLoadingTextView
							.setText(getString(R.string.app_loading_fail));// 加载失败
				}
				// Runs on every outcome, so the refresh header or footer always resets.
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
	}

	@Override
	public void onClick(View view) {
		// Each filter button toggles its panel. A tap on the button held in butC closes the panel.
		// Any other tap fills that button's list, shows its sub-panel alone inside popLinearLayout
		// and records the button in butC.
		switch (view.getId()) {
		// 顶部返回按钮
		case R.id.tvNavBack:
			onBackPressed();
			break;
		// 点击类别按钮
		case R.id.btnC1:
			if (view.equals(butC)) {
				closePopView();
			} else {
				// The list stays disabled while a panel is open; closePopView re-enables it.
				mListView.setEnabled(false);
				showLocalTypeListView();
				popLinearLayout.setVisibility(View.VISIBLE);
				localTypeLinearLayout.setVisibility(View.VISIBLE);
				distanceLinearLayout.setVisibility(View.GONE);
				orderLinearLayout.setVisibility(View.GONE);
				filterLinearLayout.setVisibility(View.GONE);
				butC = view;
			}
			break;
		case R.id.btnC2:
			// 如果是点击当前按钮
			if (view.equals(butC)) {
				closePopView();
			} else {
				mListView.setEnabled(false);
				showCityListView();
				popLinearLayout.setVisibility(View.VISIBLE);
				localTypeLinearLayout.setVisibility(View.GONE);
				distanceLinearLayout.setVisibility(View.VISIBLE);
				orderLinearLayout.setVisibility(View.GONE);
				filterLinearLayout.setVisibility(View.GONE);
				butC = view;
			}
			break;
		case R.id.btnC3:
			// 如果是点击当前按钮
			if (view.equals(butC)) {
				closePopView();
			} else {
				mListView.setEnabled(false);
				showSortListView();
				popLinearLayout.setVisibility(View.VISIBLE);
				localTypeLinearLayout.setVisibility(View.GONE);
				distanceLinearLayout.setVisibility(View.GONE);
				orderLinearLayout.setVisibility(View.VISIBLE);
				filterLinearLayout.setVisibility(View.GONE);
				butC = view;
			}
			break;
		case R.id.btnC4:
			// btnC4 fills its options before the toggle check, using the sub-area list already in
			// LocSession or loading it through loadChdFilter. This happens even when the tap goes
			// on to close the panel.
			if (LocSession.CHD_AREA.size() <= 0) {
				loadChdFilter(selCity);
			} else {
				showFilterListView(LocSession.CHD_AREA);
			}
			// 如果是点击当前按钮
			if (view.equals(butC)) {
				closePopView();
			} else {
				mListView.setEnabled(false);
				popLinearLayout.setVisibility(View.VISIBLE);
				localTypeLinearLayout.setVisibility(View.GONE);
				distanceLinearLayout.setVisibility(View.GONE);
				orderLinearLayout.setVisibility(View.GONE);
				filterLinearLayout.setVisibility(View.VISIBLE);
				butC = view;
			}
			break;
		// 点击空白区，关闭筛选面板
		case R.id.clear_text:
		case R.id.clear_lay:
			closePopView();
			break;
		case R.id.tvNavFinish:
			// In search mode the search icon returns to the previous screen; otherwise it opens
			// SearchActivity.
			if (curAction.equals("search")) {
				onBackPressed();
			} else {
				Intent searchIntent = new Intent(mContext, SearchActivity.class);
				startActivity(searchIntent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the container and all four sub-panels, re-enables the list and clears butC, so the
	 * next button tap opens a panel rather than closing one.
	 */
	private void closePopView() {
		popLinearLayout.setVisibility(View.GONE);
		localTypeLinearLayout.setVisibility(View.GONE);
		distanceLinearLayout.setVisibility(View.GONE);
		orderLinearLayout.setVisibility(View.GONE);
		filterLinearLayout.setVisibility(View.GONE);
		mListView.setEnabled(true);
		butC = null;
	}

	private void showLocalTypeListView() {// 加载全部类别
		// Builds the category panel from LocSession.CAGEGORY_FILTER and flags any entry whose name
		// equals btnC1's text. listDate holds the same Filter objects as the static list, so
		// selection flags carry over until loadFiltersData refills it.
		ListView typeListView = (ListView) findViewById(R.id.type_name_list_view);
		// 动态设置List的单选属性
		typeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		final ArrayList<Filter> listDate = new ArrayList<Filter>();
		for (int i = 0; i < LocSession.CAGEGORY_FILTER.size(); i++) {
			if (LocSession.CAGEGORY_FILTER.get(i).getName()
					.equals(btnC1.getText())) {
				LocSession.CAGEGORY_FILTER.get(i).setSelected(true);
			}
			listDate.add(LocSession.CAGEGORY_FILTER.get(i));
		}
		@SuppressWarnings("rawtypes")
		final LocalTypeAdapter2 adapter1 = new LocalTypeAdapter2(this,
				R.layout.list_localtype_item, listDate);
		typeListView.setAdapter(adapter1);
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// Choosing an entry that is not yet selected clears every other selection first.
				// The tapped entry is flagged only when it has children.
				if (!listDate.get(i).isSelected()) {
					for (int j = 0; j < listDate.size(); j++) {
						if (listDate.get(j).isSelected()) {
							listDate.get(j).setSelected(false);
						}
					}
				}
				// A leaf category applies at once: it resets the paging and the list, takes the
				// entry's id and name, reloads adverts and stores, and closes the panel. A
				// category with children instead fills the child panel, and this panel stays open.
				if (listDate.get(i).getChildren().size() <= 0) {
					Filter filter = listDate.get(i);
					pageIndex = 1;
					listItems.clear();
					adapter.notifyDataSetChanged();
					mTypeId = filter.getId();
					mTypeName = filter.getName();
					// For parent area types "1" and "3", the advert area name is reset to the
					// session's selected area before the reload.
					if (mParentAreaType.equals("1")
							|| mParentAreaType.equals("3")) {
						mAreaName = LocSession.AreaSelect;
					}
					loadAdvertData();
					loadData(mTypeId + "",
							mAreaType, mAreaId, mOrder);
					btnC1.setText(mTypeName);
					closePopView();
				} else {
					showLocalTypeChdListView(listDate.get(i).getChildren());
					listDate.get(i).setSelected(true);
					adapter1.notifyDataSetChanged();
				}
			}
		});
	}

	private void showLocalTypeChdListView(List<Filter> list) {// 加载子类
		// Child categories are copied into a new list. Any tap applies that child as the category
		// the same way a leaf parent does, without changing selection flags here.
		ListView typeItemListView = (ListView) findViewById(R.id.type_name_chd_list_view);
		final ArrayList<Filter> listDate = new ArrayList<Filter>();
		for (int i = 0; i < list.size(); i++) {
			listDate.add(list.get(i));
		}
		@SuppressWarnings("rawtypes")
		LocalTypeChdAdapter2 adapter1 = new LocalTypeChdAdapter2(this,
				R.layout.list_localtype_chd_item, listDate);
		typeItemListView.setAdapter(adapter1);
		typeItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				Filter chdType = listDate.get(i);
				pageIndex = 1;
				listItems.clear();
				adapter.notifyDataSetChanged();
				mTypeId = chdType.getId();
				mTypeName = chdType.getName();
				if (mParentAreaType.equals("1")
						|| mParentAreaType.equals("3")) {
					mAreaName = LocSession.AreaSelect;
				}
				loadAdvertData();
				loadData(mTypeId + "",
						mAreaType, mAreaId + "", mOrder);
				btnC1.setText(mTypeName);
				closePopView();
			}
		});
	}

	private void showCityListView() {// 加载全部城市
		ListView typeListView = (ListView) findViewById(R.id.distance_list_view);
		// 动态设置List的单选属性
		typeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The area panel follows the category panel, but compares names with btnC2's text. The
		// tapped entry is flagged selected at once, even when it has children.
		final ArrayList<Filter> listDate = new ArrayList<Filter>();
		for (int i = 0; i < LocSession.AREA_FILTER.size(); i++) {
			if (LocSession.AREA_FILTER.get(i).getName()
					.equals(btnC2.getText())) {
				LocSession.AREA_FILTER.get(i).setSelected(true);
			}
			listDate.add(LocSession.AREA_FILTER.get(i));
		}
		@SuppressWarnings("rawtypes")
		final LocalTypeAdapter2 adapter1 = new LocalTypeAdapter2(this,
				R.layout.list_localtype_item, listDate);
		typeListView.setAdapter(adapter1);
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				if (!listDate.get(i).isSelected()) {
					for (int j = 0; j < listDate.size(); j++) {
						if (listDate.get(j).isSelected()) {
							listDate.get(j).setSelected(false);
						}
					}
					listDate.get(i).setSelected(true);
					adapter1.notifyDataSetChanged();
				}
				// A leaf area sets both mAreaType and mParentAreaType to its type. btnC2 shows its
				// name, or the session area name for types "1" and "3". An area with children
				// opens the sub-area panel and passes along its type and name.
				if (listDate.get(i).getChildren().size() <= 0) {
					Filter filter = listDate.get(i);
					pageIndex = 1;
					listItems.clear();
					adapter.notifyDataSetChanged();
					mAreaId = filter.getId();
					mAreaType = filter.getType();
					mParentAreaType = filter.getType();
					mAreaName = filter.getName();
					if (mParentAreaType.equals("1")
							|| mParentAreaType.equals("3")) {
						mAreaName = LocSession.AreaSelect;
					}
					loadAdvertData();
					loadData(mTypeId + "",
							mAreaType, mAreaId + "", mOrder);
					btnC2.setText(mAreaName);
					closePopView();
				} else {
					showCityChlListView(listDate.get(i).getType(), listDate
							.get(i).getName(), listDate.get(i).getChildren());
				}
			}
		});
	}

	private void showCityChlListView(final String parentAreaType,
			final String parentAreaName, final List<Filter> list) {// 加载市辖区
		ListView typeItemListView = (ListView) findViewById(R.id.distance_chl_list_view);
		// Entries whose name equals btnC2's current text are flagged, so a previously chosen
		// sub-area shows as selected when the panel reopens.
		final ArrayList<Filter> listDate = new ArrayList<Filter>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getName().equals(btnC2.getText())) {
				list.get(i).setSelected(true);
			}
			listDate.add(list.get(i));
		}
		@SuppressWarnings("rawtypes")
		final LocalTypeChdAdapter2 adapter1 = new LocalTypeChdAdapter2(this,
				R.layout.list_localtype_chd_item, listDate);
		typeItemListView.setAdapter(adapter1);
		typeItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				if (!listDate.get(i).isSelected()) {
					for (int j = 0; j < listDate.size(); j++) {
						if (listDate.get(j).isSelected()) {
							listDate.get(j).setSelected(false);
						}
					}
					listDate.get(i).setSelected(true);
					adapter1.notifyDataSetChanged();
				}
				// A sub-area sends its own id and type in the store query but records the parent's
				// type and name for the advert request, while btnC2 shows the sub-area's own name.
				// For example, a child under a parent of type "2" sends the parent's name as the
				// advert area.
				Filter chdType = listDate.get(i);
				pageIndex = 1;
				listItems.clear();
				adapter.notifyDataSetChanged();
				mAreaId = chdType.getId();
				mAreaType = chdType.getType();
				mParentAreaType = parentAreaType;
				mAreaName = parentAreaName;
				if (mParentAreaType.equals("1")
						|| mParentAreaType.equals("3")) {
					mAreaName = LocSession.AreaSelect;
				}
				loadAdvertData();
				loadData(mTypeId + "",
						mAreaType, mAreaId, mOrder);
				btnC2.setText(chdType.getName());
				closePopView();
			}
		});
	}

	private void showSortListView() {// 加载全部排序方式
		ListView typeListView = (ListView) findViewById(R.id.order_list_view);
		// 动态设置List的单选属性
		typeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		final ArrayList<Filter> listDate = new ArrayList<Filter>();
		// Sort options are compared with btnC3's text for the initial mark.
		for (int i = 0; i < LocSession.SORT_FILTER.size(); i++) {
			if (LocSession.SORT_FILTER.get(i).getName()
					.equals(btnC3.getText())) {
				LocSession.SORT_FILTER.get(i).setSelected(true);
			}
			listDate.add(LocSession.SORT_FILTER.get(i));
		}
		@SuppressWarnings("rawtypes")
		final LocalTypeAdapter2 adapter1 = new LocalTypeAdapter2(this,
				R.layout.list_localtype_item, listDate);
		typeListView.setAdapter(adapter1);
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				if (!listDate.get(i).isSelected()) {
					for (int j = 0; j < listDate.size(); j++) {
						if (listDate.get(j).isSelected()) {
							listDate.get(j).setSelected(false);
						}
					}
					listDate.get(i).setSelected(true);
					adapter1.notifyDataSetChanged();
				}
				// Only entries with a null or empty child list take effect. The entry's id becomes
				// mOrder and the stores reload from page 1; adverts are not reloaded because their
				// query has no sort field.
				if (listDate.get(i).getChildren() == null
						|| listDate.get(i).getChildren().size() <= 0) {
					Filter filter = listDate.get(i);
					pageIndex = 1;
					listItems.clear();
					adapter.notifyDataSetChanged();
					mOrder = filter.getId();
					loadData(mTypeId + "",
							mAreaType, mAreaId, mOrder);
					btnC3.setText(filter.getName());
					closePopView();
				}
			}
		});
	}

	// 加载子地区列表
	private void loadChdFilter(String areaName) {
		// Reads the raw area response from the cache under a fixed key. When the cache is empty it
		// sends a GET; on a non-empty value array it stores the names in LocSession.CHD_AREA,
		// caches the raw body and shows the panel.
		String typeStr = CacheHelper.getUrlCache("http://api.shop-service.example/user/v1_1/service.asmx/getAreas");
		if (StringUtils.isEmpty(typeStr)) {
			Map<String, String> paraMap = new HashMap<String, String>();//封装请求参数；
			paraMap.put("id", "509");
			paraMap.put("uid", "0");
			HttpRequest httpRequest = new HttpRequest("http://mall.example:81/open/goods/index?", paraMap);
			// The GET takes a single string, so the request URL and its parameter string are
			// joined here.
			String connStr = httpRequest.getUrl()+httpRequest.getParas();

			httpCache.httpGet(connStr,
					new HttpCache.HttpCacheListener() {
                        @Override
                        protected void onPreGet() {
                            AppConfig.alert("onpreget");
                        }
                        @Override
                        protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
                            if (httpResponse != null) {
                                AppConfig.alert("onPostGet");
                                String content = httpResponse.getResponseBody();
                                ArrayList<String> cityList = new ArrayList<String>();
                                try {
                                    JSONObject jobject = new JSONObject(content);
                                    JSONArray array = jobject
                                            .getJSONArray("value");
                                    // The list starts with the "全城" entry, followed by each
                                    // entry's trimmed areaID. An empty array leaves CHD_AREA and
                                    // the cache untouched.
                                    if (array.length() > 0) {
                                        cityList.add("全城");
                                        for (int i = 0; i < array.length(); i++) {
                                            String nameString = array
                                                    .getJSONObject(i)
                                                    .getString("areaID").trim();
                                            cityList.add(nameString);
                                        }
                                        LocSession.CHD_AREA = cityList;

                                        CacheHelper
                                                .setUrlCache(
                                                        "http://api.shop-service.example/user/v1_1/service.asmx/getAreas",
                                                        content);
                                        showFilterListView(cityList);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                        }
							}
						 });
		} else {
			// 解析缓存中的地区数据
			try {
			// Cached text goes through the same parsing, without the empty-array check. A JSON
			// error is printed and leaves CHD_AREA unchanged.
			ArrayList<String> cityList = new ArrayList<String>();
			try {
				JSONObject jobject = new JSONObject(typeStr);
				JSONArray array = jobject.getJSONArray("value");
				cityList.add("全城");
				for (int i = 0; i < array.length(); i++) {
					cityList.add(array.getJSONObject(i).getString("areaID")
							.trim());
				}
				LocSession.CHD_AREA = cityList;
				showFilterListView(cityList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			} catch (JsonSyntaxException ignored) {
			}
		}
	}

	// 加载bar列表内容
	private void showFilterListView(final List<String> list) {
		// CityAdapter also receives btnC4. Item taps index into the same list given to the
		// adapter.
		ListView listCityView = (ListView) findViewById(R.id.filter_list_view);
		final ArrayAdapter<String> adapter1 = new CityAdapter(this,
				R.layout.list_localtype_chd_item, list ,btnC4);
		listCityView.setAdapter(adapter1);
		listCityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
			    // The reload runs from page 1 with the current type, area and sort fields, and the
			    // chosen text is shown on btnC4.
			    btnC4.setText(list.get(i));

				pageIndex = 1;
				listItems.clear();
				adapter.notifyDataSetChanged();
				loadData(mTypeId + "",
						mAreaType, mAreaId, mOrder);
				closePopView();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back first closes any visible filter panel and clears butC. Only when all panels are
		// hidden does it leave the activity.
		if (popLinearLayout.getVisibility() == View.VISIBLE
				|| localTypeLinearLayout.getVisibility() == View.VISIBLE
				|| distanceLinearLayout.getVisibility() == View.VISIBLE
				|| orderLinearLayout.getVisibility() == View.VISIBLE
				|| filterLinearLayout.getVisibility() == View.VISIBLE) {
			popLinearLayout.setVisibility(View.GONE);
			localTypeLinearLayout.setVisibility(View.GONE);
			distanceLinearLayout.setVisibility(View.GONE);
			orderLinearLayout.setVisibility(View.GONE);
			filterLinearLayout.setVisibility(View.GONE);
			butC = null;
		} else {
			super.onBackPressed();
		}
	}
	/**
	 * Gallery adapter for an endless strip. With at least one advert it reports Integer.MAX_VALUE
	 * items and wraps every position onto imgUrlList; with none it reports zero.
	 */
	public class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imgUrlList.size() > 0 ? Integer.MAX_VALUE : 0;
		}

		@Override
		public Object getItem(int position) {
			// Wraps the position by the list size; for example, 4 adverts and position 10 give
			// entry 2. getCount returns 0 for an empty list, so no item is requested and the
			// modulo never sees a zero size.
			return imgUrlList.get(position % imgUrlList.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			// Rows are recycled. A view is inflated, and its ImageView cached in a HolderView tag,
			// only when convertView is null.
			if (convertView == null) {
				holderView = new HolderView();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_autoslip, null);
				holderView.ivPic = (ImageView) convertView
						.findViewById(R.id.gallery_image);
				holderView.ivPic.setScaleType(ImageView.ScaleType.FIT_XY);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			@SuppressWarnings("unchecked")
			Map<String, String> dataItem = (Map<String, String>) getItem(position);
			if (! TextUtils.isEmpty(dataItem.get("img_url")) && dataItem.get("img_url").contains("drawable://")) {
				int index = dataItem.get("img_url").lastIndexOf("/");
				int urlId = Integer.valueOf(dataItem.get("img_url").substring(
						index + 1));
				holderView.ivPic.setImageResource(urlId);
			} else {
				ImageLoaderUtil.getInstance().displayImage(dataItem.get("img_url"),
						holderView.ivPic, false);
			}
			return convertView;
		}

		/**
		 * Caches the row's ImageView so recycled rows skip findViewById.
		 */
		class HolderView {
			private ImageView ivPic;
		}
	}
}
