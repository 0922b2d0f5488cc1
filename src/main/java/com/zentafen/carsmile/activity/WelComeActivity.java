/*
 * Shows a splash screen, asks the server for an advertisement image URL and, 1.5 seconds after the
 * reply, routes to the guide, main or ad screen. getADPic posts the request, and each branch of
 * onPostGet makes exactly one ToWitchActivity call, passing the URL on success and an empty string
 * otherwise. A non-empty URL is also loaded through ImageLoaderUtil and saved under the ADUrl
 * preference before routing. The back key is ignored while the screen waits.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.Constant;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.util.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端欢迎页面
 * 
 */
public class WelComeActivity extends BaseActivity {

	private HttpCache httpCache = new HttpCache(AppConfig.context);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		getADPic();
	}

	private void getADPic() {
		HttpRequest httpRequest = new HttpRequest(Constant.ROMATEURL + Constant.ACTION_GET_INDEX_SLIDES);
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {

			@Override
			protected void onPreGet() {
			}

			@SuppressLint("UseSparseArrays")
			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						boolean isSuccess = jsonObject.getBoolean("success");
						if (isSuccess) {
							String resultStr = jsonObject.getString("result");
							// This ImageView is never attached to the layout; it only gives
							// displayImage a target to load into.
							ImageView imageView = new ImageView(WelComeActivity.this);
							if (!TextUtils.isEmpty(resultStr)) {
								ImageLoaderUtil.getInstance().displayImage(
										resultStr, imageView,false);
								PreferencesUtils.putString(AppConfig.context,"ADUrl",resultStr);
								ToWitchActivity(resultStr);	
							} else {
								ToWitchActivity("");	
							}

						} else {
							ToWitchActivity("");
						}

					} catch (JSONException e) {
						ToWitchActivity("");
					}
				} else {
					ToWitchActivity("");
				}

			}
		});
	}

	/**
	 * Routing waits 1500 ms; the GuideShown check comes first, so while that preference is false
	 * the guide opens even when an ad URL exists, then an empty result goes to the main screen and
	 * any other result to the ad screen.
	 */
	private void ToWitchActivity(final String result) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (!PreferencesUtils.getBoolean(WelComeActivity.this, "GuideShown", false)) {
						// 首次启动先进入引导页
						startActivity(new Intent(WelComeActivity.this, FirstInstallActivity.class));
						finish();
					} else if (TextUtils.isEmpty(result)) {
						Intent intent = new Intent(WelComeActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(WelComeActivity.this, ADActivity.class);
						intent.putExtra("imageUrl", result);
						startActivity(intent);
						finish();
					}
					break;
				default:
					break;
				}
			}
		}.sendEmptyMessageDelayed(1, 1500);
	}

	/** 欢迎页面屏蔽返回键 */
	@Override
	public void onBackPressed() {
		
	}
}
