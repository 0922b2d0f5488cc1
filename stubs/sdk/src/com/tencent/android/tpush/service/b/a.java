package com.tencent.android.tpush.service.b;

import android.content.Context;

/**
 * Stand-in for XG push's message manager, the owner of the report task i: a report (type 1 with
 * the messages, type 2 with a message id) is logged.
 */
class a {
	static void access$4600(a owner, Context context, Object messages) {
		owner.report(context, "messages " + messages);
	}

	static void access$5200(a owner, Context context, long msgId) {
		owner.report(context, "message id " + msgId);
	}

	private void report(Context context, String what) {
		com.tencent.android.tpush.a.a.h("MessageManager", "report " + what + " for "
				+ (context != null ? context.getPackageName() : null));
	}
}
