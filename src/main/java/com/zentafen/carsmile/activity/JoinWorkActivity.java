/*
 * Static page with a transparent navigation bar whose back label closes the screen.
 */
package com.zentafen.carsmile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;

public class JoinWorkActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_work);
		findViewById(R.id.ilayNav).setBackgroundResource(R.color.transparent);
		TextView tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setOnClickListener(this);
		tvNavBack.setText("我要合作");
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
