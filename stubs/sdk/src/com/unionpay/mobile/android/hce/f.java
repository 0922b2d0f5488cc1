package com.unionpay.mobile.android.hce;

import java.util.HashMap;

import com.unionpay.mobile.android.utils.j;

/**
 * Stand-in for the UnionPay plugin's HCE manager, whose Handler callback is g: it keeps a session
 * (d) and a state (l) per bank app package. 2001 starts afresh; each update is logged.
 */
class f {
	final HashMap<String, d> u = new HashMap<String, d>();
	final HashMap<String, l> v = new HashMap<String, l>();

	/** 清空上一轮的会话 */
	static void access$4600(f owner) {
		owner.u.clear();
		owner.v.clear();
	}

	/** 记录某个包的会话变化 */
	static void access$5200(f owner, String pkgName) {
		j.c("hce", pkgName + ": " + owner.u.get(pkgName) + ", " + owner.v.get(pkgName));
	}

	void b() {
		j.c("hce", "start");
	}
}
