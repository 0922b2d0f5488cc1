/*
 * Edits one field of the user's profile, chosen by the "action" extra: nick_name, email,
 * car_owner, car_brand, address or car_price. ininView reads curAction, sets the title and label,
 * and pre-fills the box from LocSession.userInfo. The save button trims the text, checks that it
 * is not empty, and posts it as field_value, with field_name set to the same action string. On a
 * successful reply the matching LocSession.userInfo field is updated locally and the screen
 * closes, so the caller sees the new value without reloading.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNickActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView tvNavBack;
	private TextView tvPWD;
	private EditText etOldPWD;
	private Button btnEditPWD;
	/**
	 * Set once in ininView and read again in editUserInfo and in the reply handler, so all three
	 * branch on the same action string.
	 */
	private String curAction;
	/**
	 * Read only for car_price, and false when the extra is absent. When true, the price is still
	 * sent to the server but LocSession keeps its old value.
	 */
	private boolean notModify;
	
	private HttpCache httpCache = new HttpCache(AppConfig.context);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_nick);
		ininView();
	}

	private void ininView() {
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setOnClickListener(this);
		
		tvPWD = (TextView) findViewById(R.id.tvPWD);
		etOldPWD = (EditText) findViewById(R.id.etOldPWD);
		
		// The launching intent must supply "action": a missing extra gives null, and the equals
		// call below throws. A value outside the six handled here keeps the layout's default
		// texts.
		curAction = getIntent().getStringExtra("action");
		if(curAction.equals("nick_name")) {
			tvNavBack.setText("修改昵称");
			tvPWD.setText("用户名");
			etOldPWD.setText(LocSession.userInfo.getNick_name());
		} else if(curAction.equals("email")) {
			tvNavBack.setText("修改邮箱");
			tvPWD.setText("邮箱地址");
			etOldPWD.setText(LocSession.userInfo.getEmail());
		} else if(curAction.equals("car_owner")) {
			tvNavBack.setText("修改车辆所有人姓名");
			tvPWD.setText("车辆所有人");
			etOldPWD.setText(LocSession.userInfo.getCar_owner());
		} else if(curAction.equals("car_brand")) {
			tvNavBack.setText("修改车辆品牌名称");
			tvPWD.setText("车辆品牌及型号");
			etOldPWD.setText(LocSession.userInfo.getCar_brand());
		} else if(curAction.equals("address")) {
			tvNavBack.setText("修改收货地址");
			tvPWD.setText("收货地址");
			etOldPWD.setText(LocSession.userInfo.getAddress());
		} else if(curAction.equals("car_price")) {
			tvNavBack.setText("修改车辆价格");
			tvPWD.setText("车辆价格(万)");
			etOldPWD.setText(LocSession.userInfo.getCar_price());
			// Only the price field switches the keyboard to number input; the other five keep the
			// layout's input type.
			etOldPWD.setInputType(InputType.TYPE_CLASS_NUMBER);
			notModify = getIntent().getBooleanExtra("notModify", false);
		}
		
		btnEditPWD = (Button) findViewById(R.id.btnEditPWD);
		btnEditPWD.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNavBack:
			onBackPressed();
			break;
			
		case R.id.btnEditPWD:
			final String fieldValue = etOldPWD.getText().toString().trim();
			if(isValidInput(fieldValue)) {
				editUserInfo(fieldValue);
			}
			break;
		}
		
	}
	
	private void editUserInfo(final String fieldValue) {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		paraMap.put("field_value", fieldValue);
		// field_name mirrors curAction exactly; an action outside these six sends no field_name at
		// all.
		if(curAction.equals("nick_name")) {
			paraMap.put("field_name", "nick_name");
		} else if(curAction.equals("email")) {
			paraMap.put("field_name", "email");
		} else if(curAction.equals("car_owner")) {
				paraMap.put("field_name", "car_owner");
		} else if(curAction.equals("car_brand")) {
			paraMap.put("field_name", "car_brand");
		} else if(curAction.equals("address")) {
			paraMap.put("field_name", "address");
		} else if(curAction.equals("car_price")) {
			paraMap.put("field_name", "car_price");
		}
		
		HttpRequest httpRequest = new HttpRequest("https://api.carservice.example/user/v1_1/service.asmx/user_edit", paraMap);
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			@Override
			protected void onPreGet() {
				
			}
			@SuppressLint("UseSparseArrays")
			@Override
			protected void onPostGet(HttpResponse httpResponse,boolean isInCache) {
				if(httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if(jsonObject.getBoolean("success")) {
							AppConfig.alert("修改成功");
							// Besides storing the value, nick_name, car_owner, car_brand and
							// car_price set their task flag to "true". Email and address update
							// the value only.
							if(curAction.equals("nick_name")) {
								LocSession.userInfo.setNick_name(fieldValue);
								LocSession.userInfo.getTask().setNick_name("true");
							} else if(curAction.equals("email")) {
								LocSession.userInfo.setEmail(fieldValue);
							} else if(curAction.equals("car_owner")) {
								LocSession.userInfo.setCar_owner(fieldValue);
								LocSession.userInfo.getTask().setCar_owner("true");
							} else if(curAction.equals("car_brand")) {
								LocSession.userInfo.setCar_brand(fieldValue);
								LocSession.userInfo.getTask().setCar_brand("true");
							} else if(curAction.equals("address")) {
								LocSession.userInfo.setAddress(fieldValue);
							} else if(curAction.equals("car_price")) {
								if(notModify) {
									//不更新车辆金额
								} else {
									LocSession.userInfo.setCar_price(fieldValue);
									LocSession.userInfo.getTask().setCar_price("true");
								}
							}
							
							// The screen closes only on success; a refusal shows the server's msg
							// and keeps the screen open for another try.
							onBackPressed();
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
	 * Only emptiness after trimming is checked, the same for every action, and focus returns to
	 * the field when it fails.
	 */
	private boolean isValidInput(final String fieldValue) {
		boolean isValid = true;
		
		if(TextUtils.isEmpty(fieldValue)) {
			etOldPWD.requestFocus();
			AppConfig.alert("请输入用户名");
			isValid = false;
		}
		
		return isValid;
	}
}
