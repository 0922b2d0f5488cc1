/*
 * Logs in with a mobile number and password. On success it stores the returned token in LocSession
 * and in preferences, then finishes with RESULT_OK. From here the user can also open the register
 * or forgotten-password page (both are RegisterActivity, told apart by the isForget extra) or
 * quick login. Each is started for a result with request code 1, and onActivityResult reacts to
 * the result code alone. Register and quick-login results close this screen as a success. A
 * forgotten-password result fills in the returned phone number.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.Constant;
import com.zentafen.carsmile.config.LocSession;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.util.NetWorkUtils;
import com.yobn.baselib.util.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

	private boolean forgetAction = false; 
	
	private TextView tvNavBack,tvNavFinish;
	private Button btnLogin,btnForgot,btnFastLogin;
	private ImageView ivClearName,ivClearPwd;
	
	private EditText etLoginName,etPwd;
	
	private String fromWhere;
	
	private HttpCache httpCache = new HttpCache(AppConfig.context);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initVariable();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Branching is on resultCode only; requestCode is ignored.
		if(resultCode == Constant.INTENTREGIST){
			goBack();
		} else if(resultCode == Constant.INTENTFORGET){
			etLoginName.setText("");
			etPwd.setText("");
			// On this path data is read without a null check, so the forgotten-password page must
			// return an intent carrying "phone".
			String phone = data.getStringExtra("phone");
			etLoginName.setText(phone);
			etPwd.requestFocus();
		} else if(resultCode == Constant.INTENT_QUICK_LOGIN){
			goBack();
		}
	}

	/**
	 * RESULT_OK tells the caller that a login happened through any of the three routes.
	 */
	private void goBack(){
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	private void initVariable() {
		if(getIntent().hasExtra("from")){
			fromWhere = getIntent().getStringExtra("from");
		}
	}

	private void initView() {
		findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("登录");
		tvNavBack.setOnClickListener(this);
		tvNavBack.setTextColor(getResources().getColor(R.color.titleFont4White));
		
		Drawable drawable = getResources().getDrawable(R.drawable.iv_back_black);
		if(drawable!=null){
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvNavBack.setCompoundDrawables(drawable,null,null,null);
		}
		
		tvNavFinish = (TextView) findViewById(R.id.tvNavFinish);
		tvNavFinish.setText("注册");
		tvNavFinish.setTextColor(getResources().getColor(R.color.titleFont4White));
		tvNavFinish.setVisibility(View.VISIBLE);
		tvNavFinish.setOnClickListener(this);
		
		findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);
		
		btnLogin = (Button) findViewById(R.id.btnLogin);
		etLoginName = (EditText) findViewById(R.id.etLoginName);
		etPwd = (EditText) findViewById(R.id.etPwd);
		btnLogin.setOnClickListener(this);
		
		btnForgot = (Button) findViewById(R.id.btnForgot);
		btnForgot.setOnClickListener(this);
		
		ivClearName = (ImageView) findViewById(R.id.ivClearName);
		ivClearPwd = (ImageView) findViewById(R.id.ivClearPwd);
		ivClearName.setOnClickListener(this);
		ivClearPwd.setOnClickListener(this);
		
		btnFastLogin = (Button) findViewById(R.id.btnFastLogin);
		btnFastLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tvNavBack:
				onBackPressed();
				break;
			case R.id.ivClearName:
				etLoginName.setText("");
				break;
			case R.id.ivClearPwd:
				etPwd.setText("");
				break;
			case R.id.btnLogin: 
				if(NetWorkUtils.getNetworkTypeName(AppConfig.context) == "disconnect") {
                	AppConfig.alert(getString(R.string.networkUnconnected));
                	break;
                }
				// Both inputs are trimmed before validation and are sent trimmed.
				String inputLoginName = etLoginName.getText().toString().trim();
				String inputPwd = etPwd.getText().toString().trim();
				if(isValidInput(inputLoginName, inputPwd)){
					login(inputLoginName, inputPwd);
				}
				break;
			case R.id.btnForgot://忘记密码
				forgetAction = true;
				openRegistPage(forgetAction);
				break;
			case R.id.btnFastLogin:
				Intent intent = new Intent(this,LoginQuickActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.tvNavFinish:
				forgetAction = false;
				openRegistPage(forgetAction);
				break;
		}
	}
	
	private void login(String inputLoginName,String inputPwd){
		//车主账号登录
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("mobile", inputLoginName);
		paraMap.put("password", inputPwd);
		paraMap.put("push_device_type", "3");
		paraMap.put("push_device_token", AppConfig.xgToken);
		paraMap.put("json_str", AppConfig.phoneInfo.toString());	
		HttpRequest httpRequest = new HttpRequest("https://api.service.example/user/v1_1/service.asmx/user_login_by_password", paraMap);
		
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {

			@Override
			protected void onPreGet() {
				setEnableCancel(false);
				showProgressDialog();
			}

			@SuppressLint("UseSparseArrays")
			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				hideProgressDialog();
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("success")) {
							// The token comes from the "result" field. It is kept in memory for
							// this session and persisted under the uCredentials preference key.
							LocSession.userToken =  jsonObject.getString("result");
							PreferencesUtils.putString(LoginActivity.this, getString(R.string.uCredentials), LocSession.userToken);
							goBack();
						} else {
							// When success is false, the server's msg text is shown as it arrives.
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
	 * Checks the name first and then the password, moving focus to the first failing field. The
	 * name must be non-empty, and the trimmed password must be 6 to 16 characters inclusive; for
	 * example, "12345" fails and "123456" passes.
	 */
	private boolean isValidInput(String inputLoginName, String inputPwd) {
		boolean valid=false;
		if(TextUtils.isEmpty(inputLoginName)){
			etLoginName.requestFocus();
			AppConfig.alert(getString(R.string.loginNameCheck));
		}else if(TextUtils.isEmpty(inputPwd)||inputPwd.length()<6||inputPwd.length()>16){
			etPwd.requestFocus();
			AppConfig.alert(getString(R.string.loginPwdCheck));
		}else{
			valid = true;
		}
		return valid;
	}
	
	/**
	 * The same page serves registration and password recovery, chosen by the isForget extra.
	 */
	private void openRegistPage(boolean forgetAction){
		Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
		intent.putExtra("isForget", forgetAction);
		startActivityForResult(intent, 1);
	}
	
}
