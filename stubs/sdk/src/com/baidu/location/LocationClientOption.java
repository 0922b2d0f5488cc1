package com.baidu.location;

/**
 * Stand-in for Baidu's location options.
 */
public class LocationClientOption {
	private boolean needAddress;
	private boolean openGps;
	/** recorded only: the device's coordinates are reported as they are */
	private String coorType = "gcj02";
	private int scanSpan;

	public void setIsNeedAddress(boolean isNeedAddress) {
		needAddress = isNeedAddress;
	}

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	/** 定位间隔(毫秒),0为单次定位 */
	public void setScanSpan(int millis) {
		scanSpan = millis;
	}

	boolean isNeedAddress() {
		return needAddress;
	}

	boolean isOpenGps() {
		return openGps;
	}

	int getScanSpan() {
		return scanSpan;
	}
}
