/*
 * Unlike Baidu's BDLocation, this stub has no location type, radius or address string, only these
 * five values.
 */
package com.baidu.location;

/**
 * Stand-in for Baidu's location fix: coordinates and the address parts.
 */
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String province;
	private final String city;
	private final String district;

	public BDLocation(double latitude, double longitude, String province, String city, String district) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
