/*
 * Home screen fragment that first finds the device's location and then fills the page with data
 * for the province, city and district stored in the static LocSession fields. onCreateView builds
 * the views once and calls initVariable, which starts location together with a one-second
 * countdown; a location result or the end of the countdown leads to loadDataAfterLocation or
 * locationFail. After that, loadIndexData fills the category pager, advert grid, unread badge and
 * banner gallery, and loadNearlyStore fills the goods list. Picking a district in the popup grid
 * or switching city rewrites LocSession and reloads both. The raw district list is cached under
 * the change_area endpoint and cleared whenever the city changes. Broadcasts link the unread badge
 * and relocation requests to other components.
 */
package com.zentafen.carsmile.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.FromAdvertGoodsListActivity;
import com.zentafen.carsmile.activity.FromAdvertShopListActivity;
import com.zentafen.carsmile.activity.GoodsDetailActivity;
import com.zentafen.carsmile.activity.LoginActivity;
import com.zentafen.carsmile.activity.MapSearchCity;
import com.zentafen.carsmile.activity.MessageTypeActivity;
import com.zentafen.carsmile.activity.SearchActivity;
import com.zentafen.carsmile.activity.ShopDetailActivity;
import com.zentafen.carsmile.activity.ShopWithGoodsActivity;
import com.zentafen.carsmile.activity.WebActivity;
import com.zentafen.carsmile.adapter.AppAdapter;
import com.zentafen.carsmile.adapter.GuessLikeAdapter;
import com.zentafen.carsmile.adapter.MyViewPagerAdapter;
import com.zentafen.carsmile.adapter.PageControl;
import com.zentafen.carsmile.common.BaseFragment;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.entity.Goods;
import com.zentafen.carsmile.service.UpdateVersionService;
import com.zentafen.carsmile.util.CacheHelper;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.zentafen.carsmile.util.LocationUtil;
import com.zentafen.carsmile.widget.InterceptTouchViewPager;
import com.zentafen.carsmile.widget.NoScrollSlideMenuListView;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.service.HttpCache.HttpCacheListener;
import com.yobn.baselib.util.DensityUtil;
import com.yobn.baselib.util.NetWorkUtils;
import com.yobn.baselib.util.StringUtils;
import com.yobn.baselib.view.imgautoslip.GuideGallery;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase.Mode;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.yobn.baselib.view.pullrefresh.PullToRefreshScrollView;
import com.yobn.baselib.view.pullrefresh.SlideMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as item-click listener for the goods list and click listener for the header, search,
 * message, sale and popup-close controls, all routed through the switch in onClick.
 */
public class AActivity extends BaseFragment implements OnItemClickListener, OnClickListener {

	private View layout;
	private Context mContext;
	/**
	 * Every request on this screen goes through this one HttpCache, and each result arrives in an
	 * onPostGet callback.
	 */
	private HttpCache httpCache = new HttpCache(AppConfig.context);

	private PageControl pageControl;
	/**
	 * A float, so the division in initViews is not integer division and Math.ceil can round a
	 * partial page up.
	 */
	private static final float APP_PAGE_SIZE = 10.0f;

	private LinearLayout layPop;
	private LinearLayout layArea;
	private ProgressBar pbarArea;
	private TextView tvCurCity;
	private TextView tvClosePop;
	private Button btnCurArea;
	private RelativeLayout layCategory;
	private LinearLayout laySearch;
	private FrameLayout layMsgCount;
	private RelativeLayout layRight;
	private TextView tvMsgCount;
	private ImageView iv4S;
	private RelativeLayout lay4sAdviert;
	private GuideGallery images_ga;
	/**
	 * Holds the banner entries. It is shared by loadIndexData, ImageAdapter and the gallery click
	 * handler, and it is refilled in place so all three always see the same list object.
	 */
	private List<Map<String, String>> imgUrlList = new ArrayList<Map<String, String>>();
	private ImageAdapter imageAdapter;
	private RelativeLayout layLimitTimeSale;
	private NoScrollSlideMenuListView mNslv;
	/**
	 * The backing list of GuessLikeAdapter. loadNearlyStore clears and refills it with at most 15
	 * goods, and onItemClick indexes it by position.
	 */
	private List<Goods> mGoodsList = new ArrayList<Goods>();// 商品列表
	private GuessLikeAdapter mAdapter;

	// 下拉刷新
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView mScrollView;

	private MyBroadCast mBroadCast;

