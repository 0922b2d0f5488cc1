/*
 * Shows a paged, pull-to-refresh list of stores, keeping only stores that have at least one good,
 * with an auto-scrolling advert gallery as the list header and four buttons that open filter
 * panels. onCreateView builds the view once, then starts three independent requests: the filter
 * lists, which go into LocSession's shared static lists; the adverts; and page one of the stores.
 * A filter pick writes one of mTypeId, mAreaType, mAreaId or mOrder, resets pageIndex to 1 and
 * nulls the adapter before calling loadData, so the next response rebuilds the list. A pull from
 * the start replaces the list and a pull from the end appends a page. butC remembers which
 * button's panel is open, so tapping that button again closes it.
 */
package com.zentafen.carsmile.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.MapActivity;
import com.zentafen.carsmile.activity.SearchActivity;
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
import com.yobn.baselib.service.HttpCache.HttpCacheListener;
import com.yobn.baselib.util.DensityUtil;
import com.yobn.baselib.util.StringUtils;
import com.yobn.baselib.view.imgautoslip.CirclePageIndicator;
import com.yobn.baselib.view.imgautoslip.GuideGallery;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase.Mode;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase.OnRefreshListener;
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
 * 附近商家折扣
 */
public class BActivity extends BaseFragment implements OnItemClickListener, OnClickListener {

	/**
	 * Root view, inflated once and kept for later onCreateView calls; the null check there runs
	 * the whole setup only the first time.
	 */
	private View layout;
	private Context mContext;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;// ActualListView
	/**
	 * 1-based page number sent as "page". Load-more raises it before the request, and the failure
	 * and empty-result paths lower it again, so the next pull asks for the same page.
	 */
	private int pageIndex = 1;
	private int pagesize = 10;
	/**
	 * Backing list handed to the adapter. It is created with the first adapter, cleared and
	 * refilled on refresh, and appended to on load-more.
	 */
	private LinkedList<Store> listItems = null;// 数据的存储
	/**
	 * When null, the next successful response builds a new list and adapter. The filter handlers
	 * null it to force that rebuild.
	 */
	private ShopWithGoodsAdapter adapter;
	private LinearLayout mLoadlingLinearLayout;// 加载中
	private ProgressBar mLoadlingProgressBar;// 加载中的ProgressBar
	private TextView mLoadingTextView;// TextView

	private TextView tvNavBack;// 返回
	private TextView tvNavFinish, tvNavShare;// 右边

	@SuppressWarnings("unused")
	private Button btnC1, btnC2, btnC3, btnC4;

	/**
	 * Shown on btnC2 at setup when not empty, and passed to loadChdFilter.
	 */
	private String selCity;
	/**
	 * Button whose panel is open, or null when every panel is closed.
	 */
	private View butC;

	/**
	 * Current filter state, sent by every loadData call; these defaults are used until a panel
	 * sets them.
	 */
	private int mTypeId = 0;
	private String mTypeName;
	private String mOrder = "0";
	private String mAreaId = "0";
	private String mAreaType = "1";

	private LinearLayout popLinearLayout;
	private LinearLayout localTypeLinearLayout;
	private LinearLayout distanceLinearLayout;
	private LinearLayout orderLinearLayout;
	private LinearLayout filterLinearLayout;
	private TextView clearTextView;
	private LinearLayout clearLayoutView;

	/**
	 * One HttpCache, built from the application context and shared by all requests in this
	 * fragment.
	 */
	private HttpCache httpCache = new HttpCache(AppConfig.context);
	private RelativeLayout headerView;
	/**
	 * Chooses the endpoints: "4S店专场" uses fours and advert_fours, "search" uses search with
	 * mTypeName as keywords, and any other value uses shops with category_id.
	 */
	private String curAction = "";// 3种-->1、4S店专场，2、商家找折扣，3、搜索

	/**
	 * Advert entries, each a map with target_type, target_value, img_url and title. ImageAdapter
	 * and the gallery's selection listener read it.
	 */
	private List<Map<String, String>> imgUrlList = new ArrayList<Map<String, String>>();

