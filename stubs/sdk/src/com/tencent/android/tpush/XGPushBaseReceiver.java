package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for XG push's base receiver: turns the XG broadcasts into the callbacks.
 * PUSH_MESSAGE (extras "title", "content", "custom_content") gives onTextMessage; FEEDBACK with
 * the extra "action" = "register" ("token"), "unregister", "clicked" ("actionType" long,
 * "title", "content", "custom_content") or "showed" ("title", "content", "custom_content") gives
 * the result callbacks, with the int extra "errorCode" (default 0).
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		String customContent = intent.getStringExtra("custom_content");
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(title, content, customContent));
		} else if (ACTION_FEEDBACK.equals(intent.getAction())) {
			int errorCode = intent.getIntExtra("errorCode", 0);
			String action = intent.getStringExtra("action");
			if ("register".equals(action)) {
				onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra("token")));
			} else if ("unregister".equals(action)) {
				onUnregisterResult(context, errorCode);
			} else if ("clicked".equals(action)) {
				onNotifactionClickedResult(context, new XGPushClickedResult(intent.getLongExtra("actionType", 0L),
						title, content, customContent));
			} else if ("showed".equals(action)) {
				onNotifactionShowedResult(context, new XGPushShowedResult(title, content, customContent));
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	/**
	 * Never called by this stub's onReceive; XG calls it after XGPushManager.setTag, and
	 * onDeleteTagResult after deleteTag.
	 */
	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
