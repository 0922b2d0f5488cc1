/*
 * Unlike XG's class, this stub has no message id, and title and content have no getters.
 */
package com.tencent.android.tpush;

/**
 * Stand-in for XG push's notification-clicked result (action type 0 = opened, 2 = cleared).
 */
public class XGPushClickedResult {
	private final long actionType;
	private final String title;
	private final String content;
	private final String customContent;

	XGPushClickedResult(long actionType, String title, String content, String customContent) {
		this.actionType = actionType;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	public long getActionType() {
		return actionType;
	}

	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [title=" + title + ", content=" + content + ", customContent="
				+ customContent + ", actionType=" + actionType + "]";
	}
}
