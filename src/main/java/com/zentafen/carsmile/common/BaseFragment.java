/*
 * Fragment counterpart of the activity's progress dialog handling, building the dialog on the
 * activity captured in onAttach.
 */
package com.zentafen.carsmile.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	private ProgressDialog mPdDialog;
	private boolean isEnableCancel = true;
	private Activity mActivity;
	
	public boolean isEnableCancel() {
		return isEnableCancel;
	}

	public void setEnableCancel(boolean isEnableCancel) {
		this.isEnableCancel = isEnableCancel;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Kept so showProgressDialog has a context; before attach the field is still null.
		mActivity = activity;
		super.onAttach(activity);
	}
	
	public void showProgressDialog(){
		showProgressDialog("请稍候...");
	}
	
	public void showProgressDialog(String msg){
		try {
			// The message and cancelable flag apply only when the dialog is first built.
			// hideProgressDialog nulls it, so the next show rebuilds it with current values.
			if (mPdDialog == null) {
				mPdDialog = new ProgressDialog(mActivity);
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
	public void onDestroy() {
		hideProgressDialog();
		super.onDestroy();
	}
}
