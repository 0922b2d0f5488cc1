/*
 * Shows the user's orders in two pager tabs, all orders and orders by category, under a navigation
 * bar with back and edit buttons. Fragments are captured as listeners in onAttachFragment. The
 * activity forwards edit-mode changes and order operations to them, and they report their item
 * count back through getDataSize. The edit state lives in the edit button's tag as a Boolean.
 * Turning it on renames the button, hides the indicator and cuts the tabs to one. Back leaves edit
 * mode before it leaves the screen.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.fragment.OrderTotalFrame;
import com.zentafen.carsmile.fragment.OrderTypeFrame;
import com.zentafen.carsmile.impl.IFragmentDataListener;
import com.zentafen.carsmile.impl.IOrderOperateListener;
import com.yobn.baselib.view.frametabsH.TabPageIndicatorFavo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 *
 */
public class AllOrderActivity extends BaseActivity implements View.OnClickListener, IFragmentDataListener,IOrderOperateListener {

	private FragmentPagerAdapter adapter;
	private TabPageIndicatorFavo indicator;
	private TextView tvNavBack;
	private TextView tvNavFinish;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private String[] CONTENT;
	private IFragmentDataListener mFragmentDataListener;
	private IOrderOperateListener mOrderOperateListener;
	private int curDataSize=0;
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		// Each attached fragment is tried as both listener types. A fragment that implements
		// neither throws a ClassCastException, which is swallowed, so the fields keep the last
		// fragment that matched. If the first cast succeeds and the second fails, only the data
		// listener is replaced.
		try {
			mFragmentDataListener = (IFragmentDataListener) fragment;
			mOrderOperateListener = (IOrderOperateListener)fragment;
		} catch (Exception e) {
		}
		super.onAttachFragment(fragment);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_all_comment);
		fragmentList.add(new OrderTotalFrame());
		fragmentList.add(new OrderTypeFrame());
		CONTENT = new String[] { "全部", "按分类" };
		adapter = new GoogleMusicAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		indicator = (TabPageIndicatorFavo) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// The edit button shows only on the first tab and is hidden on the category tab, so
		// editing can only start from the all-orders list.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	        @Override 
	        public void onPageSelected(int position) { 
	            if(position==0){
	            	tvNavFinish.setVisibility(View.VISIBLE);
	            }else if(position==1){
	            	tvNavFinish.setVisibility(View.GONE);
	            }
	        }
	 
	        @Override
	        public void onPageScrolled(int position, float mPositionOffset, int mPositionOffsetPixels) {}
	 
	        @Override
	        public void onPageScrollStateChanged(int position){}
	    });
		initView();
	}

	private void initView() {
		this.findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
		tvNavBack = (TextView)this.findViewById(R.id.tvNavBack);
		tvNavBack.setText("我的订单");
		tvNavBack.setOnClickListener(this);
		tvNavBack.setTextColor(getResources().getColor(R.color.titleFont4White));
		Drawable imgBack = getResources().getDrawable(R.drawable.iv_back_black);
		if (imgBack != null){
			imgBack.setBounds(0, 0, imgBack.getMinimumWidth(), imgBack.getMinimumHeight());
			tvNavBack.setCompoundDrawables(imgBack, null, null, null);
		}
		tvNavFinish=(TextView)findViewById(R.id.tvNavFinish);
		tvNavFinish.setText("编辑");
		tvNavFinish.setTextColor(getResources().getColor(R.color.titleFont4White));
		// The tag has to start as false, because onClick and onBackPressed unbox it to a boolean
		// and would fail on a null tag.
		tvNavFinish.setTag(false);
		tvNavFinish.setVisibility(View.VISIBLE);
		tvNavFinish.setOnClickListener(this);
		this.findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);
	}

	class GoogleMusicAdapter extends FragmentPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@SuppressLint("DefaultLocale")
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
			return fragmentList.get(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNavBack:// 返回
			onBackPressed();
			break;
		case R.id.tvNavFinish:
			// Editing only toggles once a fragment has reported at least one order; while
			// curDataSize is still 0, a tap does nothing.
			if(curDataSize>0){
				if((boolean)tvNavFinish.getTag()){
					changeListEditState(false);
				}else{
					changeListEditState(true);
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void changeListEditState(boolean isEdit){
		if(isEdit){
			tvNavFinish.setText("完成");
			indicator.setVisibility(View.GONE);
			// Cutting CONTENT to one title and notifying the adapter makes getCount return 1, so
			// the pager keeps only the all-orders page while editing.
			CONTENT= new String[] { "全部"};
			adapter.notifyDataSetChanged();
		}else{
			tvNavFinish.setText("编辑");
			indicator.setVisibility(View.VISIBLE);
			CONTENT = new String[] { "全部", "按分类" };
			adapter.notifyDataSetChanged();
		}
		tvNavFinish.setTag(isEdit);
		mFragmentDataListener.changeEditState(isEdit);
	}

	
	@Override
	public void onBackPressed() {
		if((boolean)tvNavFinish.getTag()){
			changeListEditState(false);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void changeEditState(boolean isEdit) {
		changeListEditState(isEdit);
	}

	@Override
	public void getDataSize(int size) {
		curDataSize=size;
	}

	@Override
	public void operateOrder(int action, int position) {
		// Order actions are passed on unchanged to the fragment captured last in onAttachFragment.
		mOrderOperateListener.operateOrder(action, position);
	}
	
}
