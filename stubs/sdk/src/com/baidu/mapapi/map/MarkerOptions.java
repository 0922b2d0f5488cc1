/*
 * Stand-in for the Baidu Map SDK's MarkerOptions: where a marker stands.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions {
	LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}
}
