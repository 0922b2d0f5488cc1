/*
 * Runs a three-step phone sign-up flow that also handles password recovery when the launching
 * intent sets isForget. Step one takes a phone number and requests an SMS code, step two sends the
 * typed code back for checking, and step three collects the password and posts either a
 * registration or a password reset. curStep records the step, and each step advances only in the
 * success branch of its request's callback, after which setStepView swaps the visible panel. A
 * Timer posting to a Handler counts the resend button down from 60, and destroyThread stops it
 * when the count ends or the activity is destroyed.
 */
package com.zentafen.carsmile.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
 * Acts as the click listener for every button and icon and as the listener for the agreement
 * checkbox, so a single onClick switch on view ids routes all taps.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	private TextView tvNavBack;
	private TextView tvStep1;
	private TextView tvStep2;
	private TextView tvStep3;
	
	private LinearLayout layStep1;
	private LinearLayout layStep2;
	private LinearLayout layStep3;
	private EditText etPhone;
	private ImageView ivClearPhone;
	private Button btnSendVerify;
	private EditText etVerifyCode;
	private Button btnReGetVerify;
	private Button btnSubmitVerify;
	private EditText etPwd;
	private EditText etRePwd;
	private Button btnConfirm;
	private LinearLayout layInviteCode;
	private EditText etInviteCode;
	private ImageView ivClearInviteCode;

	/**
	 * Read once from the launching intent. When true, the screen retitles itself, hides the
	 * agreement row, leaves the invite code row alone, requests SMS codes with type 3 and posts to
	 * the password-reset action instead of registration.
	 */
	private boolean isForget=false;	
	/**
	 * Current step, from 1 to 3. It starts at 1 and is raised only by the success callbacks of the
	 * code request and the code check, and is never lowered, so the back arrow leaves the screen
	 * rather than returning a step.
	 */
	private int curStep=1;
	
	private LinearLayout layProtocol;
	private CheckBox cbAgree;
	private Button btnProtocol;
	
    /**
     * This single cache instance issues all three POST requests made by this screen.
     */
    private HttpCache httpCache=new HttpCache(AppConfig.context);
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		// A missing extra yields false, so a plain launch is a registration.
		isForget=getIntent().getBooleanExtra("isForget",false);
		
		findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
		
		tvNavBack=(TextView) findViewById(R.id.tvNavBack);
		if(isForget){
			tvNavBack.setText("找回密码");
		}else{
			tvNavBack.setText("注册");
		}
		tvNavBack.setTextColor(getResources().getColor(R.color.titleFont4White));
		Drawable drawable=getResources().getDrawable(R.drawable.iv_back_black);
		if(drawable!=null){
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first; without them the back arrow would not appear.
			drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			tvNavBack.setCompoundDrawables(drawable,null,null,null);
		}
		tvNavBack.setOnClickListener(this);
		findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);
		
		tvStep1=(TextView) findViewById(R.id.tvStep1);
		tvStep2=(TextView) findViewById(R.id.tvStep2);
		tvStep3=(TextView) findViewById(R.id.tvStep3);
		
		layStep1=(LinearLayout) findViewById(R.id.layStep1);
		layStep2=(LinearLayout) findViewById(R.id.layStep2);
		layStep3=(LinearLayout) findViewById(R.id.layStep3);
		
		etPhone=(EditText) findViewById(R.id.etPhone);
		etPhone.addTextChangedListener(
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,int count) {
                    // Rechecks the phone on every keystroke so the send button follows the current
                    // text.
                    validatePhone(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {   	
                }
            }
		);		
		ivClearPhone=(ImageView) findViewById(R.id.ivClearPhone);
		ivClearPhone.setOnClickListener(this);
		
		btnSendVerify=(Button) findViewById(R.id.btnSendVerify);
		btnSendVerify.setOnClickListener(this);

		btnProtocol=(Button) findViewById(R.id.btnProtocol);
		btnProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG); 
        btnProtocol.setOnClickListener(this);
		
		cbAgree=(CheckBox) findViewById(R.id.cbAgree);
		cbAgree.setOnCheckedChangeListener(this);
		
		layProtocol=(LinearLayout) findViewById(R.id.layProtocol);
		// Recovery mode hides the agreement row; validatePhone matches this by ignoring the
		// checkbox when isForget is true.
		if(isForget){
			layProtocol.setVisibility(View.GONE);
		}
		
		etVerifyCode=(EditText) findViewById(R.id.etVerifyCode);
		etVerifyCode.addTextChangedListener(
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,int count) {
                    // Keeps the submit-code button enabled only while the current text passes the
                    // code check.
                    validateCode(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {   	
                }
            }
		);		
		
		btnReGetVerify=(Button) findViewById(R.id.btnReGetVerify);
		btnReGetVerify.setOnClickListener(this);
		
		btnSubmitVerify=(Button) findViewById(R.id.btnSubmitVerify);
		btnSubmitVerify.setOnClickListener(this);
		
		etPwd=(EditText) findViewById(R.id.etPwd);
		etRePwd=(EditText) findViewById(R.id.etRePwd);
		btnConfirm=(Button) findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(this);
		
		layInviteCode=(LinearLayout) findViewById(R.id.layInviteCode);
		etInviteCode=(EditText) findViewById(R.id.etInviteCode);
		ivClearInviteCode=(ImageView) findViewById(R.id.ivClearInviteCode);
		ivClearInviteCode.setOnClickListener(this);
				
		// Only registration makes the invite code row visible, matching registUser, which sends
		// invite_code only in that mode.
		if(isForget){
			btnConfirm.setText("找回密码");
		}else{
			btnConfirm.setText("注册");
			layInviteCode.setVisibility(View.VISIBLE);
		}
		
		// curStep is still 1 here, so the phone panel appears with focus on the phone field.
		setStepView();
	}
	
	/**
	 * Enables the send-code button only when the agreement is ticked or the screen is in recovery
	 * mode, and the text is non-empty and passes RegexUtils.isPhone. For example, a valid number
	 * typed with the box unticked leaves the button disabled until onCheckedChanged reruns this
	 * check. The text is not trimmed here.
	 */
	private void validatePhone(String phoneStr){
		if(isForget||cbAgree.isChecked()){
			if(TextUtils.isEmpty(phoneStr)){
				btnSendVerify.setEnabled(false);
			}else{
				if(RegexUtils.isPhone(phoneStr)){
					btnSendVerify.setEnabled(true);
				}else{
					btnSendVerify.setEnabled(false);
				}
			}
		}else{
			btnSendVerify.setEnabled(false);
		}
	}
	
	/**
	 * Same pattern for step two: empty text, or text failing RegexUtils.isVariableCode, disables
	 * the submit button.
	 */
	private void validateCode(String codeStr){
		if(TextUtils.isEmpty(codeStr)){
			btnSubmitVerify.setEnabled(false);
		}else{
			if(RegexUtils.isVariableCode(codeStr)){
				btnSubmitVerify.setEnabled(true);
			}else{
				btnSubmitVerify.setEnabled(false);
			}
		}
	}
	
	/**
	 * Checks in a fixed order and stops at the first failure, showing an alert: empty password,
	 * length outside 8 to 20 after trimming, failing RegexUtils.isEnglishNum, empty confirmation,
	 * then inequality of the two trimmed strings. For example, "abc1234" fails on length with 7
	 * characters, while "abc12345" with confirmation "abc12346" reaches the equality test and
	 * fails there. Returns true only when every check passes.
	 */
	private boolean validatePwd(){
		boolean isOK=false;
		
		String pwdStr=etPwd.getText().toString().trim();
		String rePwdStr=etRePwd.getText().toString().trim();
		
		if(TextUtils.isEmpty(pwdStr)){
			AppConfig.alert("请输入密码");
			etPwd.requestFocus();
		}else{
			if(pwdStr.length()>=8&&pwdStr.length()<=20){
				if(!RegexUtils.isEnglishNum(pwdStr)){
					AppConfig.alert("密码必须是字母或数字");
					etPwd.requestFocus();
				}else{
					if(TextUtils.isEmpty(rePwdStr)){
						AppConfig.alert("请输入确认密码");
						etRePwd.requestFocus();
					}else{
						if(pwdStr.equals(rePwdStr)){
							isOK=true;
						}else{
							AppConfig.alert("两次密码不一样");
						}
					}
				}
			}else{
				AppConfig.alert("密码长度必须8-20位");
				etPwd.requestFocus();
			}
		}
		
		return isOK;
	}
	
	/**
	 * Greys every step label and hides every panel first, then highlights and shows only the one
	 * for curStep; a value outside 1 to 3 would leave all panels hidden.
	 */
	private void setStepView(){
		tvStep1.setTextColor(getResources().getColor(R.color.grey));
		tvStep2.setTextColor(getResources().getColor(R.color.grey));
		tvStep3.setTextColor(getResources().getColor(R.color.grey));
		
		layStep1.setVisibility(View.GONE);
		layStep2.setVisibility(View.GONE);
		layStep3.setVisibility(View.GONE);		
		
		switch(curStep){
		case 1:
			tvStep1.setTextColor(getResources().getColor(R.color.titleBack));
			layStep1.setVisibility(View.VISIBLE);
			etPhone.requestFocus();
			break;
		case 2:
			tvStep2.setTextColor(getResources().getColor(R.color.titleBack));
			layStep2.setVisibility(View.VISIBLE);
			etVerifyCode.requestFocus();
			break;
		case 3:
			tvStep3.setTextColor(getResources().getColor(R.color.titleBack));
			layStep3.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. The first send is guarded by a network check, while the resend
		// calls getVerifyCode directly; the confirm button submits only after validatePwd passes.
		switch(v.getId()){
		case R.id.tvNavBack:
			onBackPressed();
			break;
		case R.id.btnReGetVerify:
			getVerifyCode(true);
			break;
		case R.id.btnConfirm:
			if(validatePwd()){
				registUser();
			}
			break;
		case R.id.ivClearPhone:
			etPhone.setText("");
			break;
		case R.id.ivClearInviteCode:
			etInviteCode.setText("");
			break;
		case R.id.btnSendVerify:
			// The first send proceeds unless NetWorkUtils reports the network type name
			// "disconnect".
			if(!"disconnect".equals(NetWorkUtils.getNetworkTypeName(AppConfig.context))){
				getVerifyCode(false);
			}else{
				AppConfig.alert("请检查网络连接!");
			}
			break;
		case R.id.btnProtocol:
			Intent intentRule=new Intent(this,WebActivity.class);
			startActivity(intentRule);
			break;
		case R.id.btnSubmitVerify:
			checkVerifyCode();
			break;
		}
	}
	
	/**
	 * Posts the final form. Both modes send the trimmed phone, code and confirmation. Registration
	 * adds the password, the push token from AppConfig.xgToken, AppConfig.phoneInfo as json_str
	 * and the invite code, while recovery sends the password as new_pwd. The action name chosen
	 * here is appended to the service URL.
	 */
	private void registUser(){
		Map<String,String> paraMap=new HashMap<String,String>();
		paraMap.put("mobile", etPhone.getText().toString().trim());
		paraMap.put("verify_code", etVerifyCode.getText().toString().trim());
		paraMap.put("confirm_pwd", etRePwd.getText().toString().trim());
		
		String visitAction="user_register";
		
		if(isForget){
			paraMap.put("new_pwd", etPwd.getText().toString().trim());
			visitAction="user_find_pwd";
		}else{
			paraMap.put("password", etPwd.getText().toString().trim());
			paraMap.put("push_device_type", "3");
			paraMap.put("push_device_token", AppConfig.xgToken);
			paraMap.put("json_str",AppConfig.phoneInfo.toString());
			paraMap.put("invite_code", etInviteCode.getText().toString().trim());
		}
		
		HttpRequest httpRequest=new HttpRequest("https://api.app-service.example/user/v1_1/service.asmx/"+visitAction,paraMap);
        httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			
			@Override
			protected void onPreGet() {
				// Disabling confirm while the request is pending stops a second submit; onPostGet
				// re-enables it whatever the outcome.
				btnConfirm.setEnabled(false);
				showProgressDialog();
			}
			
			@Override
			protected void onPostGet(HttpResponse httpResponse,boolean isInCache) {
				btnConfirm.setEnabled(true);
				hideProgressDialog();
				if(httpResponse!=null){
					String content=httpResponse.getResponseBody();
					try {
						JSONObject jsonObject=new JSONObject(content);
						// getBoolean throws JSONException when success is missing or not a
						// boolean, which falls through to the generic load-failure alert below.
						boolean isRegistOK=jsonObject.getBoolean("success");
						if(isRegistOK){
							AppConfig.alert(jsonObject.getString("msg"));
							// Recovery returns the phone text to the caller under INTENTFORGET.
							// Registration instead stores the returned token in LocSession and in
							// preferences under the uCredentials key, then returns INTENTREGIST.
							// In both modes the activity finishes only on success.
							if(isForget){
								Intent intent=new Intent();
								intent.putExtra("phone", etPhone.getText().toString());
								setResult(Constant.INTENTFORGET, intent);
							}else{
								LocSession.userToken=jsonObject.getString("result");
								PreferencesUtils.putString(RegisterActivity.this,getString(R.string.uCredentials),LocSession.userToken);
								setResult(Constant.INTENTREGIST);
							}
							finish();							
						}else{
							AppConfig.alert(jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						AppConfig.alert(R.string.app_loading_fail);
					}
				}else{
					AppConfig.alert(R.string.app_loading_fail);
				}				
			}
		});        
	}
	
	/**
	 * Requests an SMS code for the trimmed phone. isReGet picks which button is disabled during
	 * the request: the first send from step one also shows the progress dialog, while a resend
	 * from step two does not.
	 */
	private void getVerifyCode(final boolean isReGet){
		Map<String,String> paraMap=new HashMap<String,String>();
		paraMap.put("mobile", etPhone.getText().toString().trim());
		// Type is 1 for registration and 3 for recovery.
		String type="1";
		if(isForget){
			type="3";
		}
		paraMap.put("type", type);
		
		HttpRequest httpRequest=new HttpRequest("https://api.app-service.example/user/v1_1/service.asmx/sms_verify_code_get",paraMap);
        httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			
			@Override
			protected void onPreGet() {
				if(isReGet){
					btnReGetVerify.setEnabled(false);
				}else{
					btnSendVerify.setEnabled(false);
					showProgressDialog();
				}
			}
			
			@Override
			protected void onPostGet(HttpResponse httpResponse,boolean isInCache) {
				// Re-enables the same button that onPreGet disabled before the response is
				// inspected.
				if(isReGet){
					btnReGetVerify.setEnabled(true);
				}else{
					btnSendVerify.setEnabled(true);
					hideProgressDialog();
				}
				
				if(httpResponse!=null){
					String content=httpResponse.getResponseBody();
					try {
						JSONObject jsonObject=new JSONObject(content);
						boolean isGetOK=jsonObject.getBoolean("success");
						if(isGetOK){
							// Only the first send advances the step; a resend stays on step two.
							if(!isReGet){
								//跳转到第二步
								curStep=2;
								setStepView();
							}
							
							// On success the countdown starts, or keeps running if a timer already
							// exists, because setTimerCount builds a new one only when mTimer is
							// null.
							setTimerCount();						
							
							AppConfig.alert(jsonObject.getString("msg"));
						}else{
							if(isReGet){
								btnReGetVerify.setText("重新获取");
							}
							
							AppConfig.alert(jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						if(isReGet){
							btnReGetVerify.setText("重新获取");
						}
						AppConfig.alert(R.string.app_loading_fail);
					}
				}else{
					if(isReGet){
						btnReGetVerify.setText("重新获取");
					}
					AppConfig.alert(R.string.app_loading_fail);
				}				
			}
		});        
	}
	
	//验证验证码
	private void checkVerifyCode(){
		// Sends the trimmed phone and code to the check action. Only a success response moves to
		// step three; otherwise the server's msg is shown and the user stays on step two.
		Map<String,String> paraMap=new HashMap<String,String>();
		paraMap.put("mobile", etPhone.getText().toString().trim());
		paraMap.put("verify_code", etVerifyCode.getText().toString().trim());
		
		HttpRequest httpRequest=new HttpRequest("https://api.app-service.example/user/v1_1/service.asmx/check_verify_code",paraMap);
        httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			
			@Override
			protected void onPreGet() {
				btnSubmitVerify.setEnabled(false);
				showProgressDialog();
			}
			
			@Override
			protected void onPostGet(HttpResponse httpResponse,boolean isInCache) {
				btnSubmitVerify.setEnabled(true);
				hideProgressDialog();
				if(httpResponse!=null){
					String content=httpResponse.getResponseBody();
					try {
						JSONObject jsonObject=new JSONObject(content);
						boolean isVerifyOK=jsonObject.getBoolean("success");
						if(isVerifyOK){
							//跳转到第三步
							curStep=3;
							setStepView();
						}else{
							AppConfig.alert(jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						AppConfig.alert(R.string.app_loading_fail);
					}
				}else{
					AppConfig.alert(R.string.app_loading_fail);
				}				
			}
		});        
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Re-runs the phone check so ticking or unticking the agreement updates the send button at
		// once.
		validatePhone(etPhone.getText().toString());
	}
	
    /*倒数计时器,读秒
     */  
    private TimerTask mTimerTask;  
    private Timer mTimer;  
    /**
     * Builds the Handler and TimerTask only when no task exists, and schedules only when no Timer
     * exists, so repeated calls during a countdown do not restart it. destroyThread clears both,
     * so the next call starts again from 60.
     */
    private void setTimerCount() {  
        if (mTimerTask == null) {  
            /*初始化timer*/  
            final Handler handler = new Handler() {  
                // Handler() binds to the looper of the thread calling setTimerCount, so these
                // button updates run there rather than on the Timer's background thread.
                public void handleMessage(Message msg) {  
                    switch (msg.what) {  
                        case 1:  
                            // Each tick lowers endCount before testing it. Ticks arrive at 0 s, 1
                            // s, 2 s and so on, so the label shows 59 at once and 1 after 58
                            // seconds. The 60th tick, about 59 seconds in, reaches 0, re-enables
                            // the button and stops the timer.
                            --endCount;  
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
  
                // endCount belongs to this Handler instance, so it returns to 60 only when a new
                // Handler is built after destroyThread.
                int endCount = 60;  
            };  
            mTimerTask = new TimerTask() {  
                boolean isGoOn = true;  
  
                @Override  
                public void run() {  
                    // cancel clears isGoOn, so a run that begins after cancelling posts no tick.
                    if (isGoOn) {  
                        handler.sendEmptyMessage(1);  
                    }  
                }  
  
                @Override  
                public boolean cancel() {  
                    isGoOn = false;  
                    return super.cancel();  
                }  
            };  
        }  
  
        if (mTimer == null) {  
            mTimer = new Timer();  
            // A delay of 0 and a period of 1000 ms make the first tick fire immediately and then
            // once a second.
            mTimer.schedule(mTimerTask, 0, 1000);  
        }  
  
        return;  
    }  
	
    /*destroy Timer from Thread*/  
    private void destroyThread() {  
        // Cancels the task, then the Timer, and clears both references so that setTimerCount will
        // build a fresh task and Handler.
        if (mTimerTask != null) {  
            mTimerTask.cancel();  
        }  
        if (mTimer != null) {  
            mTimer.cancel();  
            mTimer = null;  
            mTimerTask = null;  
        }  
  
        return;  
    }  
  
    @Override  
    protected void onDestroy() {  
        super.onDestroy();  
        // Stopping the timer here keeps ticks from reaching the Handler after the activity is
        // gone.
        destroyThread();  
    }  
}
