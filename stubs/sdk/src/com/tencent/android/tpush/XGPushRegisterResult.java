/*
 * Only the token exists here; XG's result also has an access id and account.
 */
package com.tencent.android.tpush;

/**
 * Stand-in for XG push's registration result.
 */
public class XGPushRegisterResult {
	private final String token;

	XGPushRegisterResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [token=" + token + "]";
	}
}
