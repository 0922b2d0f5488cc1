package com.zentafen.carsmile.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.LocSession;

/**
 * 地图页面: 以传入的经纬度(lng, lat)为中心并标注; 未传入时显示当前位置
 */
public class MapActivity extends BaseActivity {
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		TextView tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("地图");
		tvNavBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		LatLng point = new LatLng(toDouble(getIntent().getStringExtra("lat"), LocSession.Latitude),
				toDouble(getIntent().getStringExtra("lng"), LocSession.Longitude));
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		mapView.getMap().addOverlay(new MarkerOptions().position(point));
	}

	private double toDouble(String value, double defValue) {
		try {
			return TextUtils.isEmpty(value) ? defValue : Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}
