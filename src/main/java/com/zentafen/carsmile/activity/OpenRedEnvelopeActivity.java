/*
 * Shows a red envelope built from the JSON in the "hongbaoInfo" intent extra, and lets the user
 * open it by tapping the open area. A tap starts an endless Y-axis spin and posts hb_open with the
 * session token and the envelope id. A successful reply goes through openRed, which waits on a
 * background thread and then either shows a prompt or calls toHBDetailPage. toHBDetailPage
 * broadcasts the opened id and moves to RedPacketDetailActivity. A failed reply goes to
 * setResultAlert, which stops the spin and makes the envelope tappable again. mHongbaoId, set once
 * in initData, links every step, and tv_open_red_tag's visibility marks whether an open may start.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.entity.User;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.zentafen.carsmile.util.RotateYAnimation;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动红包
 * 
 */
public class OpenRedEnvelopeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * initView must run before initData, because initData writes the parsed texts and logo into
	 * the views that initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_red_envelope);
		initView();
		initData();
	}



	private ImageView iv_red_close = null;// 关闭红包
	private ImageView iv_company_logo = null;// 公司Logo
	private TextView tv_company_name = null;// 红包公司名称
	private LinearLayout ll_open_red_state_1 = null;// 未开红包时
	private RelativeLayout rl_open_red = null;// 拆红包的点击区域　
	private LinearLayout ll_open_red_state_2 = null;// 获取中
	private TextView tv_company_greetings = null;// 公司祝福语
	private TextView tv_company_greetings2 = null;// 公司祝福语（没有公司图片时）
	private TextView tv_price_money = null;// 红包金额
	private LinearLayout ll_open_red_state_3 = null;// 当ll_open_red_state_2隐藏时显示
	private TextView tv_open_result = null;// 彩币到帐,直接跳转　（语义号）
	private RotateYAnimation mRotateAnimation = null;// 动画
	private ImageView iv_gold_bg = null;
	private TextView tv_open_red_tag = null;
	private ImageView iv_zanzhu_logo = null;// 赞助公司
	private TextView tv_default_tips_state_1 = null;// 当ll_open_red_state_1时显示
	private TextView tv_default_tips_state_3 = null;// 当ll_open_red_state_3时显示
	/**
	 * Set from the "id" key in initData, checked by onClick before an open, sent as hg_id by
	 * hb_open and passed as "id" by toHBDetailPage.
	 */
	private String mHongbaoId = "";// 红包id
	private String mGrabHbId = "";
	private String percentage = "";// 红包成分
	private String blessContent = "";
	/**
	 * Milliseconds per turn of the spin; openRed waits twice this, 2000 ms, before acting on a
	 * successful open.
	 */
	private int DURATION = 1000;
	/**
	 * Built from the application context in AppConfig; both requests in this class, hb_open and
	 * user_center, go through it.
	 */
	private HttpCache httpCache = new HttpCache(AppConfig.context);

	private void initView() {
		iv_red_close = (ImageView) findViewById(R.id.iv_red_close);
		iv_red_close.setOnClickListener(this);
		iv_company_logo = (ImageView) findViewById(R.id.iv_company_logo);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		ll_open_red_state_1 = (LinearLayout) findViewById(R.id.ll_open_red_state_1);
		rl_open_red = (RelativeLayout) findViewById(R.id.rl_open_red);
		rl_open_red.setOnClickListener(this);
		iv_gold_bg = (ImageView)findViewById(R.id.iv_gold_bg);
		tv_open_red_tag = (TextView)findViewById(R.id.tv_open_red_tag);
		ll_open_red_state_2 = (LinearLayout) findViewById(R.id.ll_open_red_state_2);
		tv_company_greetings = (TextView) findViewById(R.id.tv_company_greetings);
		tv_company_greetings2 = (TextView) findViewById(R.id.tv_company_greetings2);
		tv_price_money = (TextView) findViewById(R.id.tv_price_money);
		ll_open_red_state_3 = (LinearLayout) findViewById(R.id.ll_open_red_state_3);
		tv_open_result = (TextView) findViewById(R.id.tv_open_result);
		
		iv_zanzhu_logo = (ImageView)findViewById(R.id.iv_zanzhu_logo);
		
		tv_default_tips_state_1 = (TextView) findViewById(R.id.tv_default_tips_state_1);
		tv_default_tips_state_3 = (TextView) findViewById(R.id.tv_default_tips_state_3);
	}

	private void initData() {
		// The spin repeats without end, one turn per DURATION, until setResultAlert or openRed's
		// state-3 branch calls clearAnimation on rl_open_red.
		mRotateAnimation = new RotateYAnimation();
		mRotateAnimation.setFillAfter(true);
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setDuration(DURATION);
		Intent intent = getIntent();
		if (intent != null) {
			String hongbaoInfo = intent.getStringExtra("hongbaoInfo");
			Log.d("gyb", "hongbaoInfo--" + hongbaoInfo);
			// An absent or empty extra closes the screen; finish() does not stop this method, but
			// nothing else runs after it here.
			if (TextUtils.isEmpty(hongbaoInfo)) {
				finish();
			} else {
				try {
					JSONObject resultObj = new JSONObject(hongbaoInfo);
					// getString throws JSONException on any missing key, so a key missing after
					// "id" leaves the id set and the envelope tappable while the later texts stay
					// unfilled.
					mHongbaoId = resultObj.getString("id");
					String hbGreetings = resultObj.getString("greetings");
					String hbPrice = resultObj.getString("price");
					String hbName = resultObj.getString("name");
					String hbImg_url = resultObj.getString("img_url");
					// An empty image URL shows the default picture instead of loading one.
					if(!TextUtils.isEmpty(hbImg_url)){
						ImageLoaderUtil.getInstance().displayImage(hbImg_url, iv_company_logo, true);
					}else{
						iv_company_logo.setImageDrawable(getResources()
								.getDrawable(R.drawable.img_user_pic_default));
					}
					tv_company_name.setText(hbName);
					tv_company_greetings.setText(hbGreetings);
					tv_company_greetings2.setText(hbGreetings);
					tv_price_money.setText(hbPrice);
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_red_close:
			onBackPressed();
			break;
		case R.id.rl_open_red:// 拆开红包第一步
			// The click does nothing when the id is empty, which is the case when parsing in
			// initData failed before "id" was read, so no request goes out without an id; nor
			// while an open is under way (the tag hidden until it fails).
			if (mRotateAnimation != null&&!TextUtils.isEmpty(mHongbaoId)&&tv_open_red_tag.getVisibility()==View.VISIBLE) {
				iv_gold_bg.setImageResource(R.drawable.img_red_gold_bg);
				tv_open_red_tag.setVisibility(View.INVISIBLE);
				// reset() restarts the spin from its first frame, since a previous failed attempt
				// may have stopped it mid-turn.
				mRotateAnimation.reset();
				rl_open_red.startAnimation(mRotateAnimation);
				hb_open();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 开一个红包
	 */
	private void hb_open() {
		Map<String, String> paraMap = new HashMap<String, String>();
		// Sends the current session token as "token" and the envelope id as "hg_id"; the reply is
		// handled in the listener's onPostGet.
		paraMap.put("token", LocSession.userToken);
		paraMap.put("hg_id", mHongbaoId);
		HttpRequest httpRequest = new HttpRequest(
				"https://api.shop-service.example/user/v1_1/service.asmx/hb_open", paraMap);

		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			@Override
			protected void onPreGet() {
			}

			@SuppressLint("UseSparseArrays")
			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						// success true with code "-64" goes to openRed state 4 with the server
						// msg, and success true with any other code goes to state 1. On success, a
						// missing "code" key throws and lands in the JSONException branch with the
						// load-failure text.
						if (jsonObject.getBoolean("success")) {
							// 判断是否当前是否可领取
							if(jsonObject.getString("code").equals("-64")){
								openRed(4,  jsonObject.getString("msg"));
							}else{
								openRed(1,"");
							}
						} else {
							// A false success shows the server msg; an empty msg falls back to the
							// default retry text in setResultAlert.
							setResultAlert( jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						String errorStr = getString(R.string.app_loading_fail);
						setResultAlert(errorStr);
					}
				} else {
					String errorStr = getString(R.string.app_loading_fail);
					setResultAlert(errorStr);
				}

			}
		});
	}

	/**
	 * Undoes the opening look (red background, tag shown again, spin stopped) so the envelope can
	 * be tapped again, then alerts msg or, when msg is empty, a default retry text.
	 */
	private void setResultAlert(String msg) {
		iv_gold_bg.setImageResource(R.drawable.img_red_open_bg);
		tv_open_red_tag.setVisibility(View.VISIBLE);
		rl_open_red.clearAnimation();
		String dialogMsg = "拆红包失败,请稍后重试";
		if(!TextUtils.isEmpty(msg)){
			dialogMsg = msg;
		}
		AppConfig.alert(dialogMsg);
	}
	
	/**
	 * The prompt cannot be cancelled, so its button is the only way out, and that button still
	 * calls toHBDetailPage: a state-4 answer ends on the detail page once the user confirms.
	 */
	private void setResultDialog(String msg) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		String dialogMsg = "设置您的个人信息后,不再弹出该提示";
		if(!TextUtils.isEmpty(msg)){
			dialogMsg = msg;
		}
		alertDialog.setTitle("温馨提示")
				.setMessage(dialogMsg)
				.setCancelable(false)
				.setPositiveButton("好的", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						toHBDetailPage();
					}
				});

		alertDialog.show();
	}

	@SuppressWarnings("deprecation")
	private void openRed(final int state, final String msgTip) {
		// Handler() binds to the looper of the thread that calls openRed. handleMessage reads the
		// captured state, not msg.what, so the 1 sent below only wakes it.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// 1 拆红包成功
				// 2 正在拆红包中
				// 3 拆红包失败
				// 4 需要完善个人信息
				if (state == 3) {
					AppConfig.alert(R.string.app_loading_fail);
					iv_gold_bg.setImageResource(R.drawable.img_red_open_bg);
					tv_open_red_tag.setVisibility(View.VISIBLE);
					rl_open_red.clearAnimation();

				} else if (state == 1 || state == 4 && isFinishing()) {
					toHBDetailPage();
				} else if (state == 2) {
					ll_open_red_state_1.setVisibility(View.GONE);
					ll_open_red_state_2.setVisibility(View.GONE);
					ll_open_red_state_3.setVisibility(View.VISIBLE);
				} else if (state == 4) {
					setResultDialog(msgTip);
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Waits DURATION * 2 = 2000 ms so the spin shows before the result; an
					// interrupt only cuts the wait short, and the message is still sent.
					Thread.sleep(DURATION * 2); 
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	private void toHBDetailPage() {
		Intent intentBroadCast = new Intent("intent_broadcast_open_hb_success");
		intentBroadCast.putExtra("id", mHongbaoId);
		sendBroadcast(intentBroadCast);
		// Closed during the wait: the listeners still hear of the open, but no page opens.
		if (isFinishing()) {
			return;
		}
		Intent intent1 = new Intent(getApplicationContext(),
				RedPacketDetailActivity.class);
		intent1.putExtra("id", mHongbaoId);
		// NEW_TASK is needed because the page is started from the application context rather than
		// an activity; this screen then finishes so that Back does not return to the envelope.
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent1);
		finish();
	}
	
	/**
	 * Fetches user_center with the token and, on success, replaces LocSession.userInfo with the
	 * parsed User. A false success changes nothing and shows no alert, while an unparsable body or
	 * no response alerts the load-failure string.
	 */
	private void loadUserData() {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		HttpRequest httpRequest = new HttpRequest(
				"https://api.shop-service.example/user/v1_1/service.asmx/user_center", paraMap);

		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			@Override
			protected void onPreGet() {
				
			}

			@SuppressLint("UseSparseArrays")
			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isCache) {
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("success")) {
							JSONObject json = jsonObject.getJSONObject("result");
							User userInfo = User.getInfo(json);
							LocSession.userInfo = userInfo;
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

}
