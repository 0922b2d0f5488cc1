/*
 * Displays the signed-in user's membership level and growth-value history, and closes at once if
 * LocSession.userInfo is null. initVariable walks up to six of the user's levels to find the
 * current and next grade thresholds. It fills the star seek bar with one drawable per level and
 * places the round progress bar on a 0–10000 scale. getGrowthLogData then posts token, page and
 * type through HttpCache and appends one inflated row per log entry to layGrowthRecord, advancing
 * pageIndex. Pulling from the end of the scroll view loads the next page.
 */
package com.zentafen.carsmile.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.entity.User;
import com.zentafen.carsmile.entity.UserLevel;
import com.zentafen.carsmile.widget.numberprogressbar.OnProgressBarListener;
import com.zentafen.carsmile.widget.roundcornerprogressbar.RoundCornerProgressBar;
import com.zentafen.carsmile.widget.seekbar.PhasedSeekBar;
import com.zentafen.carsmile.widget.seekbar.SimplePhasedAdapter;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase;
import com.yobn.baselib.view.pullrefresh.PullToRefreshScrollView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVipActivity extends BaseActivity implements View.OnClickListener, OnProgressBarListener {
	private TextView tvNavBack;
	
	private PullToRefreshScrollView mPullRefreshScrollView;
	private TextView tvRequeryExp;
	private RoundCornerProgressBar progress_two;
	protected PhasedSeekBar psbStar;
	
	private TextView tvGrowthExplain;
	private LinearLayout layGrowthRecord;
	
	private TextView tvMaxProgress;
	private TextView tvCurProgress;
	
	// 分页加载
	private int pageIndex = 1;
	// http网络请求缓存
	private HttpCache httpCache = new HttpCache(AppConfig.context);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The check runs before any view is built, because initVariable and onProgressChange read
		// the levels, exp and grade of userInfo.
		if(LocSession.userInfo == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_my_vip);
		initView();
		initVariable();
	}

	@SuppressWarnings("deprecation")
	private void initVariable() {
		User userInfo = LocSession.userInfo;
		
		int levelCount = userInfo.getLevels().size();
		// The star bar and the progress scale cover at most six levels; onProgressChange applies
		// the same cap.
		if(levelCount > 6) levelCount = 6;
		// Exp and grade arrive as strings; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		int curExp = Integer.valueOf(userInfo.getExp());
		int curGrade = Integer.valueOf(userInfo.getGrade());
		
		int curGradeMaxExp = 0, nextGradeMaxExp = 0;
		int requeryExp = 0, aboveExp = 0;
		int curPosition = 0;
		int[] resouceDrawable = new int[levelCount];
		int id;
		for(int i=0; i<levelCount; i++) {
			UserLevel userLevel = userInfo.getLevels().get(i);
			int gradeValue = Integer.valueOf(userLevel.getGrade());
			// For the matching level, curGradeMaxExp takes its upgrade_exp, aboveExp is how far
			// exp exceeds that value, and curPosition is its index on the star bar.
			if(curGrade == gradeValue) { //当前等级
				curGradeMaxExp = Integer.valueOf(userLevel.getUpgrade_exp());
				aboveExp = curExp - curGradeMaxExp;
				curPosition = i;
			}
			// From the sixth shown level on, the search scans the full, uncapped list from i. With
			// grades 1 to 8 and a grade-6 user, i=5 scans j=5..7 and finds grade 7.
			if(i >= 5) {
				for(int j=i; j<userInfo.getLevels().size(); j++) {
					UserLevel userLevel2 = userInfo.getLevels().get(j);
					int gradeValue2 = Integer.valueOf(userLevel2.getGrade());
					if(curGrade + 1 == gradeValue2) {
						nextGradeMaxExp = Integer.valueOf(userLevel2.getUpgrade_exp());
						requeryExp = nextGradeMaxExp - curExp;// 距离升级还需多少经验
						break;
					}
				}
			} else {
				// For the first five levels, only level i itself is tested as the next grade.
				if(curGrade + 1 == gradeValue) {
					nextGradeMaxExp = Integer.valueOf(userLevel.getUpgrade_exp());
					requeryExp = nextGradeMaxExp - curExp;// 距离升级还需多少经验
				}
			}
			
			// Builds the names btn_star1_selector up to btn_star6_selector; getIdentifier returns
			// 0 when no such drawable exists.
			id = getResources().getIdentifier("btn_star" + (i+1) + "_selector", "drawable", getPackageName()); 
			resouceDrawable[i] = id;
		}
		tvRequeryExp.setText("距离下个等级还需"+requeryExp+"成长值");
		// Shows the next grade's threshold, or the current exp when no next grade was found.
		tvMaxProgress.setText("/"+(nextGradeMaxExp > 0 ? nextGradeMaxExp : curExp));// 最高等级没有下一等级
		
		// 自定义等级选择滚动条
		Resources resources = getResources();
		psbStar.setAdapter(new SimplePhasedAdapter(resources, resouceDrawable));
		psbStar.setPosition(curPosition);
		
		// If no next grade is found, nextGradeMaxExp stays 0 and the bar stays at the current grade.
		float quJian = nextGradeMaxExp - curGradeMaxExp;//当前等级的经验区间
		float aboveExpR = nextGradeMaxExp > 0 ? aboveExp / quJian : 0;//　当前经验值在区间中的百分比
		// The 10000 range is split into levelCount-1 equal segments, one per step between levels.
		float gradeR = 10000f / (levelCount - 1);// 每个等级整体占比的百分比
		// For example, with 6 levels gradeR is 2000. A grade-2 user with exp 200, thresholds 100
		// and 300: aboveExp 100, quJian 200, ratio 0.5, so progress is 1*2000 + 2000*0.5 = 3000.
		float mCurProgress = (curGrade - 1) * gradeR + gradeR * aboveExpR;
		progress_two.setMax(10000f);
		progress_two.setProgress(mCurProgress);
		tvCurProgress.setText(curExp+"");
		tvGrowthExplain.setText("每天最大可获得500点成长值,获取成长值的方式如下:" + 
				"\n1.购买金额1:1转换为成长值"+
				"\n2.完成任务可获得相应的成长值");
		
		// The first log page is requested only after the header values are filled.
		getGrowthLogData();
	}
	
	/**
	 * 获取成长值日志
	 */
	private void getGrowthLogData() {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		paraMap.put("page", String.valueOf(pageIndex));
		// Type is fixed at "1" for every page.
		paraMap.put("type", "1");
		HttpRequest httpRequest = new HttpRequest("https://api.service.example/user/v1_1/service.asmx/user_logs", paraMap);
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			@Override
			protected void onPreGet() {
			}
			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				if(httpResponse != null) {
					final String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("success")){
							LinkedList<Map<String, String>> msgs = new LinkedList<Map<String, String>>();
							JSONObject jsonItem;
							JSONArray resultArray = jsonObject.getJSONArray("result");
							for (int i=0; i<resultArray.length(); i++) {
								jsonItem = resultArray.getJSONObject(i);
								// The server's add_time is stored under addTime, which the row
								// binding below reads.
								Map<String, String> map = new HashMap<String, String>();
								map.put("remark", jsonItem.getString("remark"));
								map.put("addTime", jsonItem.getString("add_time"));
								map.put("value", jsonItem.getString("value"));
								msgs.add(map);
							}
							if (msgs.size() > 0) {
								for(int i=0; i<msgs.size(); i++) {
									// Rows are appended below the earlier ones, so each page
									// extends the record list and nothing is removed.
									View growthLogView = getLayoutInflater().inflate(R.layout.growth_log_item, null);
									TextView tvTaskName = (TextView) growthLogView.findViewById(R.id.tvTaskName);
									TextView tvFinishDate = (TextView) growthLogView.findViewById(R.id.tvFinishDate);
									TextView tvGrowthValue = (TextView) growthLogView.findViewById(R.id.tvGrowthValue);
									tvGrowthValue.setTextColor(getResources().getColor(R.color.orange));
									
									Map<String, String> map = msgs.get(i);
									tvTaskName.setText(map.get("remark"));
									tvFinishDate.setText(map.get("addTime"));
									tvGrowthValue.setText("+" + map.get("value") + "成长值");
									
									layGrowthRecord.addView(growthLogView);
								}
								pageIndex++;
							} else {
								// An empty page leaves pageIndex unchanged and only shows a
								// toast-style alert.
								AppConfig.alert(getString(R.string.app_loading_more));
							}
						}else {
							AppConfig.alert(jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						AppConfig.alert(R.string.app_loading_fail);
					}
				} else {
					AppConfig.alert(R.string.app_loading_fail);
				}
				// Called on every path so the pull-from-end indicator always stops.
				mPullRefreshScrollView.onRefreshComplete();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("我的会员");
		tvNavBack.setOnClickListener(this);
		tvNavBack.setTextColor(getResources().getColor(R.color.titleFont4White));
		Drawable drawable = getResources().getDrawable(R.drawable.iv_back_black);
		if(drawable != null) {
			// Bounds must be set by hand because setCompoundDrawables uses the drawable's existing
			// bounds.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvNavBack.setCompoundDrawables(drawable, null, null, null);
		}
		findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);
		
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Only pulling from the end is enabled, and that pull loads the next log page.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				String label = DateUtils.formatDateTime(MyVipActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// 判断当前模式, 刷新 或者 加载更多
				PullToRefreshBase.Mode mode = mPullRefreshScrollView.getCurrentMode();
				if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {// 刷新
					
				} else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {// 加载更多
					getGrowthLogData();
				}
			}
		});
		
		tvRequeryExp = (TextView) findViewById(R.id.tvRequeryExp);
		progress_two = (RoundCornerProgressBar) findViewById(R.id.progress_two);
		
		psbStar = (PhasedSeekBar) findViewById(R.id.psb_star);
		
		tvGrowthExplain = (TextView) findViewById(R.id.tvGrowthExplain);
		layGrowthRecord = (LinearLayout) findViewById(R.id.layGrowthRecord);

		tvMaxProgress = (TextView) findViewById(R.id.tvMaxProgress);
		tvCurProgress = (TextView) findViewById(R.id.tvCurProgress);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNavBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChange(int current, int max) {
		// The loop keeps overwriting the position, so it ends on the last shown level whose
		// threshold current reaches. With thresholds 0, 100, 300 and current 150, the star moves
		// to index 0, then to index 1.
		tvCurProgress.setText(current+"");
		
		int levelCount = LocSession.userInfo.getLevels().size();
		if(levelCount > 6) levelCount = 6;
		for(int i=0; i<levelCount; i++) {
			UserLevel userLevel = LocSession.userInfo.getLevels().get(i);
			int levelExp = Integer.valueOf(userLevel.getUpgrade_exp());
			if(current >= levelExp) {
				psbStar.setPosition(i);
			}
		}
	}

}
