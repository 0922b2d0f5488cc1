package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's API (made by WXAPIFactory).
 */
public interface IWXAPI {
	/** 发起请求(支付) */
	boolean sendReq(BaseReq req);

	/** 处理微信回调的Intent,结果交给handler */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
