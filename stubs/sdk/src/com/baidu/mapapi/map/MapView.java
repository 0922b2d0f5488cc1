/*
 * Stand-in for the Baidu Map SDK's MapView: a plain view that shows the centre's coordinates and
 * draws each marker relative to it (about 1 km to 100 px); there are no map tiles.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Does nothing here; Baidu's MapView releases the map's resources.
	 */
	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		LatLng center = map.getCenter();
		if (center == null) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setColor(Color.RED);
		for (LatLng marker : map.getMarkers()) {
			float x = cx + (float) ((marker.longitude - center.longitude) * 10000);
			float y = cy - (float) ((marker.latitude - center.latitude) * 10000);
			canvas.drawCircle(x, y, 16, paint);
		}
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(28);
		canvas.drawText(String.format("%.6f, %.6f", center.latitude, center.longitude), 16, 40, paint);
	}
}
