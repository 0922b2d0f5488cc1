package com.baidu.location;

/**
 * Stand-in for Baidu's location listener.
 */
public interface BDLocationListener {
	/** location为null表示没有位置 */
	void onReceiveLocation(BDLocation location);
}
