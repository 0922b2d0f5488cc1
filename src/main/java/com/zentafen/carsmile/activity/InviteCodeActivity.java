/*
 * Shows the user's invite code, which arrives as an intent extra, and copies the shown text to the
 * clipboard when its row is tapped, then confirms with an alert.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;

public class InviteCodeActivity extends BaseActivity implements View.OnClickListener{

	private TextView tvInviteCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_code);
		findViewById(R.id.ilayNav).setBackgroundResource(R.color.transparent);
		TextView tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setOnClickListener(this);
		tvNavBack.setText("我的邀请码");
		String inviteCode = getIntent().getStringExtra("inviteCode");
		
		tvInviteCode = (TextView) findViewById(R.id.tvInviteCode);
		// The prefix becomes part of the TextView text, so the copied string includes it as well
		// as the code.
		tvInviteCode.setText("车主笑了邀请码:"+inviteCode);
		LinearLayout layInviteCode = (LinearLayout) findViewById(R.id.layInviteCode);
		layInviteCode.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				String copyStr = tvInviteCode.getText().toString();
				if(!TextUtils.isEmpty(copyStr)){
					// Devices at API 11 and above use the ClipData clipboard; older ones fall back
					// to the android.text clipboard's setText.
					if(Build.VERSION.SDK_INT >= 11){
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("invitecode", copyStr);
						cm.setPrimaryClip(clip);  
					} else {
						android.text.ClipboardManager  cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(copyStr);
					} 
					AppConfig.alert("邀请码复制成功,你可以粘贴分享给好友");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tvNavBack:
				onBackPressed();
				break;
		}
	}

}