	// loading、load fail
	private LinearLayout mLoadlingLinearLayout;
	private ProgressBar mLoadlingProgressBar;
	private TextView mLoadingTextView;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is kept across onCreateView calls, so views, the receiver and
		// location are set up once per fragment instance. Later calls only reuse it.
		if (layout == null) {

			layout = inflater.inflate(R.layout.activity_a, container, false);
			mContext = layout.getContext();

			// 当前所在地
			btnCurArea = (Button) layout.findViewById(R.id.btnCurArea);
			btnCurArea.setOnClickListener(this);

			// 跳转搜索页面
			laySearch = (LinearLayout) layout.findViewById(R.id.laySearch);
			laySearch.setOnClickListener(this);

			// 跳转消息页面
			layRight = (RelativeLayout) layout.findViewById(R.id.layRight);
			layRight.setOnClickListener(this);

			layCategory = (RelativeLayout) layout.findViewById(R.id.layCategory);

			layPop = (LinearLayout) layout.findViewById(R.id.lay_pop);
			layArea = (LinearLayout) layout.findViewById(R.id.lay_area);
			pbarArea = (ProgressBar) layout.findViewById(R.id.pbarArea);
			tvClosePop = (TextView) layout.findViewById(R.id.tvClosePop);
			tvClosePop.setOnClickListener(this);

			layMsgCount = (FrameLayout) layout.findViewById(R.id.layMsgCount);
			tvMsgCount = (TextView) layout.findViewById(R.id.tvMsgCount);

			mPullRefreshScrollView = (PullToRefreshScrollView) layout.findViewById(R.id.pull_refresh_scrollview);
			mPullRefreshScrollView.setMode(Mode.PULL_FROM_START);
			mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

					// Update the LastUpdatedLabel
					String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

					// While the loading overlay is still visible, loadDataAfterLocation has not
					// run yet. A pull therefore retries location instead of requesting data for a
					// location that was never stored.
					Mode mode = mPullRefreshScrollView.getCurrentMode();
					if (mode == Mode.PULL_FROM_START) {
						if (mLoadlingLinearLayout.getVisibility() == View.VISIBLE) {
							startThisLocation();
						} else {
							loadIndexData();
							loadNearlyStore();
						}
					} else if (mode == Mode.PULL_FROM_END) {

					}
				}
			});
			mScrollView = mPullRefreshScrollView.getRefreshableView();

			// 限时特卖
			layLimitTimeSale = (RelativeLayout) layout.findViewById(R.id.layLimitTimeSale);
			layLimitTimeSale.setOnClickListener(this);

			mNslv = (NoScrollSlideMenuListView) layout.findViewById(R.id.lvStores);
			mNslv.setOnItemClickListener(this);
			mNslv.initSlideMode(SlideMenuListView.MOD_RIGHT);
			mAdapter = new GuessLikeAdapter(mContext, mGoodsList);
			mNslv.setAdapter(mAdapter);

			iv4S = (ImageView) layout.findViewById(R.id.iv4S);

			lay4sAdviert = (RelativeLayout) layout.findViewById(R.id.lay4sAdviert);

			images_ga = (GuideGallery) layout.findViewById(R.id.gallery);
			images_ga.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// ImageAdapter reports a near-endless count, so the position wraps onto the
					// real list; with 3 banners, position 7 maps to index 1.
					int index = position % imgUrlList.size();
					final Map<String, String> advertItem = imgUrlList.get(index);
					String adverType = advertItem.get("target_type");
					Intent intent = new Intent();
					// target_type selects the destination: 1 opens a web page, 2 a shop, 3 a goods
					// item, 5 a shop list, 6 a goods list and 7 the special sale listing. Type 4
					// and unknown types do nothing.
					if (adverType.equals("1")) {// url

						intent.setClass(mContext, WebActivity.class);
						intent.putExtra("domainUrl", advertItem.get("target_value"));
						intent.putExtra("action", "ad_page");
						startActivity(intent);

					} else if (adverType.equals("2")) {// 店铺ID

						intent.setClass(mContext, ShopDetailActivity.class);
						intent.putExtra("storeID", advertItem.get("target_value"));
						startActivity(intent);

					} else if (adverType.equals("3")) {// 商品ID

						intent = new Intent(mContext, GoodsDetailActivity.class);
						intent.putExtra("goodsID", advertItem.get("target_value"));
						startActivity(intent);

					} else if (adverType.equals("4")) {

					} else if (adverType.equals("5")) {// 店铺列表

						intent.setClass(mContext, FromAdvertShopListActivity.class);
						intent.putExtra("title", advertItem.get("title"));
						intent.putExtra("shopIDs", advertItem.get("target_value"));
						startActivity(intent);

					} else if (adverType.equals("6")) {// 商品列表

						intent.setClass(mContext, FromAdvertGoodsListActivity.class);
						intent.putExtra("title", advertItem.get("title"));
						intent.putExtra("goodsIDs", advertItem.get("target_value"));
						startActivity(intent);

					} else if (adverType.equals("7")) { // 限时特卖

						Intent limitTimeSaleIntent = new Intent(mContext, ShopWithGoodsActivity.class);
						limitTimeSaleIntent.putExtra("typeId", "83");
						limitTimeSaleIntent.putExtra("typeName", "4S店专场");
						// The button shows the bare city name only when the whole city is
						// selected. In that case the whole-city value is sent; otherwise the
						// selected district is sent.
						if (btnCurArea.getText().toString().equals(LocSession.City)) {
							limitTimeSaleIntent.putExtra("selCity", "全城");
						} else {
							limitTimeSaleIntent.putExtra("selCity", LocSession.AreaSelect);
						}
						limitTimeSaleIntent.putExtra("action", "4S店专场");
						startActivity(limitTimeSaleIntent);

					}
				}
			});

			// 广播
			mBroadCast = new MyBroadCast();
			// The receiver is registered on the layout's context and unregistered in onDestroy. It
			// handles unread-count updates and requests to locate again.
			IntentFilter intentFilter = new IntentFilter("intent_broadcast_unmsg_read");
			intentFilter.addAction("intent_broadcast_location_request");
			mContext.registerReceiver(mBroadCast, intentFilter);

			// loading
			mLoadlingLinearLayout = (LinearLayout) layout.findViewById(R.id.app_loading);
			mLoadlingLinearLayout.setBackgroundResource(R.color.backColor);
			mLoadlingProgressBar = (ProgressBar) layout.findViewById(R.id.app_loading_pbar);
			View loadFailLayout = layout.findViewById(R.id.app_loading_tip);
			loadFailLayout.setVisibility(View.GONE);
			mLoadingTextView = (TextView) layout.findViewById(R.id.app_loading_tip_middle);
			mLoadingTextView.setVisibility(View.VISIBLE);

			// 初始化不可见
			showOrHideView(false);

			// Runs last because startThisLocation writes to the loading views found above.
			initVariable();
		}

		// Detaches the cached layout from any previous parent, because a view cannot be added to a
		// second parent.
		ViewGroup parent = (ViewGroup) layout.getParent();
		if (parent != null) {
			parent.removeView(layout);
		}

		return layout;
	}

	/**
	 * 设置子控件可见对不可见
	 * 
	 * @param isShow
	 */
	private void showOrHideView(boolean isShow) {

		// Area selection and search stay disabled until a location exists; loadDataAfterLocation
		// calls this with true.
		btnCurArea.setEnabled(isShow);
		laySearch.setEnabled(isShow);
		if (isShow) {
			layCategory.setVisibility(View.VISIBLE);
			btnCurArea.setText(LocSession.AreaSelect);
		} else {
			btnCurArea.setText("定位中");
			layCategory.setVisibility(View.GONE);
		}
	}

	private LocationUtil locationUtil;

	private void initVariable() {

		// 定位的对象
		locationUtil = new LocationUtil() {

			@Override
			protected void onLocationResult(BDLocation location) {
				super.onLocationResult(location);

				if (location == null) {
					locationFail();
				} else {
					// Stops the countdown before storing the result, so the timeout path cannot
					// run after a successful location.
					destroyThread();
					stopThisLocation();

					// 定位成功
					LocSession.Longitude = location.getLongitude();
					LocSession.Latitude = location.getLatitude();
					LocSession.Province = location.getProvince();
					LocSession.City = location.getCity(); // 城市
					LocSession.Area = location.getDistrict(); // 城区
					// The selected district starts as the located district. Elsewhere an empty
					// AreaSelect stands for the whole city.
					LocSession.AreaSelect = LocSession.Area; // 选择城区

					loadDataAfterLocation();
				}
			}
		};

		startThisLocation();
	}

	/**
	 * 定位成功后加载数据
	 */
	private void loadDataAfterLocation() {

		// Empties the cached district list, which belongs to the previous city; loadChdAreas
		// refetches whenever the cache is empty.
		CacheHelper.setUrlCache("http://api.appservice.example/user/v1_1/service.asmx/change_area", "");// 丢弃之前城市的城区缓存
		loadIndexData();
		loadNearlyStore();

		mLoadlingLinearLayout.setVisibility(View.GONE);
		showOrHideView(true);
		// Tells other components that location succeeded. The version check runs only after this
		// first successful load.
		mContext.sendBroadcast(new Intent("intent_broadcast_location_success"));

		checkNewVersion();
	}

	/**
	 * 开始定位
	 */
	private void startThisLocation() {
		mLoadlingProgressBar.setVisibility(View.VISIBLE);
		mLoadingTextView.setText("正在定位...");

		// Asks for location updates every 5 seconds. setTimerCount bounds the total wait at about
		// 25 seconds.
		locationUtil.setTimeSpan(5 * 1000);
		locationUtil.startLocation();
		setTimerCount();
	}

	/**
	 * 结束定位
	 */
	private void stopThisLocation() {
		locationUtil.stopLocation();
	}

	/**
	 * 初始化viewpage
	 * 
	 * @param categoryList
	 */
	private void initViews(final List<Map<String, String>> categoryList) {

		// Page count is categories divided by 10, rounded up: 23 categories give 2.3, so 3 pages.
		// Zero categories give no pages. Each page gets the full list plus its page index.
		int PageCount = (int) Math.ceil(categoryList.size() / APP_PAGE_SIZE);
		Map<Integer, GridView> map = new HashMap<Integer, GridView>();

		for (int i = 0; i < PageCount; i++) {
			GridView appPage = new GridView(mContext);
			AppAdapter adapter = new AppAdapter(mContext, categoryList, i);
			appPage.setAdapter(adapter);
			appPage.setNumColumns(5);
			map.put(i, appPage);
		}

		InterceptTouchViewPager viewPager = (InterceptTouchViewPager) layout.findViewById(R.id.myviewpager);
		viewPager.setTouchIntercept(true);
		// A new adapter and page listener replace the previous ones on every index load.
		MyViewPagerAdapter adapter = new MyViewPagerAdapter(mContext, map);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new MyListener());

		ViewGroup group = (ViewGroup) layout.findViewById(R.id.viewGroup);
		// Clears the old indicator views so the new PageControl starts from an empty group sized
		// to PageCount.
		group.removeAllViews();
		pageControl = new PageControl(mContext, (LinearLayout) group, PageCount);
	}

	/**
	 * Keeps the page indicator in step with the pager's selected page.
	 */
	class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			pageControl.selectPage(position);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, GoodsDetailActivity.class);
		// The list position maps straight to mGoodsList, the same list the adapter was built on.
		intent.putExtra("goodsID", mGoodsList.get(position).getId());
		mContext.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCurArea:// 点击选择城区

			// Toggles the popup. It opens only once a city is known, and always shows the area
			// grid.
			if (layPop.getVisibility() == View.VISIBLE) {
				layPop.setVisibility(View.GONE);
			} else if (!StringUtils.isEmpty(LocSession.City)) {
				layPop.setVisibility(View.VISIBLE);
				layArea.setVisibility(View.VISIBLE);
				// 如果是当前城市获取子区域
				if (btnCurArea.getText().toString().equals(LocSession.City)) {
					loadChdAreas(LocSession.City);
				} else {
					loadChdAreas(LocSession.AreaSelect);
				}
			}
			break;
		case R.id.layRight: // 点击跳转消息
			// The message screen needs a logged-in user. Without one, the login screen opens,
			// tagged as coming from home.
			if (LocSession.userInfo == null) {
				Intent intentLogin = new Intent(mContext, LoginActivity.class);
				intentLogin.putExtra("from", "home");
				startActivity(intentLogin);
			} else {
				Intent messageIntent = new Intent(mContext, MessageTypeActivity.class);
				startActivity(messageIntent);
			}
			break;
		case R.id.laySearch: // 点击跳转搜索页面
			Intent searchIntent = new Intent(mContext, SearchActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.layLimitTimeSale: // 限时特卖
			Intent limitTimeSaleIntent = new Intent(mContext, ShopWithGoodsActivity.class);
			limitTimeSaleIntent.putExtra("typeId", "83");
			limitTimeSaleIntent.putExtra("typeName", "4S店专场");
			if (btnCurArea.getText().toString().equals(LocSession.City)) {
				limitTimeSaleIntent.putExtra("selCity", "全城");
			} else {
				limitTimeSaleIntent.putExtra("selCity", LocSession.AreaSelect);
			}
			limitTimeSaleIntent.putExtra("action", "4S店专场");
			startActivity(limitTimeSaleIntent);
			break;
		case R.id.tvClosePop: // 关闭popView
			if (layPop.getVisibility() == View.VISIBLE) {
				layPop.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the district grid from the cached list if there is one, otherwise fetches it for the
	 * current province and city. A successful, non-empty reply gets a leading whole-city entry, is
	 * shown and stored in LocSession.CHD_AREA, and its raw body is cached. An empty reply goes to
	 * setAreaView instead.
	 */
	private void loadChdAreas(final String areaName) {

		// Shows the spinner and hides the grid while the list is being prepared; both are switched
		// back once it is built.
		pbarArea.setVisibility(View.VISIBLE);
		layArea.setVisibility(View.GONE);

		// The cache holds the raw JSON body keyed by the endpoint URL; an empty value means
		// nothing is cached.
		String typeStr = CacheHelper.getUrlCache("http://api.appservice.example/user/v1_1/service.asmx/change_area");

		if (StringUtils.isEmpty(typeStr)) {
			Map<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("province", LocSession.Province);
			paraMap.put("city", LocSession.City);

			HttpRequest httpRequest = new HttpRequest("http://api.appservice.example/user/v1_1/service.asmx/change_area", paraMap);
			httpCache.httpPost(httpRequest, new HttpCacheListener() {

				@Override
				protected void onPreGet() {
				}

				@Override
				protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
					if (httpResponse != null) {
						String content = httpResponse.getResponseBody();
						ArrayList<String> cityList = new ArrayList<String>();
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.getBoolean("success")) {
								JSONArray resultArray = jsonObject.getJSONArray("result");
								if (resultArray.length() > 0) {
									cityList.add("全城");
									for (int i = 0; i < resultArray.length(); i++) {
										JSONObject resultObj = resultArray.getJSONObject(i);
										cityList.add(resultObj.getString("name").trim());
									}
									buildAreaView(cityList);
									LocSession.CHD_AREA = cityList;
									CacheHelper.setUrlCache("http://api.appservice.example/user/v1_1/service.asmx/change_area", content);
								} else {
									// Returns here, so the spinner and grid visibility reset at
									// the end of this callback is skipped on this path.
									setAreaView(areaName);
									return;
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
					layArea.setVisibility(View.VISIBLE);
					pbarArea.setVisibility(View.GONE);
				}
			});
		} else {
			// The cached body needs no success check, because a body is only cached after a
			// successful, non-empty reply.
			ArrayList<String> cityList = new ArrayList<String>();
			try {
				JSONObject jsonObject = new JSONObject(typeStr);
				JSONArray resultArray = jsonObject.getJSONArray("result");
				cityList.add("全城");
				for (int i = 0; i < resultArray.length(); i++) {
					JSONObject resultObj = resultArray.getJSONObject(i);
					cityList.add(resultObj.getString("name").trim());
				}
				buildAreaView(cityList);
				LocSession.CHD_AREA = cityList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			layArea.setVisibility(View.VISIBLE);
			pbarArea.setVisibility(View.GONE);
		}
	}

	/**
	 * Lays the names out three per row. Rows are the count divided by 3, rounded up: 8 names give
	 * 3 rows, and the last row gets one blank placeholder so the columns line up. The switch-city
	 * row is always added as the last child.
	 */
	private void buildAreaView(ArrayList<String> areaList) {
		layArea.removeAllViews();
		int rows;
		if (areaList.size() > 0) {
			int areaCount = areaList.size();
			if (areaCount % 3 == 0) {
				rows = areaCount / 3;
			} else {
				rows = areaCount / 3 + 1;
			}
			for (int i = 0; i < rows; i++) {
				LinearLayout layoutTemp = new LinearLayout(mContext);
				layoutTemp.setOrientation(LinearLayout.HORIZONTAL);
				layoutTemp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				layoutTemp.setGravity(Gravity.CENTER);
				// getWidth is read before the row has been laid out. The three cells share the row
				// through their weight of 1.
				int w = layoutTemp.getWidth();
				LinearLayout.LayoutParams viewLayout = new LinearLayout.LayoutParams(w / 3, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				// These margins are raw pixels, unlike the padding below, which is converted from
				// dp.
				viewLayout.setMargins(8, 8, 8, 8);

				for (int j = i * 3; j < (i + 1) * 3; j++) {
					TextView tv = new TextView(mContext);
					tv.setTextSize(16);
					tv.setGravity(Gravity.CENTER);
					tv.setBackgroundResource(R.color.transparent);
					// Cells past the last name stay as empty, transparent placeholders without a
					// click listener.
					if (j < areaCount) {
						tv.setTextColor(getResources().getColor(R.color.grey));
						tv.setBackgroundResource(R.color.white);
						tv.setText(areaList.get(j).trim());
						// With no district selected, the whole-city cell is highlighted. Otherwise
						// any name containing the selected district is highlighted, matched by
						// substring rather than by equality.
						if (TextUtils.isEmpty(LocSession.AreaSelect) && areaList.get(j).trim().equals("全城")) {
							tv.setBackgroundResource(R.drawable.bg_tv_area_item);
							tv.setTextColor(getResources().getColor(R.color.titleBack));
						} else if (!TextUtils.isEmpty(LocSession.AreaSelect) && areaList.get(j).trim().contains(LocSession.AreaSelect)) {
							tv.setBackgroundResource(R.drawable.bg_tv_area_item);
							tv.setTextColor(getResources().getColor(R.color.titleBack));
						}
						tv.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int childCount = layArea.getChildCount();
								// Stops one short of the child count to skip the switch-city row
								// added last. Every non-empty cell is reset before the clicked one
								// is marked.
								for (int k = 0; k < childCount - 1; k++) {
									LinearLayout temp = (LinearLayout) layArea.getChildAt(k);
									int tempChildCount = temp.getChildCount();
									for (int l = 0; l < tempChildCount; l++) {
										TextView tempTextView = (TextView) temp.getChildAt(l);
										if (!TextUtils.isEmpty(tempTextView.getText().toString().trim())) {
											tempTextView.setBackgroundResource(R.color.white);
											tempTextView.setTextColor(getResources().getColor(R.color.grey));
										}
									}
								}
								TextView clickTv = (TextView) v;
								clickTv.setBackgroundResource(R.color.orange);
								clickTv.setTextColor(getResources().getColor(R.color.white));

								String locationName = clickTv.getText().toString();
								// The whole-city entry maps to the city name, and choosing the
								// city clears AreaSelect to the empty whole-city value.
								if (locationName.equals("全城")) {
									locationName = LocSession.City;
								}

								if (locationName.equals(LocSession.City)) {
									btnCurArea.setText(LocSession.City);
									LocSession.AreaSelect = "";
								} else {
									btnCurArea.setText(locationName);
									LocSession.AreaSelect = locationName;
								}

								layPop.setVisibility(View.GONE);

								// Reloads both sections for the newly chosen area.
								loadIndexData();
								loadNearlyStore();
							}
						});
					}
					tv.setPadding(0, DensityUtil.dip2px(mContext, 10f), 0, DensityUtil.dip2px(mContext, 10f));
					layoutTemp.addView(tv, viewLayout);
				}
				layArea.addView(layoutTemp);
			}
			RelativeLayout laySwitch = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.main_switch_city, null);
			tvCurCity = (TextView) laySwitch.findViewById(R.id.tvCurCity);
			tvCurCity.setText(LocSession.City);
			RelativeLayout layTop = (RelativeLayout) laySwitch.findViewById(R.id.layTop);
			layTop.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request code 1. onActivityResult checks only for result code 2, not for the
					// request code.
					startActivityForResult(new Intent(mContext, MapSearchCity.class), 1);
				}
			});
			layArea.addView(laySwitch);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned city name comes without its suffix, so "市" is appended. AreaSelect resets
		// to the whole city, and the district cache is cleared because it belonged to the old
		// city.
		if (resultCode == 2 && data != null) {// 切换城市:选中的城市(去掉了"市")全城
			layPop.setVisibility(View.GONE);
			LocSession.City = data.getCharSequenceExtra("locationName") + "市";
			LocSession.AreaSelect = "";
			CacheHelper.setUrlCache("http://api.appservice.example/user/v1_1/service.asmx/change_area", "");// 丢弃旧城市的城区缓存
			btnCurArea.setText(LocSession.City);
			loadIndexData();
			loadNearlyStore();
		}
	}

	/**
	 * Highlights the cell whose trimmed text equals areaName and skips the last child, which is
	 * the switch-city row. If the grid was never built, it closes the popup and reports that the
	 * city has no service.
	 */
	private void setAreaView(String areaName) {
		int childCount = layArea.getChildCount();
		if (childCount > 0) {
			for (int k = 0; k < childCount - 1; k++) {
				LinearLayout temp = (LinearLayout) layArea.getChildAt(k);
				int tempChildCount = temp.getChildCount();
				for (int l = 0; l < tempChildCount; l++) {
					TextView tempTextView = (TextView) temp.getChildAt(l);
					if (!TextUtils.isEmpty(tempTextView.getText().toString().trim())) {
						tempTextView.setBackgroundResource(R.color.white);
						tempTextView.setTextColor(getResources().getColor(R.color.grey));
						if (tempTextView.getText().toString().trim().equals(areaName.trim())) {
							tempTextView.setBackgroundResource(R.color.orange);
							tempTextView.setTextColor(getResources().getColor(R.color.white));
						}
					} else {
						tempTextView.setBackgroundResource(R.color.transparent);
					}
				}
			}
		} else {
			layPop.setVisibility(View.GONE);
			AppConfig.alert("当前城市尚未开通业务,如果您有需求请与我们联系,谢谢!");
		}
	}

	/**
	 * Posts token, province, city and selected area. A successful reply is applied in order:
	 * categories, adverts, unread count, then banners. A missing field throws JSONException, which
	 * skips the remaining steps and shows the failure alert. onRefreshComplete runs on every path.
	 */
	public void loadIndexData() {

		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		paraMap.put("province", LocSession.Province);
		paraMap.put("city", LocSession.City);
		paraMap.put("area", LocSession.AreaSelect);

		HttpRequest httpRequest = new HttpRequest("http://api.appservice.example/user/v1_1/service.asmx/index", paraMap);
		httpCache.httpPost(httpRequest, new HttpCacheListener() {

			@Override
			protected void onPreGet() {
			}

			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				if (null != httpResponse) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);

						if (jsonObject.getBoolean("success")) {

							JSONObject resultObj = jsonObject.getJSONObject("result");
							// 类别
							JSONArray categoryArray = resultObj.getJSONArray("category");
							List<Map<String, String>> categoryList = new ArrayList<Map<String, String>>();
							for (int i = 0; i < categoryArray.length(); i++) {
								JSONObject categoryObj = categoryArray.getJSONObject(i);
								Map<String, String> categoryMap = new HashMap<String, String>();
								categoryMap.put("id", categoryObj.getString("id"));
								categoryMap.put("title", categoryObj.getString("title"));
								categoryMap.put("img_url", categoryObj.getString("img_url"));
								// The enable flag is kept as the string "true" or "false", like
								// the other map values.
								categoryMap.put("is_enable", categoryObj.getBoolean("is_enable") + "");
								categoryList.add(categoryMap);
							}

							initViews(categoryList);

							// 广告位
							JSONArray advertArray = resultObj.getJSONArray("advert");
							List<Map<String, String>> advertList = new ArrayList<Map<String, String>>();
							for (int i = 0; i < advertArray.length(); i++) {
								JSONObject advertObj = advertArray.getJSONObject(i);
								Map<String, String> advertMap = new HashMap<String, String>();
								advertMap.put("target_type", advertObj.getString("target_type"));
								advertMap.put("target_value", advertObj.getString("target_value"));
								advertMap.put("img_url", advertObj.getString("img_url"));
								advertMap.put("title", advertObj.getString("title"));
								advertList.add(advertMap);
							}

							initAdvertView(advertList);

							// 未读消息
							if (!TextUtils.isEmpty(LocSession.userToken)) {
								LocSession.unMsgCount = Integer.valueOf(resultObj.getString("unread_msg_count"));
								mContext.sendBroadcast(new Intent("intent_broadcast_unmsg_read"));
							}

							// 4s广告
							JSONArray foursBannerArray = resultObj.getJSONArray("fours_banner");
							List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
							for (int i = 0; i < foursBannerArray.length(); i++) {
								JSONObject foursBannerObj = foursBannerArray.getJSONObject(i);
								Map<String, String> resultItem = new HashMap<String, String>();
								resultItem.put("target_type", foursBannerObj.getString("target_type"));
								resultItem.put("target_value", foursBannerObj.getString("target_value"));
								resultItem.put("img_url", foursBannerObj.getString("img_url"));
								resultItem.put("title", foursBannerObj.getString("title"));
								resultList.add(resultItem);
							}

							// Refills the shared list in place instead of replacing it, so the
							// adapter and the click handler keep pointing at current data.
							imgUrlList.clear();
							imgUrlList.addAll(resultList);

							if (imgUrlList.size() <= 0) {

								// 停止滚动、隐藏
								images_ga.stopAutoScroll();
								lay4sAdviert.setVisibility(View.GONE);

							} else {

								// The adapter is created on the first non-empty load and only
								// notified afterwards.
								if (imageAdapter == null) {

									imageAdapter = new ImageAdapter();
									images_ga.setAdapter(imageAdapter);

								} else {
									imageAdapter.notifyDataSetChanged();
								}

								// Passes the real banner count, because the adapter itself reports
								// Integer.MAX_VALUE.
								images_ga.setTotalSize(imgUrlList.size());

								// 开启滚动、显示
								images_ga.startAutoScroll();
								lay4sAdviert.setVisibility(View.VISIBLE);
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

				mPullRefreshScrollView.onRefreshComplete();
			}
		});
	}

	/**
	 * Feeds the looping gallery by reporting a near-endless count and wrapping every position onto
	 * imgUrlList.
	 */
	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports zero for an empty list, which keeps getItem from taking a modulo by zero.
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
			final HolderView holderView;
			if (convertView == null) {
				holderView = new HolderView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_autoslip, null);

				holderView.ivPic = (ImageView) convertView.findViewById(R.id.gallery_image);
				holderView.ivPic.setScaleType(ScaleType.FIT_XY);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}

			Map<String, String> dataItem = (Map<String, String>) getItem(position);
			if (!TextUtils.isEmpty(dataItem.get("img_url")) && dataItem.get("img_url").contains("drawable://")) {
				int index = dataItem.get("img_url").lastIndexOf("/"); // 获取最后一个/的
																		// 位置
				int urlId = Integer.valueOf(dataItem.get("img_url").substring(index + 1));

				holderView.ivPic.setImageResource(urlId);
			} else {
				ImageLoaderUtil.getInstance().displayImage(dataItem.get("img_url"), holderView.ivPic, false);
			}

			return convertView;
		}

		class HolderView {
			private ImageView ivPic;
		}
	}

	/**
	 * Shows adverts in rows of two. An odd count is padded with null, so 3 adverts become 4
	 * entries in 2 rows, and a null entry gets an ImageView with no image or click. The result is
	 * a top line, then for each row a divider line and the row itself, then a bottom line.
	 */
	protected void initAdvertView(List<Map<String, String>> advertList) {
		LinearLayout layAdvert = (LinearLayout) layout.findViewById(R.id.layAdvert);
		layAdvert.removeAllViews();
		if (advertList.size() > 0 && advertList.size() % 2 != 0) {
			advertList.add(null);
		}
		if (advertList.size() > 0) {
			layAdvert.setPadding(0, DensityUtil.dip2px(mContext, 8), 0, 0);
			View viewLine = new View(mContext);
			viewLine.setBackgroundColor(mContext.getResources().getColor(R.color.searchGrey));
			layAdvert.addView(viewLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		} else {
			layAdvert.setPadding(0, 0, 0, 0);
		}
		LinearLayout layAdvertItem = null;
		for (int i = 0; i < advertList.size(); i++) {
			ImageView imageView = new ImageView(mContext);
			// Zero width with weight 1 lets the two images in a row split its width equally, at a
			// fixed height of 80dp.
			LayoutParams imageViewLP = new LayoutParams(0, DensityUtil.dip2px(mContext, 80), 1.0f);
			imageView.setLayoutParams(imageViewLP);
			imageView.setScaleType(ScaleType.FIT_XY);
			final Map<String, String> advertItem = advertList.get(i);
			if (advertItem != null) {
				ImageLoaderUtil.getInstance().displayImage(advertItem.get("img_url"), imageView, false);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						String adverType = advertItem.get("target_type");
						Intent intent = new Intent();
						if (adverType.equals("1")) {// url

							intent.setClass(mContext, WebActivity.class);
							intent.putExtra("domainUrl", advertItem.get("target_value"));
							intent.putExtra("action", "ad_page");
							startActivity(intent);

						} else if (adverType.equals("2")) {// 店铺ID

							intent.setClass(mContext, ShopDetailActivity.class);
							intent.putExtra("storeID", advertItem.get("target_value"));
							startActivity(intent);

						} else if (adverType.equals("3")) {// 商品ID

							intent = new Intent(mContext, GoodsDetailActivity.class);
							intent.putExtra("goodsID", advertItem.get("target_value"));
							startActivity(intent);

						} else if (adverType.equals("4")) {

						} else if (adverType.equals("5")) {// 店铺列表

							intent.setClass(mContext, FromAdvertShopListActivity.class);
							intent.putExtra("title", advertItem.get("title"));
							intent.putExtra("shopIDs", advertItem.get("target_value"));
							startActivity(intent);

						} else if (adverType.equals("6")) {// 商品列表

							intent.setClass(mContext, FromAdvertGoodsListActivity.class);
							intent.putExtra("title", advertItem.get("title"));
							intent.putExtra("goodsIDs", advertItem.get("target_value"));
							startActivity(intent);

						} else if (adverType.equals("7")) { // 限时特卖

							Intent limitTimeSaleIntent = new Intent(mContext, ShopWithGoodsActivity.class);
							limitTimeSaleIntent.putExtra("typeId", "83");
							limitTimeSaleIntent.putExtra("typeName", "4S店专场");
							if (btnCurArea.getText().toString().equals(LocSession.City)) {
								limitTimeSaleIntent.putExtra("selCity", "全城");
							} else {
								limitTimeSaleIntent.putExtra("selCity", LocSession.AreaSelect);
							}
							limitTimeSaleIntent.putExtra("action", "4S店专场");
							startActivity(limitTimeSaleIntent);

						}
					}
				});
			}
			// (i + 2) % 2 is the same as i % 2. An even index starts a new row and adds a vertical
			// divider after the left image; an odd index completes the row and adds it under a
			// horizontal line.
			if ((i + 2) % 2 == 0) {
				layAdvertItem = new LinearLayout(mContext);
				LayoutParams layAdvertItemLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layAdvertItem.setLayoutParams(layAdvertItemLP);
			}
			layAdvertItem.addView(imageView);
			if ((i + 2) % 2 == 0) {
				View viewLine4 = new View(mContext);
				viewLine4.setBackgroundColor(mContext.getResources().getColor(R.color.searchGrey));
				layAdvertItem.addView(viewLine4, new LayoutParams(1, LayoutParams.MATCH_PARENT));
			}
			if ((i + 2) % 2 != 0) {
				View viewLine2 = new View(mContext);
				viewLine2.setBackgroundColor(mContext.getResources().getColor(R.color.searchGrey));
				layAdvert.addView(viewLine2, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
				layAdvert.addView(layAdvertItem);
			}
		}
		if (advertList.size() > 0) {
			View viewLine3 = new View(mContext);
			viewLine3.setBackgroundColor(mContext.getResources().getColor(R.color.searchGrey));
			layAdvert.addView(viewLine3, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		}
	}

	/**
	 * Posts the area plus the stored coordinates and keeps at most the first 15 goods: 20 results
	 * keep 15, 7 keep 7, and 0 leave the list empty. Afterwards it ends the refresh and scrolls
	 * back to the top.
	 */
	private void loadNearlyStore() {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		paraMap.put("province", LocSession.Province);
		paraMap.put("city", LocSession.City);
		paraMap.put("area", LocSession.AreaSelect);
		paraMap.put("longitude", LocSession.Longitude + "");
		paraMap.put("latitude", LocSession.Latitude + "");

		HttpRequest httpRequest = new HttpRequest("http://api.appservice.example/user/v1_1/service.asmx/index_like", paraMap);
		httpCache.httpPost(httpRequest, new HttpCacheListener() {

			@Override
			protected void onPreGet() {
			}

			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				if (null != httpResponse) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("success")) {

							// The list is cleared only when the reply reports success, so a failed
							// request leaves the previous goods in place.
							mGoodsList.clear();
							List<Goods> resultGoods = Goods.getInfoList(jsonObject.getJSONArray("result"));

							int limitCount = 15;
							if (resultGoods.size() > 0) {
								limitCount = (resultGoods.size() > limitCount ? limitCount : resultGoods.size());
							} else {
								limitCount = 0;
							}

							for (int i = 0; i < limitCount; i++) {
								mGoodsList.add(resultGoods.get(i));
							}
							mAdapter.notifyDataSetChanged();
						} else {
							AppConfig.alert(jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						AppConfig.alert(R.string.app_loading_fail);
					}
				} else {
					AppConfig.alert(R.string.app_loading_fail);
				}

				mPullRefreshScrollView.onRefreshComplete();

				// The scroll to the top is delayed by 300 ms, which gives the refreshed list time
				// to lay out first.
				mScrollView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mScrollView.scrollTo(0, 0);
					}
				}, 300);

			}
		});
	}

	/**
	 * Returns true when the press was used to close the open area popup, and false to let the
	 * caller handle it.
	 */
	public boolean onBackPressed() {
		if (layPop != null && layPop.getVisibility() == View.VISIBLE) {
			layPop.setVisibility(View.GONE);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Unregisters the receiver, stops the countdown, releases location, and clears province, city
	 * and district so the next instance locates again. AreaSelect and the coordinates are left as
	 * they are.
	 */
	@Override
	public void onDestroy() {

		if (mBroadCast != null) {
			mContext.unregisterReceiver(mBroadCast);
		}

		destroyThread();
		if (locationUtil != null) {
			locationUtil.destoryLocation();
			locationUtil = null;
		}

		LocSession.Province = "";
		LocSession.City = "";
		LocSession.Area = "";

		super.onDestroy();
	}

	class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				// A count above 99 shows "99+" at 7sp, counts from 1 to 99 show the number at
				// 10sp, and zero or less hides the badge.
				if (intent.getAction().equals("intent_broadcast_unmsg_read")) {

					// 相应广播
					int unReadMsgCount = LocSession.unMsgCount;
					if (unReadMsgCount > 0) {
						if (unReadMsgCount > 99) { // 大于99
							tvMsgCount.setText("99+");
							tvMsgCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
						} else {
							tvMsgCount.setText(unReadMsgCount + "");
							tvMsgCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
						}
						layMsgCount.setVisibility(View.VISIBLE);
					} else {
						layMsgCount.setVisibility(View.GONE);
					}
				} else if (intent.getAction().equals("intent_broadcast_location_request")) { // 请求重新定位
					// Starts location again; setTimerCount keeps any countdown that is already
					// running instead of restarting it.
					startThisLocation();
				}
			}
		}
	}

	/**
	 * Posts without parameters and shows the update dialog only when the server's versionCode is
	 * higher than AppConfig.versionCode.
	 */
	private void checkNewVersion() {

		HttpRequest httpRequest = new HttpRequest("https://api.appservice.example/user/v1_1/service.asmx/apk_update");
		httpCache.httpPost(httpRequest, new HttpCacheListener() {

			@Override
			protected void onPreGet() {
			}

			@SuppressLint("UseSparseArrays")
			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {

				if (null != httpResponse) {

					String content = httpResponse.getResponseBody();

					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("success")) {

							JSONObject resultObj = jsonObject.getJSONObject("result");
							int serverVersion = resultObj.getInt("versionCode");
							int update = resultObj.getInt("update");
							String description = resultObj.getString("description");
							final String url = resultObj.getString("url");

							int localVersion = AppConfig.versionCode;
							if (serverVersion > localVersion) {

								getUpdateAlertDialog(description, update, url);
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

	/**
	 * 显示升级提示框
	 * 
	 * @param description
	 * @param update
	 * @param url
	 */
	private void getUpdateAlertDialog(String description, int update, final String url) {

		// The dialog needs an attached activity, so nothing is shown while the fragment is
		// detached.
		if (AActivity.this.getActivity() != null) {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(AActivity.this.getActivity());
			String dialogMsg = "发现新版本,建议立即更新使用";
			if (!TextUtils.isEmpty(description)) {
				dialogMsg = description;
			}

			alertDialog.setTitle("软件升级").setMessage(dialogMsg).setCancelable(false).setPositiveButton("更新", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Hands the download URL to UpdateVersionService.
					Intent updateIntent = new Intent(mContext, UpdateVersionService.class);
					updateIntent.putExtra("url", url);
					mContext.startService(updateIntent);
				}
			});
			// When update is 1, there is no cancel button and the dialog is not cancelable, so the
			// update button is the only way out.
			if (update != 1) {
				alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
			alertDialog.show();
		}
	}

	/**
	 * Stops the countdown and location. With any network type other than disconnect, it falls back
	 * to fixed coordinates, province, city and district and loads as if located. Offline, it shows
	 * the failure text on the overlay and broadcasts the failure; pulling to refresh then retries
	 * location, because the overlay is still visible.
	 */
	private void locationFail() {
		destroyThread();
		stopThisLocation();

		String networkType = NetWorkUtils.getNetworkTypeName(AppConfig.context);
		if (networkType != "disconnect") {// 联网定位失败

			LocSession.Longitude = 112.504803;
			LocSession.Latitude = 34.632774;
			LocSession.Province = "河南省"; // 省份
			LocSession.City = "洛阳市"; // 城市
			LocSession.Area = "洛龙区"; // 城区
			LocSession.AreaSelect = LocSession.Area; // 选择城区

			loadDataAfterLocation();

		} else {
			// loading--显示定位失败
			mLoadlingProgressBar.setVisibility(View.GONE);
			mLoadingTextView.setText("定位失败,请检查网络并开启GPS后,下拉重试");

			mContext.sendBroadcast(new Intent("intent_broadcast_location_fail"));
		}

		mPullRefreshScrollView.onRefreshComplete();
	}

	private Timer mTimer;
	private TimerTask mTimerTask;

	/**
	 * The handler runs on the thread that calls this method, and counts down from 25 on each
	 * message; the timer sends one message per second starting at once. The 25th message arrives
	 * after about 24 seconds and calls locationFail. A new handler, and with it a fresh count, is
	 * made only after destroyThread has cleared the task.
	 */
	private void setTimerCount() {

		if (mTimerTask == null) {
			Handler handler = new Handler() {

				int endCount = 25;

				@Override
				public void handleMessage(Message msg) {

					switch (msg.what) {
					case 1:
						endCount--;
						if (endCount <= 0) {
							locationFail();
						}
						break;
					default:
						break;
					}
				}
			};

			mTimerTask = new TimerTask() {

				// Once cancelled, the task stops posting messages even if a run is already under
				// way.
				private boolean isGoOn = true;

				@Override
				public void run() {
					if (isGoOn) {
						handler.sendEmptyMessage(1);
					}
				}

				@Override
				public boolean cancel() {
					isGoOn = false;
					return super.cancel();
				}
			};
		}
		// Schedules only when no timer exists, so a repeated start keeps the existing countdown.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(mTimerTask, 0, 1000);
		}
	}

	/**
	 * Cancels the task, then the timer, and clears both references, so the next setTimerCount
	 * builds a new countdown from 25.
	 */
	private void destroyThread() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			mTimerTask = null;
		}
	}
}
