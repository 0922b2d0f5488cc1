package com.zentafen.carsmile.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.Constant;

/**
 * 微信支付结果回调页面: 支付成功时发送支付成功广播, 然后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				sendBroadcast(new Intent(Constant.INTENT_BROADCAST_ORDER_PAY_SUCCESS));
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				AppConfig.alert("你已取消了本次订单的支付");
			} else {
				AppConfig.alert("支付失败");
			}
		}
		finish();
	}
}
