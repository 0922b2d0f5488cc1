/*
 * Builds, entirely in code, a focusable popup holding a title, a single-choice list and a row of
 * two equal-width buttons. List positions line up with the indexes of the items passed in, because
 * one name is added per item in order. The first item is checked at construction; setSelectItem
 * moves the check and getSelectItem reads it back. The OK handler calls the registered listener
 * before dismissing, so the listener can still read the current choice; the cancel button only
 * dismisses.
 */
package com.zentafen.carsmile.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentafen.carsmile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Popup centred over the anchor with a title, a single-choice list of the items' "name" values and
 * 取消/确定 buttons. 确定 runs the caller's listener (which reads getSelectItem()) and closes the
 * popup. The views are built in code.
 */
public class SingleChoicePopWindow {

	/**
	 * Used only to find the window in which show(true) places the popup.
	 */
	private View mAnchor;
	private PopupWindow mPopupWindow;
	private TextView tvTitle;
	private ListView lvChoice;
	/**
	 * Null until setOnOKButtonListener is called; until then OK only closes the popup.
	 */
	private View.OnClickListener mOkListener;

	public SingleChoicePopWindow(Context context, View anchor, List<Map<String, String>> items) {
		mAnchor = anchor;
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (12 * density + 0.5f);

		LinearLayout layRoot = new LinearLayout(context);
		layRoot.setOrientation(LinearLayout.VERTICAL);
		layRoot.setBackgroundColor(context.getResources().getColor(R.color.white));

		tvTitle = new TextView(context);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		tvTitle.setTextColor(context.getResources().getColor(R.color.black));
		tvTitle.setPadding(padding, padding, padding, padding);
		layRoot.addView(tvTitle);

		List<String> names = new ArrayList<String>();
		for (Map<String, String> item : items) {
			names.add(item.get("name"));
		}
		lvChoice = new ListView(context);
		lvChoice.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lvChoice.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_single_choice, names));
		// With no items there is nothing to check, so this step is skipped for an empty list.
		if (!names.isEmpty()) {
			lvChoice.setItemChecked(0, true);
		}
		layRoot.addView(lvChoice);

		LinearLayout layButtons = new LinearLayout(context);
		layButtons.setOrientation(LinearLayout.HORIZONTAL);
		Button btnCancel = new Button(context);
		btnCancel.setText("取消");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mPopupWindow is assigned later in this constructor. It is already set by the
				// time the popup is shown and a click can happen.
				mPopupWindow.dismiss();
			}
		});
		// A width of 0 with weight 1, used for both buttons, gives each button half of the row.
		layButtons.addView(btnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button btnOk = new Button(context);
		btnOk.setText("确定");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, while the list still holds the user's choice.
				if (mOkListener != null) {
					mOkListener.onClick(v);
				}
				mPopupWindow.dismiss();
			}
		});
		layButtons.addView(btnOk, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		layRoot.addView(layButtons);

		// Screen width less 40dp on each side; a tap outside closes it.
		int width = context.getResources().getDisplayMetrics().widthPixels - (int) (80 * density + 0.5f);
		// The last argument makes the popup focusable, so its list and buttons receive touch and
		// key input.
		mPopupWindow = new PopupWindow(layRoot, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
		mPopupWindow.setOutsideTouchable(true);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public void setOnOKButtonListener(View.OnClickListener listener) {
		mOkListener = listener;
	}

	/** 选中项的序号 */
	public int getSelectItem() {
		int position = lvChoice.getCheckedItemPosition();
		// When nothing is checked, ListView returns INVALID_POSITION and this method falls back to
		// 0. It also returns 0 for an empty item list.
		return position == ListView.INVALID_POSITION ? 0 : position;
	}

	public void setSelectItem(int position) {
		// In single-choice mode, checking this position clears the one checked before.
		lvChoice.setItemChecked(position, true);
	}

	/** true shows the popup centred over the anchor, false closes it. */
	public void show(boolean show) {
		if (show) {
			// CENTER with zero offsets puts the popup in the middle of the window that holds the
			// anchor.
			mPopupWindow.showAtLocation(mAnchor, Gravity.CENTER, 0, 0);
		} else {
			mPopupWindow.dismiss();
		}
	}
}
