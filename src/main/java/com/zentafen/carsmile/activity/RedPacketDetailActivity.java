/*
 * Shows one red packet, identified by the "id" extra, to a logged-in user. initView builds a
 * pull-to-zoom scroll view from inflated header and content layouts, binds the views inside them,
 * and sets up a navigation bar whose background gets more opaque as the header scrolls away.
 * initVariable styles the header, creates a phone-choice dialog over the shared phoneList, and
 * calls loadDate. loadDate posts the token and id, fills the views from the parsed RedPacket,
 * rebuilds phoneList and stores the coordinates. onClick relies on that stored state: the map
 * opens only with both coordinates, and the call dialog opens only when a number exists.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.dialog.SingleSelectListDialog;
import com.zentafen.carsmile.entity.RedPacket;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.view.pulltozoom.PullToZoomScrollViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketDetailActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout layNavMain, layRedPacket;
	private PullToZoomScrollViewEx scrollView;
	private ImageView ivUserPic, ivRedUseBG, ivAdvert;
	private LinearLayout layAdvert;
	private TextView tvNavBack, tvName, tvGreet, tvPrice, tvShopName, tvShopAddress, tvhbType;
	private LinearLayout layShopsDetail, layCallTel;
	private View tvTop;

	private String hbId;
	/**
	 * These stay null until a detail response succeeds, and onClick treats an empty value as no
	 * location.
	 */
	private String latitude, longitude;

	/**
	 * Starting alpha of the navigation background on the Drawable scale of 0 to 255, where 100 is
	 * partly see-through.
	 */
	public static final int ALPHA_START = 100;
	private Drawable drawableNavBack;
	/**
	 * A single drawable whose alpha the scroll listener changes in place.
	 */
	private ColorDrawable bgDrawable;

	private HttpCache httpCache = new HttpCache(AppConfig.context);
	private SingleSelectListDialog singleSelectDialog = null;
	/**
	 * Shared with the dialog. When any number is present, the list ends with a "取消" entry.
	 */
	private List<String> phoneList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hbId = getIntent().getStringExtra("id");

		// Both an empty id and a missing token end the activity before any layout is built.
		if (TextUtils.isEmpty(hbId)) {
			finish();
			return;
		}

		if (LocSession.userToken == null) {
			finish();
			return;
		}

		setContentView(R.layout.activity_shop_detail);

		initView();
		// initVariable relies on the views bound by initView, so the order of these two calls
		// matters.
		initVariable();
	}

	private void initVariable() {
		layRedPacket.setBackgroundColor(getResources().getColor(R.color.white));
		tvTop.setBackgroundColor(getResources().getColor(R.color.titleBack));
		ivRedUseBG.setImageResource(R.drawable.bg_redpacket);
		singleSelectDialog = new SingleSelectListDialog(this, R.style.progress_dialog, phoneList,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The last position is the cancel entry and does not dial. For example,
						// with a mobile and a landline the list is [mobile, phone, 取消]: positions
						// 0 and 1 open the dialer, and position 2 does nothing.
						if (position != phoneList.size() - 1) {
							String telPhone = phoneList.get(position);
							if (!TextUtils.isEmpty(telPhone)) {
								Intent intentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telPhone));
								startActivity(intentDial);
							}
						}
					}
				});
		// The request starts last, so singleSelectDialog already exists when the callback calls
		// refreshData on it.
		loadDate();
	}

	/**
	 * 加载数据
	 */
	private void loadDate() {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		paraMap.put("id", hbId);
		HttpRequest httpRequest = new HttpRequest("https://api.service.example/user/v1_1/service.asmx/hb_detail", paraMap);
		// No progress dialog is shown for this request, so onPreGet is empty.
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			@Override
			protected void onPreGet() {
			}

			@SuppressLint("UseSparseArrays")
			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean IsInCache) {
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("success")) {
							RedPacket redPacket = RedPacket.getInfo(jsonObject.getJSONObject("result"));
							// An empty image address leaves the layout's default picture in place.
							if (!TextUtils.isEmpty(redPacket.getImg_url())) {
								ImageLoaderUtil.getInstance().displayImage(redPacket.getImg_url(), ivUserPic, true);
							}
							// The advert area is made visible only when an advert image address is
							// present.
							if (!TextUtils.isEmpty(redPacket.getAdvert_img_url())) {// 广告图片
								layAdvert.setVisibility(View.VISIBLE);
								ImageLoaderUtil.getInstance().displayImage(redPacket.getAdvert_img_url(), ivAdvert,
										false);
							}
							// Type "1" shows the balance message; any other type shows the fund
							// message.
							if (redPacket.getType().equals("1")) {
								tvhbType.setText("已存入余额  可直接用于消费");
							} else {
								tvhbType.setText("已存入笑基金  可直接用于消费");
							}
							tvName.setText(redPacket.getName());// 送红包人
							tvGreet.setText(redPacket.getGreetings());// 祝福语
							tvPrice.setText(redPacket.getPrice());// 红包金额
							tvShopName.setText(redPacket.getName());// 商家名称
							tvShopAddress.setText(redPacket.getAddress());// 商家地址

							// Clearing first keeps numbers from piling up if the detail is loaded
							// again.
							phoneList.clear();
							if (!TextUtils.isEmpty(redPacket.getMobile())) {
								phoneList.add(redPacket.getMobile());
							}
							if (!TextUtils.isEmpty(redPacket.getPhone())) {
								phoneList.add(redPacket.getPhone());
							}
							// The cancel entry is added only when there is at least one number. An
							// empty list therefore stays empty, and onClick then never opens the
							// dialog.
							if (phoneList.size() > 0) {
								phoneList.add("取消");
							}
							singleSelectDialog.refreshData(phoneList);

							latitude = redPacket.getLatitude();
							longitude = redPacket.getLongitude();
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

	/** 初始化界面控件 */
	private void initView() {
		layNavMain = (RelativeLayout) findViewById(R.id.layNavMain);
		layNavMain.setBackgroundResource(R.color.transparent);
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);

		drawableNavBack = getResources().getDrawable(R.drawable.iv_back);
		if (drawableNavBack != null) {
			drawableNavBack.setBounds(0, 0, drawableNavBack.getMinimumWidth(), drawableNavBack.getMinimumHeight());
			tvNavBack.setCompoundDrawables(drawableNavBack, null, null, null);
		}
		tvNavBack.setText("红包详情");
		tvNavBack.setOnClickListener(this);

		bgDrawable = new ColorDrawable(getResources().getColor(R.color.titleBack));
		bgDrawable.setAlpha(ALPHA_START);
		// This replaces the transparent resource set above with the tinted drawable at alpha 100.
		layNavMain.setBackgroundDrawable(bgDrawable);

		// Must run before scrollView is configured and before the findViewById calls below,
		// because it assigns scrollView and attaches the header and content views where ivUserPic,
		// tvName and the other views live.
		loadViewForCode();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int mScreenHeight = displayMetrics.heightPixels;

		scrollView.setParallax(false);
		scrollView.setHideHeader(false);
		scrollView.setZoomEnabled(false);

		scrollView.setOnChangeTitleListener(new PullToZoomScrollViewEx.OnChangeTitleListener() {

			@Override
			public void onScroll(int distance, float scrollY, boolean isUp, int parentY, FrameLayout mHeaderContainer) {
				// getBottom minus getHeight is the header's top offset. Example: top 600 and nav
				// bottom 100 give trueRange 500. At parentY 250, remainHeight is 250 and alpha is
				// 100 + 250*155/500 = 177. At parentY 0 the alpha stays 100. At parentY 600,
				// remainHeight is -100, so the bar becomes opaque. The division runs only when 0 <
				// remainHeight < trueRange, so trueRange is positive there.
				RelativeLayout layRedPacket = (RelativeLayout) mHeaderContainer.findViewById(R.id.layRedPacket);
				int scrollRange = layRedPacket.getBottom() - layRedPacket.getHeight();
				int trueRange = scrollRange - layNavMain.getBottom();
				float remainHeight = scrollRange - parentY - layNavMain.getBottom();
				if (remainHeight > 0) {
					if (remainHeight >= trueRange) {
						setActionBarAlpha(ALPHA_START);
					} else {
						setActionBarAlpha(ALPHA_START + (trueRange - (int) remainHeight) * (ALPHA_END - ALPHA_START)
								/ trueRange);
					}
				} else if (remainHeight < 0) {
					setActionBarAlpha(ALPHA_END);
					// Once fully scrolled past, the solid color resource replaces bgDrawable. The
					// next setActionBarAlpha call puts the drawable back.
					layNavMain.setBackgroundResource(R.color.titleBack);
				}
			}

			private void setViewAttr(boolean isUp) {
				if (isUp) {
					drawableNavBack = getResources().getDrawable(R.drawable.ic_launcher);
				} else {
					drawableNavBack = getResources().getDrawable(R.drawable.iv_back);
				}
				if (drawableNavBack != null) {
					drawableNavBack.setBounds(0, 0, drawableNavBack.getMinimumWidth(),
							drawableNavBack.getMinimumHeight());
					tvNavBack.setCompoundDrawables(drawableNavBack, null, null, null);
				}
			}

			public void setActionBarAlpha(int alpha) {
				bgDrawable.setAlpha(alpha);
				// The drawable is set again as the background after each alpha change, which also
				// restores it after the solid color above.
				layNavMain.setBackgroundDrawable(bgDrawable);
			}
		});

		scrollView.setOnScrollRefresh(new PullToZoomScrollViewEx.OnScrollRefresh() {
			@Override
			public void OnPullToRefresh() {
				// A pull-to-refresh only shows a toast; it does not reload the data.
				AppConfig.alert("刷新");
			}
		});

		// Runs once, after the first layout. When the scroll view is shorter than the screen, the
		// advert image is stretched to fill the gap, minus 68 pixels. For example, a 1920 screen
		// and a 1500 view give a height of 352. The listener then removes itself.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				int rootViewHight = scrollView.getHeight();
				if (mScreenHeight - rootViewHight > 0) {
					ImageView imageView = (ImageView) scrollView.getRootView().findViewById(R.id.ivAdvert);
					int setHeight = mScreenHeight - rootViewHight - 68;
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							setHeight);
					imageView.setLayoutParams(lp);
				}
				scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		ivUserPic = (ImageView) findViewById(R.id.ivUserPic);
		layRedPacket = (RelativeLayout) findViewById(R.id.layRedPacket);
		tvTop = findViewById(R.id.tvTop);
		ivRedUseBG = (ImageView) findViewById(R.id.ivRedUseBG);

		layAdvert = (LinearLayout) findViewById(R.id.layAdvert);
		ivAdvert = (ImageView) findViewById(R.id.ivAdvert);
		tvName = (TextView) findViewById(R.id.tvName);
		tvGreet = (TextView) findViewById(R.id.tvGreet);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvShopAddress = (TextView) findViewById(R.id.tvShopAddress);
		layShopsDetail = (LinearLayout) findViewById(R.id.layShopsDetail);
		layShopsDetail.setOnClickListener(this);
		layCallTel = (LinearLayout) findViewById(R.id.layCallTel);
		layCallTel.setOnClickListener(this);
		tvhbType = (TextView) findViewById(R.id.tvhbType);
	}

	public static final int ALPHA_END = 255;

	private void loadViewForCode() {
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);

		// The header and the zoom view are two separate inflations of the same layout.
		View headView = LayoutInflater.from(this).inflate(R.layout.activity_redpacket_detail_header_zoom, null, false);
		View zoomView = LayoutInflater.from(this).inflate(R.layout.activity_redpacket_detail_header_zoom, null, false);
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_redpacket_detail_content, null, false);

		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNavBack:
			onBackPressed();
			break;

		case R.id.layShopsDetail:
			// If either coordinate is empty, an alert appears instead of the map.
			if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
				AppConfig.alert("没有可用的位置信息");
			} else {
				Intent intentMap = new Intent(this, MapActivity.class);
				intentMap.putExtra("lng", longitude);
				intentMap.putExtra("lat", latitude);
				startActivity(intentMap);
			}
			break;
		case R.id.layCallTel:
			// With numbers loaded, each tap toggles the dialog between shown and dismissed.
			if (phoneList.size() > 0) {
				if (singleSelectDialog.isShowing()) {
					singleSelectDialog.dismiss();
				} else {
					singleSelectDialog.show();
				}
			}
			break;
		}
	}
}
