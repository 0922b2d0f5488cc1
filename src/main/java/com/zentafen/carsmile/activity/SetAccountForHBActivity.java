/*
 * Shows the account-setup screen shown before a red packet is opened, with rows for car owner, car
 * type, car price and city. The first three rows open ModifyNickActivity with an "action" extra
 * telling it which field to edit. The city row opens ChangeAddressDialog preset from the user's
 * stored pca string and sends the choice to the user_edit endpoint. On success the session user
 * and the city label are updated. The "get red packet" button only goes back.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.whellpick.dialog.ChangeAddressDialog;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 设置账号 领取红包
 * 
 */
public class SetAccountForHBActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tvNavBack;
	private Button btnGetHB;

	private RelativeLayout layCarOwner, layCarType, layCity, layCarPrice;
	private TextView tvCarOwner, tvCarType, tvCity, tvCarPrice, tvSetTip;

	private String carPrice;

	private HttpCache httpCache = new HttpCache(AppConfig.context);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() only asks for the activity to close, so the layout is still set and the views
		// are still bound below.
		if (LocSession.userInfo == null) {
			finish();
		}
		setContentView(R.layout.activity_set_account_for_hb);
		initView();
		initVariable();
	}

	private void initVariable() {

	}

	private void initView() {
		findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("我的账号");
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

		btnGetHB = (Button) findViewById(R.id.btnGetHB);
		btnGetHB.setOnClickListener(this);

		tvCity = (TextView) findViewById(R.id.tvCity);
		tvCarOwner = (TextView) findViewById(R.id.tvCarOwner);
		tvCarType = (TextView) findViewById(R.id.tvCarType);

		layCarOwner = (RelativeLayout) findViewById(R.id.layCarOwner);
		layCarOwner.setOnClickListener(this);

		layCarType = (RelativeLayout) findViewById(R.id.layCarType);
		layCarType.setOnClickListener(this);

		layCity = (RelativeLayout) findViewById(R.id.layCity);
		layCity.setOnClickListener(this);

		layCarPrice = (RelativeLayout) findViewById(R.id.layCarPrice);
		layCarPrice.setOnClickListener(this);
		tvCarPrice = (TextView) findViewById(R.id.tvCarPrice);
		tvSetTip = (TextView) findViewById(R.id.tvSetTip);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the price with "万" appended when carPrice is set. The tip text and the enabled
		// button are restored on every resume.
		if (!TextUtils.isEmpty(carPrice)) {
			carPrice += "万";
			tvCarPrice.setText(carPrice);
		}
		tvSetTip.setText("设置您的信息后,就可以打开红包啦");
		btnGetHB.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNavBack:
			onBackPressed();
			break;
		case R.id.layCarOwner:
		case R.id.layCarType:
		case R.id.layCarPrice:
			Intent intentModifyName = new Intent(
					SetAccountForHBActivity.this, ModifyNickActivity.class);
			// All three rows share one editor screen, told apart by "action". The price row also
			// passes notModify=true.
			if (v.getId() == R.id.layCarOwner){
				intentModifyName.putExtra("action", "car_owner");
			}else if (v.getId() == R.id.layCarType){
				intentModifyName.putExtra("action", "car_brand");
			}else if (v.getId() == R.id.layCarPrice){
				intentModifyName.putExtra("action", "car_price");
				intentModifyName.putExtra("notModify", true);
			}
			startActivity(intentModifyName);
			break;
		case R.id.layCity:
			// pca is stored as comma-separated province, city and area names. A null value becomes
			// "", which splits into one empty name.
			String pca = LocSession.userInfo.getPca();
			if (TextUtils.isEmpty(pca)){
				pca = "";
			}
			ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(
					SetAccountForHBActivity.this);
			String[] pcaNameList = pca.split(",");
			// Presets the dialog with as many names as are present, for example "A,B" becomes
			// ("A", "B", "").
			if (pcaNameList.length > 2){
				mChangeAddressDialog.setAddressByName(pcaNameList[0],pcaNameList[1],pcaNameList[2]);
			}else if (pcaNameList.length > 1){
				mChangeAddressDialog.setAddressByName(pcaNameList[0],pcaNameList[1],"");
			}else if (pcaNameList.length > 0){
				mChangeAddressDialog.setAddressByName(pcaNameList[0],"","");
			}
			mChangeAddressDialog.show();
			mChangeAddressDialog
					.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
						@Override
						public void onClick(String province, String city, String area, String provinceId, String cityId, String areaId) {
							// The chosen names are joined back into the same comma format before
							// being sent as the "pca" field.
							editUserInfo("pca",province + "," + city + "," + area);
						}
					});
			break;
		case R.id.btnGetHB:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static province list that ChangeAddressDialog instances share when this
		// screen goes away.
		ChangeAddressDialog.provinceList = null;
	}

	/**
	 * Posts the session token, the new value and a field name to user_edit. field_name is set only
	 * for "birthday", "pca" and "sex", and other actions send none.
	 */
	private void editUserInfo(final String curAction, final String fieldValue) {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		paraMap.put("field_value", fieldValue);
		if (curAction.equals("birthday")) {
			paraMap.put("field_name", "birthday");
		} else if (curAction.equals("pca")) {
			paraMap.put("field_name", "pca");
		} else if (curAction.equals("sex")) {
			paraMap.put("field_name", "sex");
		}
		HttpRequest httpRequest = new HttpRequest(
				"https://api.demo-shop.example/user/v1_1/service.asmx/user_edit", paraMap);
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {

			@Override
			protected void onPreGet() {
			}

			@SuppressLint("UseSparseArrays")
			@Override
			protected void onPostGet(HttpResponse httpResponse,
					boolean isInCache) {
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						// On success, only a "pca" change updates local state: the session's
						// userInfo and the city label. Other actions show only the alert.
						if (jsonObject.getBoolean("success")) {
							AppConfig.alert("修改成功");
							if (curAction.equals("pca")) {
								LocSession.userInfo.setPca(fieldValue);
								tvCity.setText(fieldValue);
							}
						} else {
							// A server failure shows the server's "msg". An unparseable body or a
							// null response shows the loading-failure string.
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
}
