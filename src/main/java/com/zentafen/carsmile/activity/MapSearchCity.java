/*
 * Shows a city picker that returns the chosen city to the calling screen through setResult with
 * code 2 and the extras locationID and locationName. A fixed grid of hot cities and the current
 * location city can be picked at once. The full list is read from a local SQLite file on a
 * background thread and handed back through MessageHandler on the creating thread, which then sets
 * up the list, the letter index bar and the floating letter overlay, and enables search. Typing
 * into the search box filters the loaded list by substring and hides the hot-city and current-city
 * panels until the text is cleared.
 */
package com.zentafen.carsmile.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.dbhelp.CityDBAdmin;
import com.zentafen.carsmile.entity.CityModel;
import com.zentafen.carsmile.widget.MyLetterListView;
import com.yobn.baselib.util.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapSearchCity extends BaseActivity {

	private TextView tvNavBack;
	private ListView mCityLit;
	private BaseAdapter adapter;
	private MyLetterListView letterListView;
	/**
	 * Maps each first-letter key to the list position where that key starts; each ListAdapter
	 * rebuilds it, so after a search it indexes the filtered list.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private Handler handler;
	private OverlayThread overlayThread;// 显示首字母对话框
	private TextView overlay;// 首字母对话框
	private ArrayList<CityModel> mCityNames;
	private SQLiteDatabase database;
	private Handler messageHandler;
	/**
	 * Holds, per list position, the key shown in the overlay; only positions that start a new key
	 * are set, the rest stay null.
	 */
	private String[] sections;
	private LinearLayout layCityTitle;
	private RelativeLayout layHotTitle;
	private EditText etSearch;
	private ImageButton ibtnClear;

	/**
	 * Message code whose payload is a JSON string of hot cities; the shown list loader posts only
	 * City_qiti_list.
	 */
	private static final int City_Hot_List = 100;
	private static final int City_qiti_list = 200;
	private TextView tvMsg;
	/**
	 * Starts with seven fixed cities; hot cities parsed from JSON are appended to it.
	 */
	protected List<CityModel> listData = new ArrayList<CityModel>();
	private LinearLayout lyContainer;
	private ScrollView scContainer;
	private LinearLayout lyline;
	private TextView tvCurCity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_city_window);
		// The looper of the thread running onCreate, so the loader thread's result is handled
		// there, where views may be touched.
		Looper looper = Looper.myLooper();
		messageHandler = new MessageHandler(looper);
		initView();
	}

	private void initView() {
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("选择城市");
		tvNavBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MapSearchCity.this.finish();
			}
		});
		tvCurCity = (TextView) findViewById(R.id.tvCurCity);
		scContainer = (ScrollView) findViewById(R.id.scContainer);
		lyline = (LinearLayout) findViewById(R.id.lyline);
		layCityTitle = (LinearLayout) findViewById(R.id.layCityTitle);
		layHotTitle = (RelativeLayout) findViewById(R.id.layHotTitle);
		etSearch = (EditText) findViewById(R.id.etSearch);
		// Stays disabled until the city list has loaded, so the filter never runs on a null list.
		etSearch.setEnabled(false);
		ibtnClear = (ImageButton) findViewById(R.id.ibtnClear);
		mCityLit = (ListView) findViewById(R.id.city_list);
		letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
		tvMsg = (TextView) findViewById(R.id.tvMsg);
		lyContainer = (LinearLayout) findViewById(R.id.lyContainer);

		CityModel modle1 = new CityModel();
		modle1.CityName = "洛阳";
		CityModel modle2 = new CityModel();
		modle2.CityName = "深圳";
		CityModel modle3 = new CityModel();
		modle3.CityName = "北京";
		CityModel modle4 = new CityModel();
		modle4.CityName = "上海";
		CityModel modle5 = new CityModel();
		modle5.CityName = "广州";
		CityModel modle6 = new CityModel();
		modle6.CityName = "天津";
		CityModel modle7 = new CityModel();
		modle7.CityName = "成都";
		listData.add(modle1);
		listData.add(modle2);
		listData.add(modle3);
		listData.add(modle4);
		listData.add(modle5);
		listData.add(modle6);
		listData.add(modle7);
		// Uses the same 4-column layout as any later hot-city update.
		createHotCityView(listData);

		String curCity;
		// Drops one trailing 市 so the label matches the database names, which are trimmed the same
		// way, e.g. 深圳市 becomes 深圳.
		if (LocSession.City.endsWith("市")) {
			curCity = LocSession.City.substring(0, LocSession.City.length() - 1);
		} else {
			curCity = LocSession.City;
		}

		tvCurCity.setText(curCity);
		tvCurCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent provice = new Intent();
				// The current city is returned with ID 0, the same ID every database row gets.
				provice.putExtra("locationID", 0);
				provice.putExtra("locationName", ((TextView) v).getText());
				setResult(2, provice);
				MapSearchCity.this.finish();
			}
		});

		// The admin's open/close pair runs before the file under CityDBAdmin.DB_PATH is opened
		// directly; getCityNames queries and then closes this direct handle.
		CityDBAdmin dbManager = new CityDBAdmin(this);
		dbManager.openDateBase();
		dbManager.closeDatabase();
		database = SQLiteDatabase.openOrCreateDatabase(CityDBAdmin.DB_PATH
				+ "/" + "china_city_name.db", null);
		// The list and letter bar stay hidden and tvMsg stays visible until MessageHandler gets
		// the loaded list.
		letterListView.setVisibility(View.GONE);
		mCityLit.setVisibility(View.GONE);
		tvMsg.setVisibility(View.VISIBLE);
		getCityList();
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Does nothing before the list loads or when it is empty.
				if (!ListUtils.isEmpty(mCityNames)) {
					String name = etSearch.getText().toString();
					ArrayList<CityModel> searchNames = new ArrayList<CityModel>();
					if (name.length() > 0) {
						ibtnClear.setVisibility(View.VISIBLE);
						for (CityModel cityModel : mCityNames) {
							// Plain substring match on the trimmed name, so 州 matches both 广州 and
							// 郑州; the filtered list gets a new adapter and thus a rebuilt letter
							// index.
							if (cityModel.CityName.contains(name)) {
								searchNames.add(cityModel);
							}
						}
						setAdapter(searchNames);
						toggleSearchPanel(View.GONE);
					} else {
						setAdapter(mCityNames);
						ibtnClear.setVisibility(View.GONE);
						toggleSearchPanel(View.VISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		ibtnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter is reset first; setText then fires onTextChanged with empty text,
				// which sets the full list again.
				setAdapter(mCityNames);
				etSearch.setText("");
				ibtnClear.setVisibility(View.GONE);
				toggleSearchPanel(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The overlay exists only if loading succeeded, and it was added to the WindowManager, not
		// to the layout, so it must be removed here.
		if (overlay != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		}
		super.onDestroy();
	}

	/**
	 * Takes a visibility constant such as View.GONE or View.VISIBLE and applies it to every panel
	 * above the list.
	 */
	private void toggleSearchPanel(int isShow) {
		layHotTitle.setVisibility(isShow);
		scContainer.setVisibility(isShow);
		layCityTitle.setVisibility(isShow);
		lyline.setVisibility(isShow);
	}

	private void getCityList() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();
				ArrayList<CityModel> cityList = null;
				try {
					// On any exception cityList stays null, and MessageHandler turns that into the
					// load-failure text.
					cityList = getCityNames();
				} catch (Exception e) {
					e.printStackTrace();
				}
				message.obj = cityList;
				message.what = City_qiti_list;
				messageHandler.sendMessage(message);
			}
		};
		thread.start();
	}

	/**
	 * Runs on the loader thread and closes both the cursor and the database when done, so it can
	 * run only once per activity.
	 */
	private ArrayList<CityModel> getCityNames() {
		ArrayList<CityModel> names = new ArrayList<CityModel>();
		// Ordering by NameSort puts rows with the same key next to each other, which the section
		// logic in ListAdapter needs.
		Cursor cursor = database
				.rawQuery(
						"SELECT * FROM bsc_location where LocationID<>4118 and LocationID<=3408 and LNAME NOT LIKE '%区' ORDER BY NameSort",
						null);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			CityModel cityModel = new CityModel();
			String lname = cursor.getString(cursor.getColumnIndex("LName"));
			// Cuts at the first 市, so 洛阳市 becomes 洛阳; a name that is only 市 is kept as is.
			if (lname.contains("市") && lname.length() > 1) {
				lname = lname.substring(0, lname.indexOf("市"));
			}
			cityModel.CityName = lname;
			// Database rows carry ID 0, so a choice from the list is identified by name only.
			cityModel.LocationID = 0;
			cityModel.NameSort = cursor.getString(cursor
					.getColumnIndex("NameSort"));
			names.add(cityModel);
		}
		cursor.close();
		database.close();
		return names;
	}

	private void setAdapter(List<CityModel> list) {
		// A null list leaves the current adapter in place.
		if (list != null) {
			adapter = new ListAdapter(this, list);
			mCityLit.setAdapter(adapter);
		}
	}

	/**
	 * 初始化汉语拼音首字母弹出提示框
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		// Added while invisible; the letter listener shows it and OverlayThread hides it again.
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	private void createHotCityView(List<CityModel> hotCitys) {

		if (hotCitys.size() <= 0) {
			return;
		}
		int hotCount = hotCitys.size();
		// Rows are the count divided by 4, rounded up: 7 hot cities give 7 / 4 + 1 = 2 rows.
		int rows = hotCount % 4 == 0 ? hotCount / 4 : hotCount / 4 + 1;
		for (int i = 0; i < rows; i++) {
			LinearLayout layoutTemp = new LinearLayout(MapSearchCity.this);
			layoutTemp.setOrientation(LinearLayout.HORIZONTAL);
			layoutTemp.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
			// Each row is added to lyContainer after any existing rows.
			layoutTemp.setPadding(45, 5, -15, 0);
			layoutTemp.setGravity(Gravity.CENTER);
			// The row has not been laid out yet, so this width is 0 and the cells are sized by
			// their weight of 1.
			int w = layoutTemp.getWidth();
			LayoutParams viewLayout = new LayoutParams(w / 4,
					LayoutParams.WRAP_CONTENT, 1);
			// Always fills 4 cells; cells past the last city (j 7 in the second row of 7) stay
			// blank and unclickable, so the columns line up.
			for (int j = i * 4; j < (i + 1) * 4; j++) {
				TextView tv = new TextView(MapSearchCity.this);
				tv.setPadding(5, 5, 5, 5);
				tv.setBackgroundResource(R.drawable.select_list_item);
				tv.setTextSize(16);
				tv.setTextColor(Color.parseColor("#333333"));
				if (j < hotCount) {
					tv.setText(hotCitys.get(j).CityName);
					// Copied into finals for the click listener; the fixed cities keep the default
					// ID.
					final int cityId = hotCitys.get(j).LocationID;
					final String cityName = hotCitys.get(j).CityName;
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent provice = new Intent();
							provice.putExtra("locationID", cityId);
							provice.putExtra("locationName", cityName);
							setResult(2, provice);
							MapSearchCity.this.finish();
						}
					});
				}
				layoutTemp.addView(tv, viewLayout);
			}
			lyContainer.addView(layoutTemp);
		}
	}

	class CityListOnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			// Reads from whichever adapter is set, so a click in filtered results returns the
			// filtered item.
			CityModel cityModel = (CityModel) mCityLit.getAdapter().getItem(
					pos);
			Intent provice = new Intent();
			provice.putExtra("locationID", cityModel.LocationID);
			provice.putExtra("locationName", cityModel.CityName);
			setResult(2, provice);
			MapSearchCity.this.finish();
		}
	}

	/**
	 * 汉语拼音字母列表监听
	 * 
	 * 
	 */
	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no city in the current adapter are ignored.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				mCityLit.setSelection(position);
				// Positions in alphaIndexer are always section starts, so sections has text there.
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide first makes each new letter restart the 1.5-second
				// timer.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	/**
	 * 设置汉语拼音首字母弹出提示框的显示与隐藏
	 * 
	 * 
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;// 列表加载完之前已选了城市或返回:不再给结束的页面添加首字母浮层窗口
			}
			if (msg.what == City_qiti_list) {
				@SuppressWarnings("unchecked")
				ArrayList<CityModel> cityNames = (ArrayList<CityModel>) msg.obj;
				mCityNames = cityNames;
				if (mCityNames != null) {
					letterListView
							.setOnTouchingLetterChangedListener(new LetterListViewListener());
					alphaIndexer = new HashMap<String, Integer>();
					// Created on this thread, so the delayed hide runs where the overlay may be
					// changed.
					handler = new Handler();
					overlayThread = new OverlayThread();
					// Added only on success, which is why onDestroy checks overlay for null.
					initOverlay();
					setAdapter(mCityNames);
					mCityLit.setOnItemClickListener(new CityListOnItemClick());
					letterListView.setVisibility(View.VISIBLE);
					mCityLit.setVisibility(View.VISIBLE);
					tvMsg.setVisibility(View.GONE);
					etSearch.setEnabled(true);
				} else {
					tvMsg.setText("城市数据加载失败");
				}
			} else if (msg.what == City_Hot_List) {
				String content = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(content);
					// Only State "1" is parsed; otherwise the server's Message text is shown.
					if (json.getString("State").equals("1")) {
						JSONArray jsonArray = json.getJSONArray("Data");
						if (jsonArray.length() != 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								CityModel entityInfo = new CityModel();
								JSONObject obj = jsonArray.getJSONObject(i);
								entityInfo.CityName = obj.getString("LName");
								entityInfo.LocationID = obj.getInt("LocationID");
								entityInfo.NameSort = obj
										.getString("LAbbrName");
								listData.add(entityInfo);
							}
						}
						if (LocSession.HOTCITYDATA == null) {
							LocSession.HOTCITYDATA = new ArrayList<CityModel>();
						}
						// Publishes the fixed cities plus the parsed ones for other screens, then
						// rebuilds the grid from that combined list.
						LocSession.HOTCITYDATA = listData;
						createHotCityView(listData);
					} else {
						AppConfig.alert(json.getString("Message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * ListView的适配器
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<CityModel> list;

		public ListAdapter(Context context, List<CityModel> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			// Building an adapter replaces the shared index fields, so they always match the list
			// on screen.
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];

			// For NameSort values A, A, B this gives alphaIndexer {A: 0, B: 2} and sections [A,
			// null, B].
			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = list.get(i).NameSort;
				// 上一个汉语拼音首字母，如果不存在为" "
				String previewStr = (i - 1) >= 0 ? list.get(i - 1).NameSort
						: " ";
				if (!previewStr.equals(currentStr)) {
					alphaIndexer.put(currentStr, i);
					sections[i] = currentStr;
				}
			}
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_city_item, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(this.list.get(position).CityName);
			String currentStr = this.list.get(position).NameSort;
			String previewStr = (position - 1) >= 0 ? this.list.get(
					position - 1).NameSort : " ";
			// The same rule as in the constructor: the key header is shown only on the first row
			// of each run of equal keys.
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView alpha;// 首字母标题
			TextView name;// 城市名字
		}
	}
}
