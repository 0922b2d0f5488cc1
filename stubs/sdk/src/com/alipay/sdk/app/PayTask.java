package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask: no Alipay client exists here; pay() answers at once with
 * the result string of a cancelled payment (6001) unless a test set another status.
 */
public class PayTask {
	private static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** For tests: the status of the next payments ("9000" = paid). */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	/** 支付,返回 resultStatus={..};memo={..};result={..} */
	public String pay(String orderInfo) {
		String status = resultStatus;
		String memo;
		if ("9000".equals(status)) {
			memo = "处理成功";
		} else if ("8000".equals(status)) {
			memo = "正在处理中";
		} else if ("6001".equals(status)) {
			memo = "用户取消";
		} else if ("6002".equals(status)) {
			memo = "网络连接出错";
		} else {
			memo = "订单支付失败";
		}
		String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}
}
