/*
 * Shows a search screen with a text box, paged hot-keyword grids fetched from the server, and a
 * local search history. The history is a list of up to ten strings stored as JSON under the
 * preference key "KeyWord". It is loaded at start, updated on each search and cleared through a
 * list footer. Every path that starts a search, whether the search button, a history row, a hot
 * keyword or a suggestion row, ends in toSeachResultActivity. That method opens
 * ShopWithGoodsActivity with the keyword.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.adapter.HotSearchAdapter;
import com.zentafen.carsmile.adapter.MyViewPagerAdapter;
import com.zentafen.carsmile.adapter.PageControl;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private EditText etSearch;
	private ImageView ivClearName;
	/**
	 * lvSearchAlert shows alertList through alertSearchAdapter, and lvHistorySearch shows
	 * historyList through historySearchAdapter, so each list must be changed before its adapter is
	 * notified.
	 */
	private ListView lvSearchAlert, lvHistorySearch;
	private List<String> alertList = new ArrayList<String>();
	private AlertSearchAdapter alertSearchAdapter = new AlertSearchAdapter();
	private LinearLayout historyFooter; // 搜索历史的底部
	private Gson mGson = new Gson();
	private List<String> historyList = new ArrayList<String>();
	private HistorySearchAdapter historySearchAdapter = new HistorySearchAdapter();
	/**
	 * lastSearchTip is the keyword most recently recorded in history, used to skip an immediate
	 * repeat. currentSearchTip is the trimmed text of the search box, kept current by its
	 * TextWatcher.
	 */
	private String lastSearchTip;
	private String currentSearchTip;
	private HttpCache httpCache = new HttpCache(AppConfig.context);
	private List<String> hotList = new ArrayList<String>();

	private MyViewPagerAdapter adapter;

	private ViewPager viewPager;

	private PageControl pageControl;

	/**
	 * Each hot-search page holds this many keywords. It is a float so the page-count division is
	 * not truncated.
	 */
	private static final float APP_PAGE_SIZE = 9.0f;

	private InputMethodManager inputMethodManager;
	private TextView tvBack, tvSearch, tvHistorySearch;
	private LinearLayout layLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);

		// initView must run first, because getHotSearchData and getHistorySearchData use
		// layLoading, tvHistorySearch and historyFooter, which it binds.
		initView();
		initVariable();
		getHotSearchData();
	}

	/**
	 * 获取热门搜索数据
	 */
	private void getHotSearchData() {

		// Posts a request to the hot-search endpoint. A response with "success" true carries a
		// "result" array of objects whose "keywords" fill hotList, and those keywords are split
		// into 3-column GridView pages inside the ViewPager.
		HttpRequest httpRequest = new HttpRequest(
				"http://api.demo-shop.example/user/v1_1/service.asmx/search_hot");
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {

			@Override
			protected void onPreGet() {
				layLoading.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostGet(HttpResponse httpResponse,
					boolean isInCache) {
				// A null response or a JSON error leaves the current pages untouched, and the
				// loading view is still hidden below.
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("success")) {
							JSONArray resultArray = jsonObject
									.getJSONArray("result");
							hotList.clear();
							for (int i = 0; i < resultArray.length(); i++) {
								hotList.add(resultArray.getJSONObject(i)
										.getString("keywords"));
							}
							// 页数
							int PageCount = (int) Math
									.ceil(hotList.size() / APP_PAGE_SIZE);

							Map<Integer, GridView> map = new HashMap<Integer, GridView>();
							for (int i = 0; i < PageCount; i++) {
								GridView appPage = new GridView(
										SearchActivity.this);
								appPage.setSelector(getResources().getDrawable(
										R.color.transparent));
								appPage.setHorizontalSpacing(10);
								appPage.setVerticalSpacing(10);

								// 把每一页的数据传给GridVew
								final HotSearchAdapter adapter = new HotSearchAdapter(
										SearchActivity.this, hotList, i);
								appPage.setAdapter(adapter);

								appPage.setNumColumns(3);
								appPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// Maps the tapped cell back to hotList, for example page
										// 1, position 2 gives 1 * 9 + 2 = index 11.
										toSeachResultActivity(hotList
												.get((adapter.getPage()
														* (int) APP_PAGE_SIZE + position)));
									}
								});

								map.put(i, appPage);
							}

							ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
							pageControl = new PageControl(SearchActivity.this,
									(LinearLayout) group, PageCount);

							adapter = new MyViewPagerAdapter(
									SearchActivity.this, map);
							viewPager.setAdapter(adapter);
							viewPager
									.setOnPageChangeListener(new MyListener());
						}
					} catch (JSONException e) {
					}
				}
				layLoading.setVisibility(View.GONE);
			}
		});
		// Loads the stored history right after the hot-search request is handed to httpCache.
		getHistorySearchData();
	}

	/**
	 * 获取历史记录
	 */
	private void getHistorySearchData() {
		layLoading.setVisibility(View.VISIBLE);
		historyList.clear();
		// The history is kept as a Gson-serialized List<String>. An empty or missing string leaves
		// historyList empty.
		String keyWordJsonString = PreferencesUtils.getString(
				AppConfig.context, "KeyWord");
		if (!TextUtils.isEmpty(keyWordJsonString)) {
			List<String> mlist = mGson.fromJson(keyWordJsonString,
					new TypeToken<List<String>>() {
					}.getType());
			for (int i = 0; i < mlist.size(); i++) {
				historyList.add(mlist.get(i));
			}
		}
		// The history title and the clear footer are shown only when at least one entry exists.
		if (historyList.size() > 0) {
			tvHistorySearch.setVisibility(View.VISIBLE);
			historyFooter.setVisibility(View.VISIBLE);
		} else {
			tvHistorySearch.setVisibility(View.GONE);
			historyFooter.setVisibility(View.GONE);
		}
		historySearchAdapter.notifyDataSetChanged();
		layLoading.setVisibility(View.GONE);
	}

	private void initVariable() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Opens the soft keyboard when the screen appears and resizes the layout around it.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@SuppressLint("NewApi")
	private void initView() {
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);
		tvSearch = (TextView) findViewById(R.id.tvSearch);
		tvSearch.setOnClickListener(this);
		layLoading = (LinearLayout) findViewById(R.id.layLoading);
		ivClearName = (ImageView) findViewById(R.id.ivClearName);
		ivClearName.setOnClickListener(this);
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					// The clear icon is visible only while the box has text. The visibility checks
					// avoid setting the state it already has.
					if (ivClearName.getVisibility() == View.GONE)
						ivClearName.setVisibility(View.VISIBLE);
				} else {
					if (ivClearName.getVisibility() == View.VISIBLE)
						ivClearName.setVisibility(View.GONE);
				}
				currentSearchTip = s.toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		lvSearchAlert = (ListView) findViewById(R.id.lvSearchAlert);
		lvSearchAlert.setAdapter(alertSearchAdapter);
		lvSearchAlert.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tapped suggestion is recorded in history before the search is opened.
				refreshHistoryData(alertList.get(position));
				toSeachResultActivity(alertList.get(position));
			}
		});

		viewPager = (ViewPager) findViewById(R.id.myviewpager);// 热门搜索

		lvHistorySearch = (ListView) findViewById(R.id.lvHistorySearch);

		// The clear-history footer is inflated without a parent and added before setAdapter, which
		// ListView requires on older platform versions.
		historyFooter = (LinearLayout) LayoutInflater.from(getBaseContext())
				.inflate(R.layout.activity_search_history_list_footer, null);
		historyFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				historyList.clear();
				// Resetting lastSearchTip lets the same keyword be recorded again after a clear.
				// Writing null to "KeyWord" makes the next load see an empty string and start with
				// no history.
				lastSearchTip = null;
				historySearchAdapter.notifyDataSetChanged();
				tvHistorySearch.setVisibility(View.GONE);
				historyFooter.setVisibility(View.GONE);
				PreferencesUtils.putString(AppConfig.context, "KeyWord", null);
			}
		});
		lvHistorySearch.addFooterView(historyFooter);

		lvHistorySearch.setAdapter(historySearchAdapter);
		lvHistorySearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toSeachResultActivity(historyList.get(position));
			}
		});

		// tvHistorySearch is bound last, but the footer listener reads it only when clicked, after
		// this method has finished.
		tvHistorySearch = (TextView) findViewById(R.id.tvHistorySearch);

	}

	/**
	 * Moves newText to the front of the history and persists it. Blank text, or text equal to the
	 * last recorded keyword, is ignored.
	 */
	protected void refreshHistoryData(String newText) {
		// 不重复并且不为空刷新一次历史数据
		if (!TextUtils.isEmpty(newText) && !(newText.equals(lastSearchTip))) {
			lastSearchTip = newText;
			// Dropping the oldest entry when there are more than nine keeps the list at ten or
			// fewer after the insert below.
			if (historyList.size() > 9) {
				historyList.remove(historyList.size() - 1);
			}
			for (int i = 0; i < historyList.size(); i++) {
				if (historyList.get(i).equals(lastSearchTip)) {
					historyList.remove(i);
				}
			}
			historyList.add(0, lastSearchTip);
			historySearchAdapter.notifyDataSetChanged();
			tvHistorySearch.setVisibility(View.VISIBLE);
			historyFooter.setVisibility(View.VISIBLE);
			PreferencesUtils.putString(AppConfig.context, "KeyWord",
					mGson.toJson(historyList));
		}
	}

	/**
	 * Backs the suggestion list with alertList. getItem and getItemId return placeholders, so
	 * clicks read alertList directly by position.
	 */
	class AlertSearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return alertList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View view = LayoutInflater.from(getBaseContext()).inflate(
					R.layout.activity_search_alert_item, null);
			TextView tvAlert = (TextView) view.findViewById(R.id.tvAlert);
			TextView tvSearchTimes = (TextView) view
					.findViewById(R.id.tvSearchTimes);
			tvAlert.setText(alertList.get(position));
			// The count label is built from the row position.
			tvSearchTimes.setText(position + "次搜索");
			return view;
		}

	}

	/**
	 * Backs the history list with historyList. Footer rows are added by ListView, not by this
	 * adapter.
	 */
	class HistorySearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return historyList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getBaseContext()).inflate(
					R.layout.activity_search_history_item, null);
			TextView tvHistory = (TextView) view.findViewById(R.id.tvHistory);
			tvHistory.setText(historyList.get(position));
			return view;
		}

	}

	private void hideSoftInput() {
		// Hides the keyboard only when the manager exists and some view holds focus, since the
		// window token comes from that view.
		if (inputMethodManager != null) {
			View v = getCurrentFocus();
			if (v != null)
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClearName:
			etSearch.setText("");
			break;
		case R.id.tvBack:
			hideSoftInput();
			onBackPressed();
			break;
		case R.id.tvSearch:
			// Uses the trimmed text kept by the TextWatcher. Empty text neither records history
			// nor starts a search.
			refreshHistoryData(currentSearchTip);
			toSeachResultActivity(currentSearchTip);
			break;
		default:
			break;
		}
	}

	private void toSeachResultActivity(String keyString) {
		// Blank keywords are ignored. The city extra falls back to "全城" when LocSession.AreaSelect
		// is empty, and "action" is set to "search".
		if (!TextUtils.isEmpty(keyString)) {
			Intent intent = new Intent(this, ShopWithGoodsActivity.class);
			intent.putExtra("typeName", keyString);
			if (TextUtils.isEmpty(LocSession.AreaSelect)) {
				intent.putExtra("selCity", "全城");
			} else {
				intent.putExtra("selCity", LocSession.AreaSelect);
			}
			intent.putExtra("action", "search");
			startActivity(intent);
		}
	}

	/**
	 * Keeps the PageControl dots in step with the ViewPager page that is shown.
	 */
	class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// pageControl is created in the same hot-search callback that installs this listener,
			// so it exists before any page change.
			pageControl.selectPage(position);
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
