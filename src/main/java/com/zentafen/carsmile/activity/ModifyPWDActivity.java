/*
 * Changes the user's password. onClick reads the three boxes trimmed, and isValidInput checks them
 * in order, stopping at the first problem. Only when all checks pass does changePWD post the old,
 * new and confirm values with the session token. A successful reply marks the password task as
 * done in LocSession and closes the screen; a refusal shows the server's msg and leaves it open.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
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
import com.yobn.baselib.util.RegexUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPWDActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView tvNavBack;
	private EditText etOldPWD;
	private EditText etNewPWD;
	private EditText etConfirmPWD;
	private Button btnEditPWD;
	
	private HttpCache httpCache = new HttpCache(AppConfig.context);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		
		ininView();
	}

	private void ininView() {
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("修改密码");
		tvNavBack.setOnClickListener(this);
		
		etOldPWD = (EditText) findViewById(R.id.etOldPWD);
		etNewPWD = (EditText) findViewById(R.id.etNewPWD);
		etConfirmPWD = (EditText) findViewById(R.id.etConfirmPWD);
		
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
			// Trimming means surrounding spaces never count toward the length check or the match
			// check.
			final String oldPWD = etOldPWD.getText().toString().trim();
			final String newPWD = etNewPWD.getText().toString().trim();
			final String confirmPWD = etConfirmPWD.getText().toString().trim();
			
			if(isValidInput(oldPWD,newPWD,confirmPWD)) {
				changePWD(oldPWD,newPWD,confirmPWD);
			}
			
			break;
		}
		
	}
	
	private void changePWD(final String oldPWD,final String newPWD,final String confirmPWD) {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		paraMap.put("original_pwd", oldPWD);
		paraMap.put("new_pwd", newPWD);
		paraMap.put("confirm_pwd", confirmPWD);
		HttpRequest httpRequest = new HttpRequest("https://api.carservice.example/user/v1_1/service.asmx/user_modify_pwd", paraMap);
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
							// Only the task flag changes locally; the password itself is not kept
							// in LocSession.
							LocSession.userInfo.getTask().setPassword("true");
						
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
	 * Checks run top to bottom, and only the first failure shows an alert and moves focus. The new
	 * password must be 8 to 20 characters inclusive: "abc12345" has 8 and passes, while "abc1234"
	 * has 7 and is rejected. Its characters are then checked by RegexUtils.isEnglishNum. A confirm
	 * mismatch clears both new-password boxes so they are retyped together.
	 */
	private boolean isValidInput(final String oldPWD,final String newPWD,final String confirmPWD) {
		boolean isValid = false;
		if(TextUtils.isEmpty(oldPWD)) {
			etOldPWD.requestFocus();
			AppConfig.alert("请输入原密码");
		} else if(TextUtils.isEmpty(newPWD)) {
			etNewPWD.requestFocus();
			AppConfig.alert("请输入新密码");
		} else if(newPWD.length() < 8 || newPWD.length() > 20) {
			AppConfig.alert("新密码长度必须8-20位");
			etNewPWD.requestFocus();
		} else if(!RegexUtils.isEnglishNum(newPWD)) {
			AppConfig.alert("新密码必须是字母或数字");
			etNewPWD.requestFocus();
		} else if(TextUtils.isEmpty(confirmPWD)) {
			etConfirmPWD.requestFocus();
			AppConfig.alert("请输入确认密码");
		} else if(!newPWD.equals(confirmPWD)) {
			etNewPWD.setText("");
			etConfirmPWD.setText("");
			etNewPWD.requestFocus();
			AppConfig.alert("新密码与确认密码必须相同");
		} else {
			isValid = true;
		}
		return isValid;
	}
	
}
