/*
 * Runs the first-install guide: three full-screen WelFragment pages, each given an image resource
 * through its arguments. The last page is also flagged "isLast". The page indicator is wired to
 * the pager but hidden, and the back key is swallowed, so leaving depends on what the fragments
 * do.
 */
package com.zentafen.carsmile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.fragment.WelFragment;
import com.yobn.baselib.view.frametabsH.TabPageIndicator;

/**
 * 首次安装引导页面
 */
public class FirstInstallActivity extends BaseActivity {
	private TabPageIndicator indicator;
	/**
	 * Only the length matters for the pages: 3 entries give 3 pages. The letters serve only as the
	 * hidden indicator's titles.
	 */
	private static final String[] CONTENT = new String[] { "A", "B","C" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_firstinstall);

		FragmentPagerAdapter adapter = new GoogleMusicAdapter(getSupportFragmentManager());

		ViewPager pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// Hidden after setViewPager, so the indicator stays bound to the pager but is never
		// visible.
		indicator.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {}
	
	class GoogleMusicAdapter extends FragmentPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public Fragment getItem(int position) {
			WelFragment ft=null;
			// Each call builds a new fragment. Its arguments Bundle carries the image id that
			// WelFragment reads as "drawableId".
			switch (position) {
			case 0:
				ft=new WelFragment();
				Bundle data=new Bundle();
				data.putInt("drawableId", R.drawable.one);
				ft.setArguments(data);
				break;
			case 1:
				ft=new WelFragment();
				data=new Bundle();
				data.putInt("drawableId", R.drawable.two);
				ft.setArguments(data);
				break;
			// Position 2, and any higher position, gets the third image and isLast=true.
			default:
				ft=new WelFragment();
				data=new Bundle();
				data.putInt("drawableId", R.drawable.three);
				data.putBoolean("isLast", true);
				ft.setArguments(data);
			}
			return ft;
		}
	}
	
}
