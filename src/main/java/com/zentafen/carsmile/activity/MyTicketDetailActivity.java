/*
 * Shows the tickets of one order. The order map arrives as the orderInfo intent extra, and without
 * it the activity closes at once. After filling the name and validity date from that map, it
 * registers a receiver for a verification-success broadcast and requests the order's tickets by
 * token and order number. The response supplies a QR code image, the goods id kept as a tag on the
 * goods row, one inflated row per ticket code, and a validity date that replaces the one from the
 * extras.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTicketDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvNavBack;
	private TextView tvGoodsName, tvDate;
	private LinearLayout layTickets;
	private ImageView ivCodeImg;
	private RelativeLayout layGoodsDetail;

	/**
	 * Order fields from the launching intent; order_no, goods_title and validate_time are read
	 * from it.
	 */
	private Map<String, String> orderInfo;

	private HttpCache httpCache = new HttpCache(AppConfig.context);
	private MyBroadCast mBroadCast;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderInfo = (Map<String, String>) getIntent().getSerializableExtra("orderInfo");
		// Finishes before setContentView, so no views or receiver are set up; mBroadCast stays
		// null, which the onDestroy check allows for.
		if (orderInfo == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_my_ticket_detail);
		initView();
		tvGoodsName.setText(orderInfo.get("goods_title"));
		tvDate.setText("有效期至:"+orderInfo.get("validate_time"));

		IntentFilter intentFilter = new IntentFilter("intent_broadcast_verify_success");
		mBroadCast = new MyBroadCast();
		// Registered here and released in onDestroy, so this screen can close itself when
		// verification succeeds while it is alive.
		registerReceiver(mBroadCast, intentFilter);

		getOrderTickets();
	}

	private void getOrderTickets() {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		paraMap.put("order_no", orderInfo.get("order_no"));

		HttpRequest httpRequest = new HttpRequest("http://api.server.example/user/v1_1/service.asmx/order_tickets", paraMap);
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			@Override
			protected void onPreGet() {
				// Cancelling is turned off before the progress dialog shows; hideProgressDialog at
				// the end of onPostGet runs on every outcome.
				setEnableCancel(false);
				showProgressDialog();
			}

			@SuppressLint("UseSparseArrays")
			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("success")) {
							JSONObject resultObj = jsonObject.getJSONObject("result");
							String codeImg = resultObj.getString("qrcode_img_url");
							ImageLoaderUtil.getInstance().displayImage(codeImg, ivCodeImg, false);
							// The goods id is stored as the row's tag. Until this line runs the
							// tag is null, and onClick then ignores taps on the row.
							layGoodsDetail.setTag(resultObj.getString("id"));
							JSONArray ticketsArray = resultObj.getJSONArray("tickets");
							for (int i = 0; i < ticketsArray.length(); i++) {
								// Inflates one my_tickets_item row per array element and appends
								// it to layTickets in server order, with the code passed through
								// StringUtils.insertSpace.
								View view = getLayoutInflater().inflate(R.layout.my_tickets_item, null);
								TextView tvTicketOrder = (TextView) view.findViewById(R.id.tvTicketOrder);
								String order = (i + 1) + "";
								if ((i + 1) < 10) {
									order = "0" + order;
								}
								tvTicketOrder.setText("密码:");

								TextView tvTicketNo = (TextView) view.findViewById(R.id.tvTicketNo);
								tvTicketNo.setText(StringUtils.insertSpace(ticketsArray.getJSONObject(i).getString("ticket")));
								layTickets.addView(view);
							}
							// Overwrites the validity date set from the intent extras with the
							// server's value.
							tvDate.setText("有效期至:"+resultObj.get("validate_time"));
						} else {
							// Errors are shown as alerts, and the page keeps the values taken from
							// the extras.
							AppConfig.alert(jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						AppConfig.alert(R.string.app_loading_fail);
					}
				} else {
					AppConfig.alert(R.string.app_loading_fail);
				}
				hideProgressDialog();
			}
		});
	}

	private void initView() {

		findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);

		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("笑券详情");
		tvNavBack.setOnClickListener(this);
		tvNavBack.setTextColor(getResources().getColor(R.color.titleFont4White));
		Drawable drawable = getResources().getDrawable(R.drawable.iv_back_black);
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvNavBack.setCompoundDrawables(drawable, null, null, null);
		}

		findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);

		tvGoodsName = (TextView) findViewById(R.id.tvGoodsName);
		layTickets = (LinearLayout) findViewById(R.id.layTickets);
		ivCodeImg = (ImageView) findViewById(R.id.ivCodeImg);
		tvDate = (TextView) findViewById(R.id.tvDate);
		layGoodsDetail = (RelativeLayout) findViewById(R.id.layGoodsDetail);
		layGoodsDetail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvNavBack: {
				onBackPressed();
				break;
			}
			case R.id.layGoodsDetail: {
				String value = (String) layGoodsDetail.getTag();
				if (!TextUtils.isEmpty(value)) {
					Intent intentGoods = new Intent(this, GoodsDetailActivity.class);
					intentGoods.putExtra("goodsID", value);
					startActivity(intentGoods);
				}
				break;
			}
			case R.id.tvNavFinish: {
				// 返回主页
				Intent intentMain = new Intent(this, MainActivity.class);
				// CLEAR_TOP brings an existing MainActivity forward and finishes the activities
				// above it in the task.
				intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentMain);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Null when onCreate finished early because the extra was missing; in that case no
		// receiver was registered.
		if (mBroadCast != null) {
			unregisterReceiver(mBroadCast);
		}
		super.onDestroy();
	}

	class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Compares against the same action string the filter was built with; a match closes
			// this screen.
			if (intent != null && intent.getAction().equals("intent_broadcast_verify_success")) {
				finish();
			}
		}
	}
}
