/*
 * Shows one guide image from the arguments' "drawableId". Only on the page flagged "isLast" does
 * it show a button that records the guide as seen under the "GuideShown" preference, opens
 * MainActivity and finishes the host activity.
 */
package com.zentafen.carsmile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.MainActivity;
import com.yobn.baselib.util.PreferencesUtils;

/**
 * 首次安装引导页: 显示一张引导图(drawableId), 最后一页(isLast)可进入主页面
 */
public class WelFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_wel, container, false);
		Bundle data = getArguments();
		((ImageView) layout.findViewById(R.id.ivWel)).setImageResource(data.getInt("drawableId"));
		Button btnEnter = (Button) layout.findViewById(R.id.btnEnter);
		// The flag defaults to false when absent, so on other pages the enter button keeps the
		// visibility the layout gives it and gets no click handler.
		if (data.getBoolean("isLast", false)) {
			btnEnter.setVisibility(View.VISIBLE);
			btnEnter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 记录已看过引导页, 以后启动直接进入主页面
					PreferencesUtils.putBoolean(getActivity(), "GuideShown", true);
					startActivity(new Intent(getActivity(), MainActivity.class));
					// Finishing the host removes the guide from the back stack, so Back from the
					// main page does not return here.
					getActivity().finish();
				}
			});
		}
		return layout;
	}
}
