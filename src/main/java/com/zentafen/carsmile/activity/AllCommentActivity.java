/*
 * Shows a product's or shop's comments in a swipeable pager with a tab indicator, under a white
 * navigation bar. onCreate closes the screen at once unless the launching intent carries a
 * non-empty "curId". Otherwise it builds comment fragments from the intent's extras, each tagged
 * with a "type" argument that tells it to list all comments or only those with pictures. The inner
 * adapter serves fragments from fragmentList by position and names the tabs from its own title
 * array, so the pager shows as many tabs as that array has titles.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.common.BaseFragment;
import com.zentafen.carsmile.fragment.CommentTotalFrame;
import com.yobn.baselib.view.frametabsH.TabPageIndicatorFavo;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部评论
 *
 */
public class AllCommentActivity extends BaseActivity implements View.OnClickListener {
	
	private TabPageIndicatorFavo indicator;
	private TextView tvNavBack;
	private  List<Fragment> fragmentList = new ArrayList<Fragment>();
	public static final int ACTION_SHOP = 1;    // 店铺
	public static final int ACTION_GOODS = 2;  // 商品
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning right after finish() skips the layout and fragment setup, so no fragment is
		// ever created without an id.
		String mCurId=getIntent().getStringExtra("curId");
		if(TextUtils.isEmpty(mCurId)){
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_all_comment);
		CommentTotalFrame allTotal = new CommentTotalFrame();
		// The whole extras bundle, including "curId", becomes the fragment's arguments, with
		// "type" added to it.
		Bundle bundle_all = getIntent().getExtras();
		bundle_all.putInt("type", CommentTotalFrame.TYPE_ALL);
		allTotal.setArguments(bundle_all);
		fragmentList.add(allTotal);

		CommentTotalFrame picTotal = new CommentTotalFrame();
		Bundle bundle_pic = getIntent().getExtras();
		bundle_pic.putInt("type", CommentTotalFrame.TYPE_PIC);
		picTotal.setArguments(bundle_pic);
		fragmentList.add(picTotal);
		
		fragmentList.add(new BaseFragment());
		fragmentList.add(new BaseFragment());
		FragmentPagerAdapter adapter = new GoogleMusicAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		indicator = (TabPageIndicatorFavo) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		initView();
	}

	private void initView() {
		this.findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
		tvNavBack = (TextView)this.findViewById(R.id.tvNavBack);
		tvNavBack.setText("团购评价");
		tvNavBack.setOnClickListener(this);
		tvNavBack.setTextColor(getResources().getColor(R.color.titleFont4White));
		Drawable imgBack = getResources().getDrawable(R.drawable.iv_back_black);
		if (imgBack != null){
			imgBack.setBounds(0, 0, imgBack.getMinimumWidth(), imgBack.getMinimumHeight());
			tvNavBack.setCompoundDrawables(imgBack, null, null, null);
		}
		this.findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);
	}

	class GoogleMusicAdapter extends FragmentPagerAdapter {
		private  String[] CONTENT = new String[] { "全部","晒图"};

		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@SuppressLint("DefaultLocale")
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the title array: with two titles, position 3
			// maps to "晒图". toUpperCase leaves these Chinese titles unchanged.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			// The count is the title array's length, 2, so getItem is only ever asked for the
			// first two entries of fragmentList.
			return CONTENT.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Tabs map straight to list order: position 0 is the all-comments fragment, position 1
			// the picture-comments fragment.
			return fragmentList.get(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNavBack:// 返回
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
