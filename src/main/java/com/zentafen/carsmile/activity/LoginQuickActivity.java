/*
 * Logs a user in by phone number and SMS code. Typing in either field re-runs validatePhone, which
 * turns the send-code and login buttons on or off. Send-code posts the number, and on a successful
 * reply starts a countdown that shows on the button; if the reply's result is the string false,
 * the invite-code row is shown. Login posts the number, code, push token, device info and invite
 * code; a successful reply's result is saved as the user token, and the screen finishes with a
 * result code. A non-null mTimer marks a running countdown, and while it is set validatePhone
 * leaves the send-code button alone.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.yobn.baselib.util.RegexUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速登录
 */
public class LoginQuickActivity extends BaseActivity implements View.OnClickListener {

	/** 返回 */
	private TextView tvNavBack;

	/** 输入手机号 */
	private EditText etLoginName;
	/** 输入验证码 */
	private EditText etPwd;
	/** 重新获取验证码 */
	private Button btnReGetVerify;
	/** 登录 */
	private Button btnLogin;

	/** 邀请码 */
	private EditText etInviteCode;
	/** 邀请码父布局 */
	private LinearLayout layInviteCode;

	/** 定时器 */
	private Timer mTimer;
	/** 定时任务 */
	private TimerTask mTimerTask;

