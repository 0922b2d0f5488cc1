/*
 * Lets the user pick a ticket count for one goods item, shows the unit price, subtotal and total,
 * and submits the order before handing off to OrderPayActivity. onCreate reads a goods id or an
 * order number, the name, the price and an optional count from the intent. The count field's text
 * watcher is where typed text sets curCount and where calculate() redraws the prices, so the
 * minus/add buttons and the starting count work by setting that field's text. Confirm posts
 * order_submit for a new order, or order_edit when an order number came in, and sends the user to
 * login first when no token is set.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.util.RegexUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单支付的Activity 订单确认
 */
public class OrderConfirmActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvNavBack, tvTicketCount, tvAmount, tvSubtotal,
			tvGoodsName, tvUnitPrice;
	private ImageView btnAdd, btnMinus;
	private Button btnConfirm;
	private EditText etShopNum;

	/**
	 * Current ticket count, kept in step with etShopNum: the watcher sets 0 for non-numeric text
	 * and caps the count at 10000.
	 */
	private int curCount;
	private String orderNo;
	private String goodsID; // 商品ID
	private float sellPrice; // 单价
	private String goodsName; // 商品名
	private float totalPrice; // 总价
	private float subPrice;
	private HttpCache httpCache = new HttpCache(AppConfig.context);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		goodsID = getIntent().getStringExtra("goodsID");
		orderNo = getIntent().getStringExtra("orderNo");
		// An order needs either a goods id (new order) or an order number (edit).
		if (TextUtils.isEmpty(goodsID) && TextUtils.isEmpty(orderNo)) {
			finish();
			return;
		}

		goodsName = getIntent().getStringExtra("goodsName");
		// Parses the "sellPrice" string extra; a negative price or an empty goods name closes the
		// screen.
		sellPrice = Float.valueOf(getIntent().getStringExtra("sellPrice"));
		if (TextUtils.isEmpty(goodsName) || sellPrice < 0) {
			finish();
			return;
		}

		String orderCount = getIntent().getStringExtra("orderCount");
		// With no count extra the count is 1; otherwise the string is parsed as given, e.g. "3"
		// starts at 3.
		if (TextUtils.isEmpty(orderCount))
			curCount = 1;
		else
			curCount = Integer.valueOf(orderCount);

		setContentView(R.layout.activity_order_confirm);
		initView();

		// btnMinus exists only after initView, so this and the setText below must follow it. That
		// setText fires the watcher, which runs calculate and fills the price labels for the first
		// time.
		if (curCount <= 1)
			btnMinus.setEnabled(false);
		tvGoodsName.setText(goodsName);
		etShopNum.setText(curCount + "");
	}

	private void initView() {
		findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);

		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("提交订单");
		tvNavBack.setOnClickListener(this);
		tvNavBack.setTextColor(getResources().getColor(
				R.color.titleFont4White));
		Drawable drawable = getResources().getDrawable(
				R.drawable.iv_back_black);
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tvNavBack.setCompoundDrawables(drawable, null, null, null);
		}

		findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);

		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(this);

		tvGoodsName = (TextView) findViewById(R.id.tvGoodsName);
		tvUnitPrice = (TextView) findViewById(R.id.tvUnitPrice);
		tvSubtotal = (TextView) findViewById(R.id.tvSubtotal);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		tvTicketCount = (TextView) findViewById(R.id.tvTicketCount);

		btnMinus = (ImageView) findViewById(R.id.btnMinus);
		btnMinus.setOnClickListener(this);
		btnAdd = (ImageView) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);

		etShopNum = (EditText) findViewById(R.id.etShopNum);
		etShopNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text that RegexUtils.isNum rejects gives 0. Above 10000 the field is rewritten
				// to "10000", which fires this method again from inside setText, so typing 12345
				// ends with a count of 10000 and calculate run twice.
				if (!RegexUtils.isNum(s.toString().trim()))
					curCount = 0;
				else if (Integer.valueOf(s.toString()) > 10000) {
					curCount = 10000;
					etShopNum.setText(curCount + "");
				} else
					curCount = Integer.valueOf(s.toString().trim());

				calculate();
				// Keeps the cursor at the end of the text after each change, including the rewrite
				// to 10000 above.
				etShopNum.setSelection(etShopNum.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void calculate() {
		// Subtotal and total are the same product, e.g. 12.5 × 3 = 37.5, shown as ￥37.50. This
		// format uses the default locale, unlike the US one used when totalPrice is passed on.
		totalPrice = subPrice = sellPrice * curCount;
		DecimalFormat df = new DecimalFormat("#0.00");
		tvUnitPrice.setText("￥" + df.format(sellPrice));
		tvSubtotal.setText("￥" + df.format(subPrice));
		tvAmount.setText("￥" + df.format(totalPrice));
		tvTicketCount.setText("(共" + curCount + "张)");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNavBack:
			onBackPressed();
			break;
		case R.id.btnConfirm:
			// 提交订单
			String inputNum = etShopNum.getText().toString().trim();
			// Rejects empty text and any count of 0, which the watcher also gives non-numeric
			// text and zeros such as "00".
			if (TextUtils.isEmpty(inputNum) || curCount <= 0) {
				AppConfig.alert("请输入购买数量");
				return;
			}

			orderSubmit();
			break;
		case R.id.btnMinus:
		case R.id.btnAdd:
			// Steps from curCount by one and never goes below 1. From 2, minus gives 1 and
			// disables btnMinus; from 0, left by non-numeric text, minus gives -1, which is raised
			// to 1. Add has no cap here: setText hands 10001 to the watcher, which brings it back
			// to 10000.
			int nums = curCount;
			if (v.getId() == R.id.btnMinus) {
				nums -= 1;
			} else if (v.getId() == R.id.btnAdd) {
				nums += 1;
			}

			if (nums <= 1) {
				nums = 1;
				btnMinus.setEnabled(false);
			} else {
				btnMinus.setEnabled(true);
			}
			curCount = nums;
			etShopNum.setText(curCount + "");
			break;
		default:
			break;
		}
	}

	// 提交订单
	private void orderSubmit() {
		// Without a token the user is sent to LoginActivity with request code 1, and nothing is
		// posted.
		if (TextUtils.isEmpty(LocSession.userToken)) {
			Intent intentLogin = new Intent(this, LoginActivity.class);
			startActivityForResult(intentLogin, 1);
		} else {
			Map<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("token", LocSession.userToken);
			paraMap.put("count", curCount + "");

			String actionStr = "order_submit";
			// With no order number this is a new order keyed by goods_id; with one, the count goes
			// to order_edit for that order_no.
			if (TextUtils.isEmpty(orderNo)) {
				paraMap.put("goods_id", goodsID);
			} else {
				actionStr = "order_edit";
				paraMap.put("order_no", orderNo);
			}

			HttpRequest httpRequest = new HttpRequest(
					"https://api.shop-service.example/user/v1_1/service.asmx/" + actionStr, paraMap);
			httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
				@Override
				protected void onPreGet() {
					// The progress dialog shown here is hidden at the end of onPostGet, after
					// whichever branch ran.
					setEnableCancel(false);
					showProgressDialog();
				}

				@SuppressLint("UseSparseArrays")
				@Override
				protected void onPostGet(HttpResponse httpResponse,
						boolean isInCache) {
					if (httpResponse != null) {
						String content = httpResponse.getResponseBody();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(content);
							if (jsonObject.getBoolean("success")) {
								JSONObject resultObj = jsonObject.getJSONObject("result");
								// This local orderNo from the reply shadows the field, which keeps
								// the intent's value for any later submit.
								String orderNo = resultObj.getString("order_no");
								float amount = (float) resultObj.getDouble("amount");
								float smileFund = (float)resultObj.getDouble("smile_fund");
								boolean unionPayEnable = resultObj.getBoolean("union_pay_enable");

								Intent intent = new Intent(
										OrderConfirmActivity.this,
										OrderPayActivity.class);
								intent.putExtra("orderNo", orderNo);
								intent.putExtra("amount", amount);
								intent.putExtra("smileFund", smileFund);
								intent.putExtra("goodsName", goodsName);
								DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
								// Rounds to two decimals before passing it on, e.g. 37.499 becomes
								// 37.50, written with a point in any locale so that it parses back.
								intent.putExtra("totalPrice", Float.valueOf(df.format(totalPrice)));
								intent.putExtra("unionPayEnable", unionPayEnable);
								startActivity(intent);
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
	}
}
