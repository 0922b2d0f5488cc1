/*
 * Base activity that owns one lazily built spinner ProgressDialog, shown and hidden by subclasses,
 * and that resets resource configuration to defaults on every lookup.
 */
package com.zentafen.carsmile.common;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {

	private ProgressDialog mPdDialog;
	private boolean isEnableCancel = true;
	
	public boolean isEnableCancel() {
		return isEnableCancel;
	}

	public void setEnableCancel(boolean isEnableCancel) {
		this.isEnableCancel = isEnableCancel;
	}
	
	public void showProgressDialog(){
		showProgressDialog("请稍候...");
	}
	
	public void showProgressDialog(String msg){
		try {
			// The message and cancelable flag are fixed when the dialog is built; later calls
			// reuse it until hideProgressDialog clears the field.
			if (mPdDialog == null) {
				mPdDialog = new ProgressDialog(this);
				mPdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mPdDialog.setMessage(" " + msg);
				mPdDialog.setCancelable(isEnableCancel);
			}
			mPdDialog.show();
		} catch (Exception e) {
			System.out.println(e);
		}
	}
	
	public void hideProgressDialog(){
		if (mPdDialog != null) {
			mPdDialog.dismiss();
			mPdDialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps a showing dialog from outliving the activity's
		// window.
		hideProgressDialog();
		super.onDestroy();
	}
	
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		// Applying a default Configuration on each call discards user settings such as font scale
		// from these resources.
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
}
