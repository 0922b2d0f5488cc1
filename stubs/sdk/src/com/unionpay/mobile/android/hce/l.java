package com.unionpay.mobile.android.hce;

/**
 * Stand-in for the UnionPay plugin's HCE state of one bank app package: open until f() ends it.
 */
class l {
	private boolean ended;

	void f() {
		ended = true;
	}

	@Override
	public String toString() {
		return ended ? "l [ended]" : "l [open]";
	}
}
