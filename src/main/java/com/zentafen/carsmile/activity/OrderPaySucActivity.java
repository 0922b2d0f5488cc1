/*
 * Shows the result screen after an order is paid: it takes an order number and goods name from the
 * intent, shows the goods name, and fetches the order's tickets from the server. getOrderTickets
 * posts the user token and order number. Its callback loads a QR image into ivCodeImg and adds one
 * inflated row per ticket to layTickets. initView must run before that request, because the
 * callback writes into the views it binds. The back and finish items both call onBackPressed, and
 * the order row opens OrderDetailActivity with the same order number.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class OrderPaySucActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvNavBack, tvNavFinish;// 上一页
	private TextView tvGoodsName;
	private LinearLayout layOrderDetail;
	private LinearLayout layTickets;
	private ImageView ivCodeImg;

	/**
	 * Read from the intent in onCreate; it is used both as the order_no request parameter and as
	 * the extra passed to the detail screen.
	 */
	private String orderNo;
	private HttpCache httpCache = new HttpCache(AppConfig.context);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		orderNo = getIntent().getStringExtra("orderNo");
		// An absent or empty order number or goods name ends the activity through finish().
		if (TextUtils.isEmpty(orderNo)) {
			finish();
		}

		String goodsName = getIntent().getStringExtra("goodsName");
		if (TextUtils.isEmpty(goodsName)) {
			finish();
		}
		// The layout must be set before initView, because every findViewById there searches this
		// content view.
		setContentView(R.layout.order_pay_suc);

		initView();
		tvGoodsName.setText(goodsName);
		// The request is started only after initView, so the callback's references to ivCodeImg
		// and layTickets are already bound.
		getOrderTickets();
	}

	/**
	 * 订单交易密码
	 */
	private void getOrderTickets() {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		paraMap.put("order_no", orderNo);
		HttpRequest httpRequest = new HttpRequest("https://api.service.example/user/v1_1/service.asmx/order_tickets", paraMap);
		// onPreGet shows a progress dialog that cannot be cancelled. onPostGet hides it after
		// every handled outcome: success, a server-reported failure, a JSON parse error or a null
		// response.
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {

			@Override
			protected void onPreGet() {
				setEnableCancel(false);
				showProgressDialog();
			}

			@SuppressLint("UseSparseArrays")
			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean IsInCache) {
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						// A missing "success", "result" or "tickets" key throws JSONException, so
						// the user sees the generic loading-failure alert rather than partial
						// data.
						if (jsonObject.getBoolean("success")) {
							JSONObject resultObj = jsonObject.getJSONObject("result");
							String codeImg = resultObj.getString("qrcode_img_url");// 二维码图片地址
							ImageLoaderUtil.getInstance().displayImage(codeImg, ivCodeImg, false);

							// 订单交易密码
							JSONArray ticketsArray = resultObj.getJSONArray("tickets");
							String order = "";
							// Each ticket object adds one row, so a response with three tickets
							// shows three rows, and an empty array adds none.
							for (int i = 0; i < ticketsArray.length(); i++) {
								View view = getLayoutInflater().inflate(R.layout.tickets_item, null);
								TextView tvTicketOrder = (TextView) view.findViewById(R.id.tvTicketOrder);
								order = String.valueOf(i + 1);
								if (i + 1 < 10) {
									order = "0" + order;
								}
								tvTicketOrder.setText("密码:");
								TextView tvTicketNo = (TextView) view.findViewById(R.id.tvTicketNo);
								tvTicketNo.setText(StringUtils.insertSpace(ticketsArray.getJSONObject(i)
										.getString("ticket")));
								// Rows are appended without clearing layTickets. This is safe
								// because getOrderTickets runs only once, from onCreate.
								layTickets.addView(view);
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
				hideProgressDialog();
			}

		});
	}

	/** 初始化界面控件 */
	private void initView() {
		findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("购买成功");
		tvNavBack.setOnClickListener(this);
		tvNavBack.setTextColor(getResources().getColor(R.color.titleFont4White));

		// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
		// minimum size first; without this the icon would have zero size.
		Drawable drawable = getResources().getDrawable(R.drawable.iv_back_black);
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvNavBack.setCompoundDrawables(drawable, null, null, null);
		}

		tvNavFinish = (TextView) findViewById(R.id.tvNavFinish);
		tvNavFinish.setText("完成");
		tvNavFinish.setOnClickListener(this);
		tvNavFinish.setTextColor(getResources().getColor(R.color.titleFont4White));
		tvNavFinish.setVisibility(View.VISIBLE);

		findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);

		tvGoodsName = (TextView) findViewById(R.id.tvGoodsName);
		layOrderDetail = (LinearLayout) findViewById(R.id.layOrderDetail);
		layOrderDetail.setOnClickListener(this);

		layTickets = (LinearLayout) findViewById(R.id.layTickets);

		ivCodeImg = (ImageView) findViewById(R.id.ivCodeImg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNavBack:
			onBackPressed();
			break;
		case R.id.layOrderDetail:
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("orderNo", orderNo);
			// The detail screen receives "2" as the order state together with the order number.
			intent.putExtra("orderState", "2");
			startActivity(intent);
			break;
		case R.id.tvNavFinish:
			onBackPressed();
			break;
		}
	}
}
