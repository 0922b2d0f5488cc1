/*
 * Turns the raw Alipay result string into a readable status. parseResult looks up the resultStatus
 * code in a fixed table. For an unknown code it uses the memo text, or a generic failure text that
 * carries the code. parseResult must be called before resultStatus is read, because the field
 * stays null until then.
 */
package com.zentafen.carsmile.util.alipay;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付结果解析,结果串形如 resultStatus={9000};memo={...};result={...}
 */
public class Result {

	private static final Map<String, String> sResultStatus = new HashMap<String, String>();

	static {
		sResultStatus.put("9000", "支付成功");
		sResultStatus.put("8000", "支付结果确认中");
		sResultStatus.put("4000", "订单支付失败");
		sResultStatus.put("5000", "重复请求");
		sResultStatus.put("6001", "用户中途取消支付");
		sResultStatus.put("6002", "网络连接出错");
		sResultStatus.put("6004", "支付结果未知");
	}

	private String mRawResult;
	/** 可读的支付状态,"支付成功"表示成功 */
	public String resultStatus;

	public Result(String rawResult) {
		mRawResult = rawResult;
	}

	/**
	 * 解析出 resultStatus
	 */
	public void parseResult() {
		String code = getValue("resultStatus");
		// An unknown or missing code falls through to the memo; for example, resultStatus={7000}
		// with an empty memo gives 支付失败(7000).
		if (sResultStatus.containsKey(code)) {
			resultStatus = sResultStatus.get(code);
		} else {
			String memo = getValue("memo");
			resultStatus = !TextUtils.isEmpty(memo) ? memo : "支付失败(" + code + ")";
		}
	}

	/** 取 key={value} 中的 value,没有时返回空串 */
	private String getValue(String key) {
		if (mRawResult == null) {
			return "";
		}
		// The first item starting with key= wins. It is trimmed and its surrounding braces are
		// removed, so " memo={ok}" gives ok.
		for (String item : mRawResult.split(";")) {
			item = item.trim();
			if (item.startsWith(key + "=")) {
				String value = item.substring(key.length() + 1);
				if (value.startsWith("{") && value.endsWith("}")) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return "";
	}
}