	/**
	 * Inflates and wires the view only when layout is null, then detaches the cached layout from
	 * any old parent so it can be returned again. On first creation it also starts the filter,
	 * advert and first-page requests.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// 首先填充各控件的数据
		if (layout == null) {

			// Inflated without attaching, because the container adds the returned view itself.
			layout = inflater.inflate(R.layout.activity_shop_with_goods, container, false);

			mContext = layout.getContext();

			tvNavBack = (TextView) layout.findViewById(R.id.tvNavBack);
			// Removes the back arrow so the slot works as a plain title.
			tvNavBack.setCompoundDrawables(null, null, null, null);
			tvNavBack.setText("全部商家");

			tvNavFinish = (TextView) layout.findViewById(R.id.tvNavFinish);
			Drawable drawable = getResources().getDrawable(R.drawable.ic_search);
			// 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
			if (drawable != null) {
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tvNavFinish.setCompoundDrawables(null, null, drawable, null);
			}
			tvNavFinish.setVisibility(View.VISIBLE);
			tvNavFinish.setOnClickListener(this);

			tvNavShare = (TextView) layout.findViewById(R.id.tvNavShare);
			tvNavShare.setVisibility(View.VISIBLE);
			drawable = getResources().getDrawable(R.drawable.local_shop_location);
			// 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
			if (drawable != null) {
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tvNavShare.setCompoundDrawables(null, null, drawable, null);
			}
			tvNavShare.setOnClickListener(this);

			// 按钮栏
			btnC1 = (Button) layout.findViewById(R.id.btnC1);
			// The category button is hidden for the two modes whose endpoints loadData calls
			// without category_id.
			if (curAction.equals("4S店专场") || curAction.equals("search")) {
				btnC1.setVisibility(View.GONE);
			}
			btnC2 = (Button) layout.findViewById(R.id.btnC2);
			if (!TextUtils.isEmpty(selCity)) {
				btnC2.setText(selCity);
			}
			btnC3 = (Button) layout.findViewById(R.id.btnC3);
			btnC4 = (Button) layout.findViewById(R.id.btnC4);

			btnC1.setOnClickListener(this);
			btnC2.setOnClickListener(this);
			btnC3.setOnClickListener(this);
			btnC4.setOnClickListener(this);

			if (!StringUtils.isEmpty(mTypeName)) {
				btnC1.setText(mTypeName);
			}

			// 加载中
			mLoadlingLinearLayout = (LinearLayout) layout.findViewById(R.id.app_loading);
			mLoadlingProgressBar = (ProgressBar) layout.findViewById(R.id.app_loading_pbar);
			mLoadingTextView = (TextView) layout.findViewById(R.id.app_loading_tip);

			mPullRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
			// BOTH enables pulling from the start (refresh) and from the end (load more);
			// onRefresh tells them apart with getCurrentMode.
			mPullRefreshListView.setMode(Mode.BOTH);

			// Set a listener to be invoked when the list should be refreshed.
			mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
				// Stamps the current date and time as the last-updated label before loading.
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

					// 更新最后刷新时间的标签
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

					// Refresh steps pageIndex back by one, but not below 1, and reloads with
					// isDropDown true, which replaces the list. For example, after pages 1 to 3
					// pageIndex is 3; it becomes 2, and the list is replaced by page 2.
					Mode mode = mPullRefreshListView.getCurrentMode();
					if (mode == Mode.PULL_FROM_START) // 刷新
					{
						if (pageIndex > 1)
							pageIndex -= 1;
						loadData(true, String.valueOf(mTypeId), mAreaType, mAreaId, mOrder);
					} else if (mode == Mode.PULL_FROM_END)// 加载更多
					{
						// Load-more raises the page first; loadData's failure and empty branches
						// lower it again.
						pageIndex += 1;
						loadData(false, String.valueOf(mTypeId), mAreaType, mAreaId, mOrder);
					}
				}
			});

			mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
				}
			});

			mListView = mPullRefreshListView.getRefreshableView();

			// headerView
			headerView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.list_head_gallery, null);
			AbsListView.LayoutParams headreViewLP = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, DensityUtil.dip2px(mContext, 100));
			headerView.setLayoutParams(headreViewLP);

			popLinearLayout = (LinearLayout) layout.findViewById(R.id.lay_pop);
			localTypeLinearLayout = (LinearLayout) layout.findViewById(R.id.lay_type);
			distanceLinearLayout = (LinearLayout) layout.findViewById(R.id.lay_distance);
			orderLinearLayout = (LinearLayout) layout.findViewById(R.id.lay_order);
			filterLinearLayout = (LinearLayout) layout.findViewById(R.id.lay_filter);
			clearTextView = (TextView) layout.findViewById(R.id.clear_text);
			clearTextView.setOnClickListener(this);

			clearLayoutView = (LinearLayout) layout.findViewById(R.id.clear_lay);
			clearLayoutView.setOnClickListener(this);

			// The three requests finish in any order. loadAdvertData and loadData both need
			// mListView and headerView, which are already set above.
			loadFiltersData();
			loadAdvertData();
			loadData(false, String.valueOf(mTypeId), mAreaType, mAreaId, mOrder);

		}

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
		ViewGroup parent = (ViewGroup) layout.getParent();
		if (parent != null) {
			parent.removeView(layout);
		}

		return layout;
	}

	/**
	 * Empties the three shared LocSession filter lists, creating them if needed, and refills them
	 * from the URL cache or from a POST with province and city. The cache key is the endpoint plus
	 * province, city and curAction. The lists are empty until the response arrives, so a panel
	 * opened before then shows nothing.
	 */
	private void loadFiltersData() {

		if (LocSession.CAGEGORY_FILTER == null) {
			LocSession.CAGEGORY_FILTER = new ArrayList<Filter>();
		} else
			LocSession.CAGEGORY_FILTER.clear();

		if (LocSession.AREA_FILTER == null) {
			LocSession.AREA_FILTER = new ArrayList<Filter>();
		} else
			LocSession.AREA_FILTER.clear();

		if (LocSession.SORT_FILTER == null) {
			LocSession.SORT_FILTER = new ArrayList<Filter>();
		} else
			LocSession.SORT_FILTER.clear();

		String action = "http://api.service-host.example/user/v1_1/service.asmx/filters";
		// An empty cached string means nothing is cached for this key, so the network branch runs.
		String typeStr = CacheHelper.getUrlCache(action + LocSession.Province + LocSession.City + curAction);
		if (StringUtils.isEmpty(typeStr)) {
			Map<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("province", LocSession.Province);
			paraMap.put("city", LocSession.City);
			HttpRequest httpRequest = new HttpRequest(action, paraMap);
			httpCache.httpPost(httpRequest, new HttpCacheListener() {

				@Override
				protected void onPreGet() {

				}

				@Override
				protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
					if (httpResponse != null) {
						String content = httpResponse.getResponseBody();
						try {
							JSONObject jsonObject = new JSONObject(content);
							// A false success shows the server's msg and leaves all three lists
							// empty.
							if (jsonObject.getBoolean("success")) {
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

								// The body is cached only when category, nearby and sort are all
								// non-empty, so a partial answer is fetched again next time.
								if (categoryArray.length() > 0 && areaArray.length() > 0 && sortArray.length() > 0)
									CacheHelper.setUrlCache(action + LocSession.Province + LocSession.City + curAction, content);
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
			// The cached body needs no success check because only successful bodies are ever
			// stored.
			JSONObject resultObj;
			try {
				resultObj = new JSONObject(typeStr).getJSONObject("result");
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

	/*
	 * 广告图集
	 */
	private void loadAdvertData() {
		// Posts province, city, area and category_id "0" to advert_fours in 4S mode or
		// advert_shops otherwise. A successful result replaces imgUrlList and adds the header
		// again only when the list is not empty.
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("province", LocSession.Province);
		paraMap.put("city", LocSession.City);
		paraMap.put("area", LocSession.AreaSelect);
		paraMap.put("category_id", "0");

		String comAction = "advert_shops";
		if (curAction.equals("4S店专场")) {
			comAction = "advert_fours";
		} else {
			paraMap.put("category_id", "0");
		}

		HttpRequest httpRequest = new HttpRequest("http://api.service-host.example/user/v1_1/service.asmx/" + comAction, paraMap);
		httpCache.httpPost(httpRequest, new HttpCacheListener() {

			@Override
			protected void onPreGet() {
			}

			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("success")) {
							JSONArray resultArray = jsonObject.getJSONArray("result");
							List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
							// Each item must have all four keys. A missing one throws
							// JSONException before the old header is removed, so the previous
							// adverts stay and the fail alert shows.
							for (int i = 0; i < resultArray.length(); i++) {
								JSONObject resultObj = resultArray.getJSONObject(i);
								Map<String, String> resultItem = new HashMap<String, String>();
								resultItem.put("target_type", resultObj.getString("target_type"));
								resultItem.put("target_value", resultObj.getString("target_value"));
								resultItem.put("img_url", resultObj.getString("img_url"));
								resultItem.put("title", resultObj.getString("title"));
								resultList.add(resultItem);
							}

							imgUrlList.clear();
							// The header is removed before it is re-added, so repeated loads never
							// stack it twice, and an empty result leaves no header at all.
							mListView.removeHeaderView(headerView);
							imgUrlList.addAll(resultList);
							if (imgUrlList.size() <= 0)
								return;

							final GuideGallery images_ga = (GuideGallery) headerView.findViewById(R.id.gallery);
							final CirclePageIndicator pointLinear2 = (CirclePageIndicator) headerView.findViewById(R.id.layPoint2);
							// One indicator dot per advert. The gallery's positions run far past
							// the list size, so the selection listener reduces them modulo the
							// size; with 3 adverts, position 7 lights dot 1.
							pointLinear2.setPageCount(imgUrlList.size());

							ImageAdapter imageAdapter = new ImageAdapter();
							images_ga.setAdapter(imageAdapter);
							images_ga.setTotalSize(imgUrlList.size());
							images_ga.setOnItemSelectedListener(new OnItemSelectedListener() {

								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									pointLinear2.changePointView(position % imgUrlList.size());
								}

								public void onNothingSelected(AdapterView<?> arg0) {
								}
							});
							// Scrolling starts only after the adapter and total size are set, so
							// it cycles over real items.
							images_ga.startAutoScroll();

							mListView.addHeaderView(headerView);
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
	 * Builds nearby_type, nearby_id, sort_id, LocSession's coordinates and the current pageIndex,
	 * plus category_id or keywords depending on curAction. isDropDown true replaces the list and
	 * false appends; the flag also decides how an empty or failed page moves pageIndex.
	 */
	private void loadData(final boolean isDropDown, String typeID, String areaType, String areaID, String orderID) {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("nearby_type", areaType);
		paraMap.put("nearby_id", areaID);
		paraMap.put("sort_id", orderID);
		paraMap.put("longitude", String.valueOf(LocSession.Longitude));
		paraMap.put("latitude", String.valueOf(LocSession.Latitude));
		paraMap.put("page", String.valueOf(pageIndex));

		// shops
		String comAction = "shops";
		if (curAction.equals("4S店专场")) {
			comAction = "fours";
		} else if (curAction.equals("search")) {
			comAction = "search";
			paraMap.put("keywords", mTypeName);
		} else {
			paraMap.put("category_id", typeID);
		}

		HttpRequest httpRequest = new HttpRequest("http://api.service-host.example/user/v1_1/service.asmx/" + comAction, paraMap);
		httpCache.httpPost(httpRequest, new HttpCacheListener() {

			@Override
			protected void onPreGet() {
				// The full-screen loading panel appears only when there is no adapter, which
				// happens on the first load or after a filter change; pulls on an existing list
				// keep it visible.
				if (adapter == null) {
					mListView.setVisibility(View.GONE);
					mLoadlingLinearLayout.setVisibility(View.VISIBLE);
					mLoadlingProgressBar.setVisibility(View.VISIBLE);
					mLoadingTextView.setText(R.string.app_loading);
				}
			}

			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				if (httpResponse != null) {
					mLoadlingLinearLayout.setVisibility(View.GONE);
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);

						if (jsonObject.getBoolean("success")) {
							JSONArray resultArray = jsonObject.getJSONArray("result");
							List<Store> stores = new ArrayList<Store>();
							// Stores with no goods are dropped before counting. For example, with
							// 10 stores of which 3 have no goods, 7 are shown, and a page where no
							// store has goods counts as empty.
							List<Store> allStores = Store.getInfoList(resultArray);
							for (int i = 0; i < allStores.size(); i++) {
								if (allStores.get(i).getGoods().size() > 0)
									stores.add(allStores.get(i));
							}

							int count = stores.size();
							if (count > 0) {
								if (isDropDown)// 刷新
								{
									// Even a refresh may have no adapter, for example after a
									// failed load nulled it, so both branches can create one.
									if (adapter == null) {
										listItems = new LinkedList<Store>();
										listItems.addAll(stores);
										adapter = new ShopWithGoodsAdapter(mContext, listItems);
										mListView.setAdapter(adapter);
									} else {
										
										listItems.clear();
										listItems.addAll(stores);
										adapter.notifyDataSetChanged();
									}
								}
								// 加载更多
								else {
									if (adapter == null) {
										listItems = new LinkedList<Store>();
										listItems.addAll(stores);
										adapter = new ShopWithGoodsAdapter(mContext, listItems);
										mListView.setAdapter(adapter);
									} else {
										listItems.addAll(stores);
										adapter.notifyDataSetChanged();
									}
								}
								mListView.setVisibility(View.VISIBLE);
							} else {
								// For an empty result, a refresh steps the page back and alerts. A
								// load-more on page 1 (a first load or a new filter) swaps the
								// list for the "none" message. A later load-more steps back to the
								// last page that had data.
								if (isDropDown) {
									if (pageIndex > 1)
										pageIndex -= 1;
									AppConfig.alert(R.string.app_loading_more);
								} else {
									if (pageIndex == 1) {
										mLoadlingLinearLayout.setVisibility(View.VISIBLE);
										mLoadlingProgressBar.setVisibility(View.GONE);
										mLoadingTextView.setVisibility(View.VISIBLE);
										mListView.setVisibility(View.GONE);
										mLoadingTextView.setText(R.string.app_net_loading_none);
									} else {
										if (pageIndex > 1)
											pageIndex -= 1;
										AppConfig.alert(R.string.app_loading_more);
									}
								}

							}
						} else {
							// A server-side failure undoes only a load-more's page increment; a
							// refresh has already stepped back in onRefresh.
							if (!isDropDown && pageIndex > 1)
								pageIndex -= 1;
							AppConfig.alert(jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						if (!isDropDown && pageIndex > 1)
							pageIndex -= 1;
						AppConfig.alert(R.string.app_loading_fail);
					}
				} else {

					// With no response, the adapter is dropped and the list hidden, so the next
					// success builds everything again from the panel state.
					if (!isDropDown && pageIndex > 1)
						pageIndex -= 1;
					AppConfig.alert(R.string.app_loading_fail);
					mLoadlingProgressBar.setVisibility(View.INVISIBLE);
					mLoadingTextView.setText(R.string.app_loading_fail);
					mListView.setAdapter(null);
					adapter = null;
					mListView.setVisibility(View.INVISIBLE);
				}
				// Runs after each of the branches above, so the pull indicator always stops.
				mPullRefreshListView.onRefreshComplete();
			}
		});

	}

	/** 列表点击事件 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Only prints the clicked position to standard output.
		System.out.println("arg2-->" + arg2);
	}

	/**
	 * 顶部栏和清除按钮的点击事件处理
	 */
	public void onClick(View v) {
		// Buttons 1 to 3 toggle their panels: the open button's second tap closes it, and any
		// other tap shows only that button's panel and disables the list underneath.
		switch (v.getId()) {
		case R.id.clear_lay:
			closePopView();
			break;
		case R.id.btnC1:
			if (v.equals(butC)) {
				closePopView();
			} else {
				mListView.setEnabled(false);
				showLocalTypeListView();

				popLinearLayout.setVisibility(View.VISIBLE);
				localTypeLinearLayout.setVisibility(View.VISIBLE);
				distanceLinearLayout.setVisibility(View.GONE);
				orderLinearLayout.setVisibility(View.GONE);
				filterLinearLayout.setVisibility(View.GONE);
				butC = v;
			}

			break;
		case R.id.btnC2:
			if (v.equals(butC)) {
				closePopView();
			} else {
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
		case R.id.btnC3:
			if (v.equals(butC)) {
				closePopView();
			} else {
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
		case R.id.btnC4:
			// Expects LocSession.CHD_AREA to be non-null. An empty list triggers a fetch, which
			// fills the panel when it returns; otherwise the stored list is shown. This runs
			// before the toggle check, so it happens on a closing tap as well.
			if (LocSession.CHD_AREA.size() <= 0) {
				loadChdFilter(selCity);
			} else
				showFilterListView(LocSession.CHD_AREA);

			if (v.equals(butC)) {
				closePopView();
			} else {
				mListView.setEnabled(false);

				popLinearLayout.setVisibility(View.VISIBLE);
				localTypeLinearLayout.setVisibility(View.GONE);
				distanceLinearLayout.setVisibility(View.GONE);
				orderLinearLayout.setVisibility(View.GONE);
				filterLinearLayout.setVisibility(View.VISIBLE);
				butC = v;
			}

			break;
		case R.id.clear_text:
			closePopView();
			break;
		case R.id.tvNavFinish:
			// Both nav buttons open another activity and leave the filter state unchanged.
			Intent searchIntent = new Intent(mContext, SearchActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.tvNavShare:
			Intent mapIntent = new Intent(mContext, MapActivity.class);
			startActivity(mapIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * 关闭筛选弹出层
	 */
	private void closePopView() {
		// Hides every panel, re-enables the list and clears butC, so the next tap on any button
		// opens its panel.
		popLinearLayout.setVisibility(View.GONE);
		localTypeLinearLayout.setVisibility(View.GONE);
		distanceLinearLayout.setVisibility(View.GONE);
		orderLinearLayout.setVisibility(View.GONE);
		filterLinearLayout.setVisibility(View.GONE);
		mListView.setEnabled(true);
		butC = null;
	}

	/**
	 * 商品分类
	 */
	private void showLocalTypeListView() {
		// Lists LocSession.CAGEGORY_FILTER and marks the entry whose name matches btnC1's text.
		// The copy holds the same Filter objects, so selection flags persist in the shared list
		// across openings.
		ListView typeListView = (ListView) layout.findViewById(R.id.type_name_list_view);
		typeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		final ArrayList<Filter> listDate = new ArrayList<Filter>();
		for (int i = 0; i < LocSession.CAGEGORY_FILTER.size(); i++) {
			if (LocSession.CAGEGORY_FILTER.get(i).getName().equals(btnC1.getText()))
				LocSession.CAGEGORY_FILTER.get(i).setSelected(true);
			listDate.add(LocSession.CAGEGORY_FILTER.get(i));
		}
		final LocalTypeAdapter2 adapter1 = new LocalTypeAdapter2(mContext, R.layout.list_localtype_item, listDate);
		typeListView.setAdapter(adapter1);
		typeListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Other selections are cleared only when the tapped entry is not already selected.
				if (!listDate.get(i).isSelected()) {
					for (int j = 0; j < listDate.size(); j++) {
						if (listDate.get(j).isSelected())
							listDate.get(j).setSelected(false);
					}
				}

				// An entry with children opens the child column and stays selected without
				// loading; a leaf applies the filter straight away.
				if (listDate.get(i).getChildren().size() > 0) {
					showLocalTypeChdListView(listDate.get(i).getChildren());
					listDate.get(i).setSelected(true);
					adapter1.notifyDataSetChanged();
				}
				else {
					// 筛选再加载，刷新3个id
					Filter filter = listDate.get(i);
					// Page 1 plus a null adapter makes the next response rebuild the list, and an
					// empty first page shows the "none" message.
					pageIndex = 1;
					adapter = null;
					// Integer.valueOf throws NumberFormatException unless the filter id is
					// numeric.
					mTypeId = Integer.valueOf(filter.getId());
					mTypeName = filter.getName();

					loadData(false, String.valueOf(mTypeId), mAreaType, mAreaId, mOrder);
					btnC1.setText(mTypeName);
					closePopView();
				}


			}
		});
	}

	/**
	 * 商品分类 子类
	 */
	private void showLocalTypeChdListView(List<Filter> list) {
		// Second column for a category's children. A tap applies the child's id as the type,
		// relabels btnC1 and closes the panels; no selection flag is set here.
		ListView typeItemListView = (ListView) layout.findViewById(R.id.type_name_chd_list_view);

		final ArrayList<Filter> listDate = new ArrayList<Filter>();
		for (int i = 0; i < list.size(); i++) {
			listDate.add(list.get(i));
		}
		LocalTypeChdAdapter2 adapter1 = new LocalTypeChdAdapter2(mContext, R.layout.list_localtype_chd_item, listDate);
		typeItemListView.setAdapter(adapter1);
		typeItemListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Filter chdType = listDate.get(i);
				// 筛选再加载，刷新3个id
				pageIndex = 1;
				adapter = null;
				mTypeId = Integer.valueOf(chdType.getId());
				mTypeName = chdType.getName();

				loadData(false, String.valueOf(mTypeId), mAreaType, String.valueOf(mAreaId), mOrder);
				btnC1.setText(mTypeName);
				closePopView();
			}
		});
	}

	/**
	 * 区域选择
	 */
	private void showCityListView() {
		// Same pattern as the category panel, over LocSession.AREA_FILTER matched against btnC2's
		// text, except that the tapped entry is always marked selected.
		ListView typeListView = (ListView) layout.findViewById(R.id.distance_list_view);
		typeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		final ArrayList<Filter> listDate = new ArrayList<Filter>();

		for (int i = 0; i < LocSession.AREA_FILTER.size(); i++) {
			if (LocSession.AREA_FILTER.get(i).getName().equals(btnC2.getText()))
				LocSession.AREA_FILTER.get(i).setSelected(true);
			listDate.add(LocSession.AREA_FILTER.get(i));
		}
		final LocalTypeAdapter2 adapter1 = new LocalTypeAdapter2(mContext, R.layout.list_localtype_item, listDate);
		typeListView.setAdapter(adapter1);
		typeListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (!listDate.get(i).isSelected()) {
					for (int j = 0; j < listDate.size(); j++) {
						if (listDate.get(j).isSelected())
							listDate.get(j).setSelected(false);
					}
					listDate.get(i).setSelected(true);
					adapter1.notifyDataSetChanged();
				}

				// An area with children only opens its child column; the list is not reloaded
				// until a leaf is picked.
				if (listDate.get(i).getChildren().size() > 0) {
					showCityChlListView(listDate.get(i).getChildren());
				} else {
					Filter filter = listDate.get(i);
					// 筛选再加载，刷新3个id
					pageIndex = 1;
					adapter = null;
					// Both the id and the type come from the picked area and are sent as nearby_id
					// and nearby_type; mTypeName takes the area name for btnC2.
					mAreaId = filter.getId();
					mAreaType = filter.getType();
					mTypeName = filter.getName();

					loadData(false, String.valueOf(mTypeId), mAreaType, String.valueOf(mAreaId), mOrder);
					btnC2.setText(mTypeName);
					closePopView();
				}

			}
		});
	}

	/**
	 * 区域选择 子类
	 */
	private void showCityChlListView(List<Filter> list) {
		// Child areas, marking the one that matches btnC2's text. A tap selects it, stores its id
		// and type, reloads from page 1 and closes the panels.
		ListView typeItemListView = (ListView) layout.findViewById(R.id.distance_chl_list_view);

		final ArrayList<Filter> listDate = new ArrayList<Filter>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getName().equals(btnC2.getText()))
				list.get(i).setSelected(true);
			listDate.add(list.get(i));
		}
		final LocalTypeChdAdapter2 adapter1 = new LocalTypeChdAdapter2(mContext, R.layout.list_localtype_chd_item, listDate);
		typeItemListView.setAdapter(adapter1);
		typeItemListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (!listDate.get(i).isSelected()) {
					for (int j = 0; j < listDate.size(); j++) {
						if (listDate.get(j).isSelected())
							listDate.get(j).setSelected(false);
					}
					listDate.get(i).setSelected(true);
					adapter1.notifyDataSetChanged();
				}
				Filter chdType = listDate.get(i);
				// 筛选再加载，刷新3个id
				pageIndex = 1;
				adapter = null;
				mAreaId = chdType.getId();
				mAreaType = chdType.getType();
				mTypeName = chdType.getName();

				loadData(false, String.valueOf(mTypeId), mAreaType, mAreaId, mOrder);
				btnC2.setText(mTypeName);
				closePopView();
			}
		});
	}

	/**
	 * 排序选择
	 */
	private void showSortListView() {
		// Sort panel over LocSession.SORT_FILTER, matched against btnC3's text.
		ListView typeListView = (ListView) layout.findViewById(R.id.order_list_view);
		typeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		final ArrayList<Filter> listDate = new ArrayList<Filter>();
		for (int i = 0; i < LocSession.SORT_FILTER.size(); i++) {
			if (LocSession.SORT_FILTER.get(i).getName().equals(btnC3.getText()))
				LocSession.SORT_FILTER.get(i).setSelected(true);
			listDate.add(LocSession.SORT_FILTER.get(i));
		}
		final LocalTypeAdapter2 adapter1 = new LocalTypeAdapter2(mContext, R.layout.list_localtype_item, listDate);
		typeListView.setAdapter(adapter1);
		typeListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (!listDate.get(i).isSelected()) {
					for (int j = 0; j < listDate.size(); j++) {
						if (listDate.get(j).isSelected())
							listDate.get(j).setSelected(false);
					}
					listDate.get(i).setSelected(true);
					adapter1.notifyDataSetChanged();
				}

				// An entry with children only changes the selection and keeps the panel open; only
				// an entry without children applies the sort.
				if (listDate.get(i).getChildren() != null && listDate.get(i).getChildren().size() > 0) {
				} else {
					Filter filter = listDate.get(i);
					// 筛选再加载，刷新3个id
					pageIndex = 1;
					adapter = null;
					// The picked id is sent as sort_id on this and every later load.
					mOrder = filter.getId();
					mTypeName = filter.getName();

					loadData(false, String.valueOf(mTypeId), mAreaType, mAreaId, mOrder);
					btnC3.setText(mTypeName);
					closePopView();
				}

			}
		});
	}

	// 加载4S城区的筛选
	private void loadChdFilter(String areaName) {
		// The cache key is the action string alone, so one stored list serves every city. On a
		// miss, a GET with fixed id and uid parameters goes to another host, and its URL is built
		// from the request's URL and parameters.
		String action = "http://api.service-host.example/user/v1_1/service.asmx/getAreas";
		String typeStr = CacheHelper.getUrlCache(action);
		if (StringUtils.isEmpty(typeStr)) {
			Map<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("id", "509");
			paraMap.put("uid", "0");
			HttpRequest httpRequest = new HttpRequest("http://goods.partner-host.example:81/open/goods/index?", paraMap);
			String connStr = httpRequest.getUrl() + httpRequest.getParas();
			httpCache.httpGet(connStr, new HttpCacheListener() {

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
							JSONArray array = new JSONObject(content).getJSONArray("value");
							// Only a non-empty array is stored in CHD_AREA, cached and shown. An
							// empty or unparsable body leaves CHD_AREA unchanged, so the next
							// btnC4 tap fetches again.
							if (array.length() > 0) {
								// "全城" always comes first, followed by each item's trimmed areaID.
								cityList.add("全城");
								for (int i = 0; i < array.length(); i++) {
									cityList.add(array.getJSONObject(i).getString("areaID").trim());
								}
								LocSession.CHD_AREA = cityList;
								CacheHelper.setUrlCache(action, content);
								showFilterListView(cityList);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});

		} else {
			// The cached branch adds "全城" even when the array is empty. A JSON error leaves
			// CHD_AREA and the panel unchanged.
			try {
				ArrayList<String> cityList = new ArrayList<String>();
				try {
					JSONArray array = new JSONObject(typeStr).getJSONArray("value");
					cityList.add("全城");
					for (int i = 0; i < array.length(); i++) {
						cityList.add(array.getJSONObject(i).getString("areaID").trim());
					}
					LocSession.CHD_AREA = cityList;
					showFilterListView(cityList);
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (JsonSyntaxException e) {
			}
		}
	}
	/**
	 * 自定义的区域选择
	 */
	private void showFilterListView(final List<String> areaList) {
		// CityAdapter shows the area names and is also given btnC4. A tap writes the name onto
		// btnC4 and reloads from page 1 with the current type, area and order fields.
		ListView listCityView = (ListView) layout.findViewById(R.id.filter_list_view);
		ArrayAdapter<String> adapter1 = new CityAdapter(mContext, R.layout.list_localtype_chd_item, areaList, btnC4);
		listCityView.setAdapter(adapter1);
		listCityView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				btnC4.setText(areaList.get(i));
	
				pageIndex = 1;
				adapter = null;
				loadData(false, String.valueOf(mTypeId), mAreaType, mAreaId, mOrder);
				closePopView();
			}
		});
	}

	/**
	 * Hides all panels and returns true when any of them was visible; returns false when none was
	 * open.
	 */
	@SuppressWarnings("deprecation")
	public boolean onBackPressed() {
	
		if (popLinearLayout.getVisibility() == View.VISIBLE || localTypeLinearLayout.getVisibility() == View.VISIBLE
				|| distanceLinearLayout.getVisibility() == View.VISIBLE || orderLinearLayout.getVisibility() == View.VISIBLE
				|| filterLinearLayout.getVisibility() == View.VISIBLE) {
			popLinearLayout.setVisibility(View.GONE);
			localTypeLinearLayout.setVisibility(View.GONE);
			distanceLinearLayout.setVisibility(View.GONE);
			orderLinearLayout.setVisibility(View.GONE);
			filterLinearLayout.setVisibility(View.GONE);
			mListView.setEnabled(true);
			butC = null;
			return true;
		}
		return false;
	}

	/**
	 * Feeds the advert gallery with a count far larger than the data, mapping each position back
	 * onto imgUrlList with modulo. imgUrlList must not be empty, or the modulo divides by zero;
	 * loadAdvertData sets this adapter only after checking that.
	 */
	public class ImageAdapter extends BaseAdapter {
	
		/**
		 * The number of views
		 */

		@Override
		public int getCount() {
			// The huge count lets the gallery keep scrolling forward and cycling through the
			// adverts.
			return Integer.MAX_VALUE;
		}

		/**
		 * The item at position, wrapping around the list
		 */
		@Override
		public Object getItem(int position) {
			// For example, with 4 adverts, position 9 returns entry 1.
			return imgUrlList.get(position % imgUrlList.size());
		}

		@Override
		public long getItemId(int position) {
			// The id is the raw position, not the wrapped index.
			return position;
		}

		/**
		 * create a new ImageView each item view,and should use a view/if is not
		 * null,and do't new ImageView.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled views keep their ImageView in the tag, so findViewById runs only when a row
			// is first inflated.
			HolderView holderView;
			if (convertView == null) {
				holderView = new HolderView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_autoslip, null);
				holderView.ivPic = (ImageView) convertView.findViewById(R.id.gallery_image);
				holderView.ivPic.setScaleType(ScaleType.CENTER_CROP);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			Map<String, String> dataItem = (Map<String, String>) getItem(position);
			// The ImageView is tagged with its URL, so a recycled view carries the URL of its
			// current item.
			holderView.ivPic.setTag(dataItem.get("img_url"));
			if (!TextUtils.isEmpty(dataItem.get("img_url")) && dataItem.get("img_url").contains("drawable://")) {
				int index = dataItem.get("img_url").lastIndexOf("/");
				int urlId = Integer.valueOf(dataItem.get("img_url").substring(index + 1));
				holderView.ivPic.setImageResource(urlId);
				
			} else {
				ImageLoaderUtil.getInstance().displayImage(dataItem.get("img_url"), holderView.ivPic, false);
			}
			return convertView;
		}

		/**
		 * Row holder stored in the convertView tag.
		 */
		class HolderView {
			private ImageView ivPic;
		}
	}

}
