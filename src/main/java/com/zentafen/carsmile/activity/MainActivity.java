/*
 * Hosts four tab fragments in a pager linked to a tab indicator that shows plain and selected
 * icons. At creation it restores the saved user token into LocSession, using an empty string when
 * none is stored. It also registers for push and listens for broadcasts that raise or lower
 * LocSession's unread-message count while a token is present. Back presses go first to the first
 * or second tab's fragment, and the app closes only on a second back within two seconds.
 * Destroying the activity clears LocSession's cached lists and user info and unregisters the
 * receiver.
 */
package com.zentafen.carsmile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.fragment.AActivity;
import com.zentafen.carsmile.fragment.CActivity;
import com.zentafen.carsmile.fragment.DActivity;
import com.zentafen.carsmile.fragment.MoreFrame;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.yobn.baselib.util.PreferencesUtils;
import com.yobn.baselib.view.ViewPagerNoSlide;
import com.yobn.baselib.view.frametabsH.IconPagerAdapter;
import com.yobn.baselib.view.frametabsH.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 主功能页面activity
 * 
 */
public class MainActivity extends BaseActivity {
	/** 广播 */
	private MyBroadCast mBroadCast;
	/** 显示fragment的viewpager */
	private ViewPagerNoSlide pager;
	/** Tab的名称 */
	private String[] CONTENT = new String[] { "首页", "附近", "我的", "更多" };
	/** Tab的图标 */
	private int[] ICON = new int[] { R.drawable.img_one, R.drawable.img_two, R.drawable.img_third, R.drawable.img_four };
	/** Tab的点中图标 */
	private int[] ICONSELECT = new int[] { R.drawable.img_one_active, R.drawable.img_two_active,
			R.drawable.img_third_active, R.drawable.img_four_active };
	/** fragmentlist */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	/** 上次退出的时间 */
	private long quitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// When nothing is stored the token becomes an empty string, so it is not null for the rest
		// of onCreate.
		LocSession.userToken = PreferencesUtils.getString(this, getString(R.string.uCredentials));// 获取本地用户信息
		if (LocSession.userToken == null) {
			LocSession.userToken = "";
		}

		initXGPush();
		// This order must match CONTENT, ICON and ICONSELECT, because the adapter indexes all of
		// them by the same position.
		fragmentList.add(new AActivity());// tab 1 首页
		fragmentList.add(new CActivity());// tab 2 附近
		fragmentList.add(new DActivity());// tab 3 我的
		fragmentList.add(new MoreFrame());// tab 4 更多

		FragmentPagerAdapter adapter = new GoogleMusicAdapter(getSupportFragmentManager());
		pager = (ViewPagerNoSlide) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// A limit of 3 with four pages keeps every page alive, so switching tabs does not rebuild
		// them.
		pager.setOffscreenPageLimit(3);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
			@Override
			public void onTabReselected(int position) {
			}
		});
		indicator.setViewPager(pager);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("intent_broadcast_unmsg_add");
		intentFilter.addAction("intent_broadcast_unmsg_minus");
		mBroadCast = new MyBroadCast();
		// Registered here and unregistered in onDestroy, so the counts change only while this
		// activity exists.
		registerReceiver(mBroadCast, intentFilter);
	}

	@Override
	public void onBackPressed() {
		if (pager == null) {
			backQuitly();
		} else {
			// 获取当前索引
			int curindex = pager.getCurrentItem();
			// 处理返回事件
			if (fragmentList.get(curindex) instanceof CActivity) {
				if (!((CActivity) fragmentList.get(curindex)).onBackPressed()) {
					backQuitly();
				}
			} else if (fragmentList.get(curindex) instanceof AActivity) {
				if (!((AActivity) fragmentList.get(curindex)).onBackPressed()) {
					backQuitly();
				}
			} else {
				backQuitly();
			}
		}
	}

	/**
	 * 判断退出程序
	 */
	public void backQuitly() {
		// For example, a press at 10,000 ms sets quitTime and shows the prompt; a press at 11,500
		// is within 2,000 ms and closes, while one at 12,500 only prompts again. Because quitTime
		// starts at 0, the first press always prompts.
		if (System.currentTimeMillis() - quitTime > 2000) {
			AppConfig.alert("再按一次退出");
			quitTime = System.currentTimeMillis();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return the newest one.
		setIntent(intent);
	}

	/**
	 * tab的适配器
	 * 
	 */
	class GoogleMusicAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After the activity is recreated the pager reuses the fragments the FragmentManager
			// restored: they replace the new ones in fragmentList, so onBackPressed reaches the
			// fragment shown.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragmentList.set(position, fragment);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the arrays; since the count equals CONTENT's
			// length, it never actually wraps.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public int getIconResId(int index) {
			return ICON[index % ICON.length];
		}

		@Override
		public int getSelectIconResId(int index) {
			return ICONSELECT[index % ICONSELECT.length];
		}
	}

	/**
	 * 广播接收函数
	 */
	class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals("intent_broadcast_unmsg_add")) {
					// Both actions change the count only while a user token is present; otherwise
					// the broadcast is ignored.
					if (!TextUtils.isEmpty(LocSession.userToken)) {
						LocSession.unMsgCount++;
						// After each change, intent_broadcast_unmsg_read is sent so listeners can
						// re-read LocSession.unMsgCount.
						sendBroadcast(new Intent("intent_broadcast_unmsg_read"));
					}
				} else if (intent.getAction().equals("intent_broadcast_unmsg_minus")) {
					if (!TextUtils.isEmpty(LocSession.userToken)) {
						LocSession.unMsgCount--;
						// Clamped at zero, so extra minus broadcasts cannot drive the count
						// negative.
						if (LocSession.unMsgCount < 0) {
							LocSession.unMsgCount = 0;
						}
						sendBroadcast(new Intent("intent_broadcast_unmsg_read"));
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the session caches held in LocSession before the activity is torn down.
		LocSession.CHD_AREA.clear();
		LocSession.HOTCITYDATA.clear();
		LocSession.CAGEGORY_FILTER.clear();
		LocSession.AREA_FILTER.clear();
		LocSession.SORT_FILTER.clear();
		LocSession.userInfo = null;
		if (mBroadCast != null) {
			unregisterReceiver(mBroadCast);
		}
		super.onDestroy();
	}

	/**
	 * 初始化信鸽推送
	 */
	private void initXGPush() {
		// Debug output follows AppConfig.xgIsDebug. A successful registration stores the token in
		// AppConfig.xgToken, which the login request sends; a failure leaves the token unchanged.
		XGPushConfig.enableDebug(this, AppConfig.xgIsDebug);
		XGPushManager.registerPush(AppConfig.context, new XGIOperateCallback() {
			public void onSuccess(Object token, int arg1) {
				AppConfig.xgToken = token.toString();
			}

			public void onFail(Object arg0, int arg1, String arg2) {
			}
		});
	}
}
