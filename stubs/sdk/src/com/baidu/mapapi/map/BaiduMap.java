/*
 * Stand-in for the Baidu Map SDK's BaiduMap: records the centre and the markers of its MapView,
 * which redraws itself; no map tiles are fetched or drawn.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView view;
	private LatLng center;
	private final List<LatLng> markers = new ArrayList<LatLng>();

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapStatus(MapStatusUpdate update) {
		center = update.target;
		view.invalidate();
	}

	public void addOverlay(MarkerOptions options) {
		markers.add(options.position);
		view.invalidate();
	}

	public LatLng getCenter() {
		return center;
	}

	public List<LatLng> getMarkers() {
		return markers;
	}
}
