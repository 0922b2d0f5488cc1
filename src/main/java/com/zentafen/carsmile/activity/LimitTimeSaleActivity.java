/*
 * Shows a list with a header countdown to a fixed end time. onCreate sets that end time to the
 * current time plus 3610000 ms, which first displays as 01:00:10. A Timer fires every second and
 * posts message 1 to a Handler. The Handler recomputes the remaining whole seconds and updates the
 * header views, then stops the timer once nothing remains. destroyThread stops the timer both at
 * zero and in onDestroy.
 */
package com.zentafen.carsmile.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.adapter.LimitTimeSaleAdapter;
import com.zentafen.carsmile.common.BaseActivity;
import com.yobn.baselib.view.pullrefresh.SlideMenuListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LimitTimeSaleActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener
{
	private SlideMenuListView mListView = null;
	private LimitTimeSaleAdapter mAdapter = null;
	private List<String> mBookList = new ArrayList<String>();
	
	private TextView tvNavBack;
	private TextView tvHour,tvMinute,tvSecond;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("4S专场");
		tvNavBack.setOnClickListener(this);
		tvNavBack.setTextColor(getResources().getColor(R.color.grey));
		Drawable drawable = getResources().getDrawable(R.drawable.ic_launcher);
		if(drawable!=null){
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvNavBack.setCompoundDrawables(drawable,null,null,null);
		}
		findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);
		
		mListView = (SlideMenuListView) this.findViewById(R.id.lvNotice);
		mListView.setOnItemClickListener(this);
		mListView.initSlideMode(SlideMenuListView.MOD_FORBID);
		
		View headerView = LayoutInflater.from(LimitTimeSaleActivity.this).inflate(R.layout.list_head_limit_time_sale, null);
		tvHour = (TextView) headerView.findViewById(R.id.tvHour);
		tvMinute = (TextView) headerView.findViewById(R.id.tvMinute);
		tvSecond = (TextView) headerView.findViewById(R.id.tvSecond);
		
		mListView.addHeaderView(headerView);
		
		//初始化列表数据
		for (int i = 0; i < 10; i++)
		{
			// The list is filled with the ten strings "0" to "9".
			mBookList.add(i + "");
		}
		mAdapter = new LimitTimeSaleAdapter(this, mBookList);
		mListView.setAdapter(mAdapter);
		
		/**
		 * 开始计时器
		 */
		setTimerCount(System.currentTimeMillis()+3610000);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}
	
	
	/**
	 * Takes the remaining time in seconds and splits it into fields by remainder and division. For
	 * example, 3610 gives hour 3610 % 86400 / 3600 = 1, min 3610 % 3600 / 60 = 0 and sec 10, shown
	 * as "01", "00" and "10".
	 */
	private void setTimeCountView(long time){
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        if(time<=0){
            day = 0;
        }else{
            day = time / (24 * 60 * 60);
        }
        if(time<=0){
            hour = 0;
        }else{
            hour = (time % (24 * 60 * 60)) / (60 * 60);
        }
        if(time<=0){
            min = 0;
        }else{
            min = (time % (60 * 60)) / 60;
        }
        if(time<=0){
            sec = 0;
        }else{
            sec = time % 60;
        }
        String dayStr = timeStrFormat(String.valueOf(day));
        String hourStr = timeStrFormat(String.valueOf(hour));
        String minStr = timeStrFormat(String.valueOf(min));
        String secStr = timeStrFormat(String.valueOf(sec));
        tvHour.setText(hourStr);
        tvMinute.setText(minStr);
        tvSecond.setText(secStr);
    }
	 
    /**
     * Pads a single digit with a leading zero. Strings of two or more characters are returned
     * unchanged.
     */
    private static String timeStrFormat(String timeStr){
        switch (timeStr.length()) {
            case 1:
                timeStr = "0" + timeStr;
                break;
        }
        return timeStr;
    }
	 
	private Timer mTimer;
	private TimerTask mTimerTask;

	/**
	 * The task and timer are created only when their fields are null. A second call while they are
	 * running therefore changes nothing, and the handler keeps the endTime it captured first.
	 */
	private void setTimerCount(final long endTime) {
		if( mTimerTask == null){
			// The Handler is built on the thread calling setTimerCount (the main thread in
			// onCreate), so view updates run there rather than on the Timer thread.
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						long currentTime = System.currentTimeMillis();
						long sysTime = currentTime / 1000;
						long endTimeTemp = endTime/1000;
						// Dividing by 1000 truncates, so with 999 ms left distanceTime is 0 and
						// the countdown stops. A negative value also shows zeros and stops.
						long distanceTime = endTime - currentTime;
						distanceTime = distanceTime / 1000;
						if(distanceTime == 0){
                            setTimeCountView(0);
							destroyThread();
						}else if(distanceTime <0){
                            setTimeCountView(0);
							destroyThread();
						}else{
							setTimeCountView(distanceTime);
						}
						break;
				 }
			 }
			};
			
			mTimerTask = new TimerTask() {
				// This flag stops further messages from being posted once cancel is called, even
				// if run is already scheduled.
				boolean isGoOn =true;
				@Override
				public void run() {
					if(isGoOn){
	                    handler.sendEmptyMessage(1);
					}
				}
				
				@Override
				public boolean cancel() {
					isGoOn = false;   
					return super.cancel();
				}
			};
			
		}
		
		if( mTimer == null){
			mTimer = new Timer();
			mTimer.schedule(mTimerTask, 0, 1000);
		}
	}
	
	/**
	 * Nulling both fields lets a later setTimerCount build a fresh task and timer. Repeated calls
	 * do nothing extra once they are null.
	 */
	private void destroyThread(){
		 if(mTimerTask!=null)mTimerTask.cancel();
         if( mTimer != null){mTimer.cancel();
                              mTimer = null;
                              mTimerTask = null;
         }
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        destroyThread();
    }
}
