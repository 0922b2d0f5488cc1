/*
 * Keeps a reference to the activity passed to its constructor for the object's whole lifetime.
 */
package com.zentafen.carsmile.entity;

import android.app.Activity;

/**
 * 网页调用的本地接口,在页面中以 window.dbmall 访问
 */
public class JavaScriptEntity {

	private Activity mActivity;

	public JavaScriptEntity(Activity activity) {
		mActivity = activity;
	}
}
