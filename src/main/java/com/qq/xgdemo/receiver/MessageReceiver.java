/*
 * Handles Tencent XG push callbacks, and only text messages lead to any visible action.
 * notification() parses a text message's custom content as JSON and picks a target activity from
 * its "type" field. Along the way it may broadcast an unread-message increment and reload the
 * login token into LocSession. It then asks whether this app's task is on top. In the foreground
 * it opens the target directly; in the background it posts a status-bar notification that opens
 * the target or MainActivity. The other callbacks return early on null input and otherwise only
 * branch on an error code or action type.
 */
package com.qq.xgdemo.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.BalanceLogActivity;
import com.zentafen.carsmile.activity.MainActivity;
import com.zentafen.carsmile.activity.OpenRedEnvelopeActivity;
import com.zentafen.carsmile.activity.OrderDetailActivity;
import com.zentafen.carsmile.activity.WebActivity;
import com.zentafen.carsmile.config.LocSession;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.yobn.baselib.util.PreferencesUtils;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";

	private NotificationManager notificationManager;
	/**
	 * Seeded with the current time; each background notification draws one value here and uses it
	 * as both the PendingIntent request code and the notification id.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
	}

	/**
	 * Custom content is JSON with "type" and "value". Type 1 opens the balance log, 2 the red
	 * envelope page with value, 3 the order detail with value as order number, 100 a web page with
	 * value as URL. Empty, invalid or unmatched content leaves intent null.
	 */
	private void notification(XGPushTextMessage message, Context context) {
		Intent intent = null;
		// 取得自定义内容
		String customContent = message.getCustomContent();
		if (customContent == null || customContent.length() == 0) {
		} else {
			try {
				JSONObject obj = new JSONObject(customContent);
				// 获取推送消息类型
				if (!obj.isNull("type")) {
					String type = obj.getString("type");
					// getString throws when "value" is absent, so a payload with only "type" goes
					// to the catch before any broadcast, and intent stays null.
					String value = obj.getString("value");

					// 101 类型不计入未读消息数量
					if (!type.equals("101")) {
						// This check runs before types 1 to 3 reload the token below, so it sees
						// whatever token LocSession already held when the message arrived.
						if (!TextUtils.isEmpty(LocSession.userToken)) {
							context.sendBroadcast(new Intent(
									"intent_broadcast_unmsg_add"));
						}
					}
					// 余额变动通知
					if (type.equals("1")) {
						// Reloads the token from preferences and maps a missing value to "", so
						// LocSession.userToken is never left null here; types 2 and 3 repeat this.
						LocSession.userToken = PreferencesUtils.getString(
								context,
								context.getString(R.string.uCredentials));
						if (LocSession.userToken == null) {
							LocSession.userToken = "";
						}
						intent = new Intent(context, BalanceLogActivity.class);
						intent.putExtra("action",
								BalanceLogActivity.ACTION_BALANCE);
					}
					// 红包通知
					else if (type.equals("2")) {
						LocSession.userToken = PreferencesUtils.getString(
								context,
								context.getString(R.string.uCredentials));
						if (LocSession.userToken == null) {
							LocSession.userToken = "";
						}
						intent = new Intent(context,
								OpenRedEnvelopeActivity.class);
						intent.putExtra("hongbaoInfo", value);
					}
					// 审核结果通知
					else if (type.equals("3")) {
						// Sent for every type 3 message, before the token reload and without the
						// login check used for the unread broadcast.
						context.sendBroadcast(new Intent("intent_broadcast_verify_success"));
						
						LocSession.userToken = PreferencesUtils.getString(
								context,
								context.getString(R.string.uCredentials));
						if (LocSession.userToken == null) {
							LocSession.userToken = "";
						}
						intent = new Intent(context,OrderDetailActivity.class);
						intent.putExtra("orderNo", value);
					}
					// 跳转页面
					else if (type.equals("100")) {
						// Unlike types 1 to 3, type 100 opens the page without reloading the
						// token.
						intent = new Intent(context, WebActivity.class);
						intent.putExtra("domainUrl", value);
					}
					else if (type.equals("101")) {
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 前台时直接打开页面，后台时在状态栏发出通知
		if (isRunningForeground(context)) {
			// In the foreground a null intent opens nothing. NEW_TASK is required because the
			// activity is started from a receiver context rather than an Activity.
			if (intent != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} else {
			// In the background, content with no matching type still posts a notification, and
			// tapping it opens MainActivity.
			if (intent == null) {
				intent = new Intent(context, MainActivity.class);
			}
			// setFlags discards any flags set earlier, then the rest are added: the activity stays
			// out of Recents and is not kept once left, and CLEAR_TOP with SINGLE_TOP reuses an
			// existing instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// A fresh random request code keeps PendingIntents apart, so FLAG_UPDATE_CURRENT does
			// not overwrite the extras of an earlier notification's intent.
			int id = random.nextInt();
			PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			notification.icon = R.drawable.img_notice_logo;
			// After the two ORs below, defaults hold lights, sound and vibrate together.
			notification.defaults = Notification.DEFAULT_LIGHTS;
			// 设置声音提示
			notification.defaults = notification.defaults
					| Notification.DEFAULT_SOUND;
			notification.defaults = notification.defaults
					| Notification.DEFAULT_VIBRATE;

			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.when = System.currentTimeMillis();
			notification.setLatestEventInfo(context, message.getTitle(),
					message.getContent(), pendingIntent);

			notificationManager.notify(id, notification);
		}

	}

	private boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top activity of the most recent task is checked; the result is true when that
		// activity belongs to this app's package.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(context.getPackageName())) {
			return true;
		}
		return false;
	}

	// 反注册
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
	}

	// 设置分组
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
	}

	// 删除分组
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
	}

	// 通知点击回调
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Action type 0 is read as opened and 2 as cleared; other values leave text empty.
		if (message.getActionType() == 0L) {
			text = "通知被打开 :" + message;
		} else if (message.getActionType() == 2L) {
			text = "通知被清除 :" + message;
		}

		// 取得自定义内容
		String customContent = message.getCustomContent();
		if (customContent == null || customContent.length() == 0) {
		} else {
			try {
				JSONObject obj = new JSONObject(customContent);
				// 获取推送消息类型
				if (!obj.isNull("type")) {
					String type = obj.getString("type");

					if (type.equals("1")) {
					} else if (type.equals("2")) {
					} else if (type.equals("3")) {
					} else if (type.equals("4")) {
					} else if (type.equals("5")) {
					} else if (type.equals("6")) {
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 注册
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";

		if (errorCode == 0) {
			text = message + "注册成功";
			message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// Every text message goes through notification(), which decides between opening a page and
		// posting a notification.
		notification(message, context);
	}

}
