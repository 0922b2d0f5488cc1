package com.unionpay.mobile.android.hce;

/**
 * Stand-in for the UnionPay plugin's HCE session of one bank app package: the result and reserved
 * value it sent, and whether it answered (e) or ended (f).
 */
class d {
	private final String pkgName;
	private String result;
	private String reserved;
	private String state = "waiting";

	d(String pkgName) {
		this.pkgName = pkgName;
	}

	void a(String result) {
		this.result = result;
	}

	void b(String reserved) {
		this.reserved = reserved;
	}

	void e() {
		state = "answered";
	}

	void f() {
		state = "ended";
	}

	@Override
	public String toString() {
		return "d [" + pkgName + ", " + state + ", result=" + result + ", reserved=" + reserved + "]";
	}
}
