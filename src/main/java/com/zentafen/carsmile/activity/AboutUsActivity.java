/*
 * Shows the about screen: a white navigation bar whose back label carries the title, a line with
 * the app name and version, and two tappable rows. onCreate inflates the layout, and initView
 * registers this activity as the click listener of each tappable view, so onClick dispatches every
 * tap by view id: it goes back, opens WebActivity, or hands a phone number to the dialer.
 */
package com.zentafen.carsmile.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;

/**
 *
 * @Description: 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvNavBack;
	private LinearLayout layAboutUs;
	private LinearLayout layJoin;
	private TextView tvAppinfo;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initView();
	}

	private void initView() {
		this.findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
		tvNavBack = (TextView)this.findViewById(R.id.tvNavBack);
		tvNavBack.setText("关于我们");
		tvNavBack.setOnClickListener(this);
		tvNavBack.setTextColor(getResources().getColor(R.color.titleFont4White));
		Drawable imgBack = getResources().getDrawable(R.drawable.iv_back_black);
		if (imgBack != null){
			// Bounds must be set before setCompoundDrawables, which draws a drawable only within
			// its bounds; here they take the drawable's minimum size.
			imgBack.setBounds(0, 0, imgBack.getMinimumWidth(), imgBack.getMinimumHeight());
			tvNavBack.setCompoundDrawables(imgBack, null, null, null);
		}
		this.findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);

		layAboutUs = (LinearLayout)findViewById(R.id.layAboutUs);
		layAboutUs.setOnClickListener(this);

		layJoin = (LinearLayout)findViewById(R.id.layJoin);
		layJoin.setOnClickListener(this);
		
		tvAppinfo = (TextView)findViewById(R.id.tvAppinfo);
		// The label is the app name, then "V", then the version name, so a version name of "1.2.0"
		// makes the text end in "V1.2.0".
		tvAppinfo.setText(getString(R.string.app_name)+"V"+AppConfig.versionName);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvNavBack:// 返回
			this.onBackPressed();
			break;
		case R.id.layAboutUs:// 公司介绍
			Intent toWebActivity = new Intent(this, WebActivity.class);
			startActivity(toWebActivity);
			break;
		case R.id.layJoin:// 招纳贤士
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:010000000000"));     
            startActivity(intent);
			break;
		default:
			break;
		}
	}
}