	/**
	 * One cache instance serves both the send-code and login posts, and it is built from the
	 * application context rather than this activity.
	 */
	private HttpCache httpCache = new HttpCache(AppConfig.context);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_quick);
		initView();
	}

	private void initView() {
		// Restyles the shared navigation bar for a white background: dark title text, a black back
		// arrow and a visible divider.
		findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("手机号快捷登录");
		tvNavBack.setOnClickListener(this);
		tvNavBack.setTextColor(getResources().getColor(R.color.titleFont4White));
		Drawable drawable = getResources().getDrawable(R.drawable.iv_back_black);
		if (null != drawable) {
			// setCompoundDrawables draws nothing until bounds are set, so the bounds come from the
			// drawable's minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvNavBack.setCompoundDrawables(drawable, null, null, null);
		}
		findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);

		etLoginName = (EditText) findViewById(R.id.etLoginName);
		etLoginName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Rechecks on every keystroke, so both buttons follow the number as it is typed.
				validatePhone(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		etPwd = (EditText) findViewById(R.id.etPwd);
		etPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A change to the code re-runs the same check with the current number, because
				// validatePhone also decides the login button from the code field.
				validatePhone(etLoginName.getText().toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);

		btnReGetVerify = (Button) findViewById(R.id.btnReGetVerify);
		btnReGetVerify.setText("获取验证码");
		btnReGetVerify.setOnClickListener(this);

		layInviteCode = (LinearLayout) findViewById(R.id.layInviteCode);
		etInviteCode = (EditText) findViewById(R.id.etInviteCode);
	}

	/**
	 * 验证手机号
	 * 
	 * @param phoneStr
	 */
	private void validatePhone(String phoneStr) {
		// While a countdown runs (mTimer not null), a valid number still does not enable the
		// send-code button; an invalid number disables both buttons whether or not a countdown
		// runs.
		if (RegexUtils.isPhone(phoneStr)) {
			if (mTimer == null) {
				btnReGetVerify.setEnabled(true);
			}
			if (RegexUtils.isVariableCode(etPwd.getText().toString().trim())) {
				btnLogin.setEnabled(true);
			} else {
				btnLogin.setEnabled(false);
			}
		} else {
			btnReGetVerify.setEnabled(false);
			btnLogin.setEnabled(false);
		}
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvNavBack: {
				onBackPressed();
				break;
			}
			case R.id.btnLogin: {
				// Both network actions stop with an alert when the network type name reads
				// disconnect.
				if (NetWorkUtils.getNetworkTypeName(AppConfig.context) == "disconnect") {
					AppConfig.alert(getString(R.string.networkUnconnected));
					return;
				}
				String inputLoginName = etLoginName.getText().toString().trim();
				String inputPwd = etPwd.getText().toString().trim();
				login(inputLoginName, inputPwd);
				break;
			}
			case R.id.btnReGetVerify: {
				if (NetWorkUtils.getNetworkTypeName(AppConfig.context) == "disconnect") {
					AppConfig.alert("请检查网络连接!");
					return;
				}
				getVerifyCode();
				break;
			}
		}
	}

	/**
	 * 获取验证码
	 */
	private void getVerifyCode() {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("mobile", etLoginName.getText().toString().trim());// 登录帐号
		paraMap.put("type", "2");
		HttpRequest httpRequest = new HttpRequest(
				"https://api.service.example/user/v1_1/service.asmx/sms_verify_code_get", paraMap);
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {

			@Override
			protected void onPreGet() {
				// Disabled while the request is in flight so a second tap cannot send another
				// code; the reply re-enables it, and on success the countdown's first tick
				// disables it again.
				btnReGetVerify.setEnabled(false);
			}

			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				btnReGetVerify.setEnabled(true);
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("success")) {
							// A result of the string false reveals the invite-code row; the
							// countdown starts in either case once success is true.
							if (jsonObject.getString("result").equalsIgnoreCase("false")) {
								// 设置显示填写邀请码
								layInviteCode.setVisibility(View.VISIBLE);
							}
							setTimerCount();
							AppConfig.alert(jsonObject.getString("msg"));
						} else {
							// A server refusal, an unparsable body and a missing response all
							// relabel the button for a retry without starting the countdown.
							AppConfig.alert(jsonObject.getString("msg"));
							btnReGetVerify.setText("重新获取");
						}
					} catch (JSONException e) {
						AppConfig.alert(R.string.app_loading_fail);
						btnReGetVerify.setText("重新获取");
					}
				} else {
					AppConfig.alert(R.string.app_loading_fail);
					btnReGetVerify.setText("重新获取");
				}
			}
		});
	}

	/**
	 * 验证码60s倒计时
	 */
	private void setTimerCount() {
		// Each new task gets a fresh handler whose endCount starts at 60; the timer fires at once
		// and then every second, so the first tick shows 59 and the 60th tick, about 59 s later,
		// reaches 0, re-enables the button and stops the timer.
		if (mTimerTask == null) {
			final Handler handler = new Handler() {
				int endCount = 60;

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0x01:
						endCount--;
						if (endCount == 0) {
							btnReGetVerify.setText("重新获取");
							btnReGetVerify.setEnabled(true);
							destroyThread();
						} else if (endCount < 0) {
							btnReGetVerify.setText("重新获取");
							btnReGetVerify.setEnabled(true);
							destroyThread();
						} else {
							btnReGetVerify.setText("重新获取(" + endCount + ")");
							btnReGetVerify.setEnabled(false);
						}
						break;
					}
				}
			};
			mTimerTask = new TimerTask() {
				/** 是否继续 */
				boolean isGoOn = true;

				@Override
				public void run() {
					// Once cancel has set the flag, any later run posts nothing.
					if (!isGoOn) {
						return;
					}
					// run executes on the Timer's own thread, so the button update is passed to
					// the handler created on the thread that called setTimerCount.
					handler.sendEmptyMessage(0x01); // 向Handler发送消息,更新UI
				}

				@Override
				public boolean cancel() {
					isGoOn = false;
					return super.cancel();
				}
			};
		}
		// The null check keeps a second call from scheduling the same task again, which Timer
		// rejects with an exception.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(mTimerTask, 0, 1000); // 启动定时器
		}
	}

	/**
	 * 停止定时器
	 */
	private void destroyThread() {
		if (mTimerTask != null) {
			// Nulling both fields afterwards lets validatePhone enable the send-code button again,
			// and makes the next setTimerCount build a new task counting from 60.
			mTimerTask.cancel();
		}
		if (mTimer != null) {
			mTimer.cancel(); // 关闭定时器线程
			mTimer = null;
			mTimerTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so the timer thread does not keep posting updates to a destroyed
		// screen.
		destroyThread();
	}

	/**
	 * 登录
	 * 
	 * @param inputLoginName
	 * @param inputPwd
	 */
	private void login(String inputLoginName, String inputPwd) {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("mobile", etLoginName.getText().toString().trim());// 登录帐号
		paraMap.put("verify_code", etPwd.getText().toString().trim());// 验证码
		paraMap.put("push_device_type", "3");// 推送设备类型
		// The push token is whatever MainActivity's push registration stored; a failed
		// registration leaves it as it was before.
		paraMap.put("push_device_token", AppConfig.xgToken);// 信鸽token
		paraMap.put("json_str", AppConfig.phoneInfo.toString());// 设备信息
		paraMap.put("invite_code", etInviteCode.getText().toString().trim());// 邀请码
		HttpRequest httpRequest = new HttpRequest(
				"https://api.service.example/user/v1_1/service.asmx/user_login_by_verifycode", paraMap);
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
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("success")) {
							// The result is the session token. It is kept in LocSession for this
							// run and in preferences under the uCredentials key, which
							// MainActivity reads back at startup.
							LocSession.userToken = jsonObject.getString("result");
							PreferencesUtils.putString(LoginQuickActivity.this, getString(R.string.uCredentials),
									LocSession.userToken);// 存储用户loginToken到本地

							// The caller receives the INTENT_QUICK_LOGIN result code; on any
							// failure the screen stays open and shows an alert.
							setResult(Constant.INTENT_QUICK_LOGIN);
							LoginQuickActivity.this.finish();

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
}
