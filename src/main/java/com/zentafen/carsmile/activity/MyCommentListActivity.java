/*
 * Shows the signed-in user's own comments in a pull-to-zoom list. The list's header shows the
 * user's picture, grade badge, comment count, points and nickname, all read from
 * LocSession.userInfo. onCreate runs initView first, which binds the views and wires the scroll
 * and refresh listeners, then initVariable, which fills the header and starts the first page
 * request. loadCommentData posts the token and pageIndex through HttpCache, and on success appends
 * the results to mCommentList, the list the adapter shares, then notifies the adapter. pageIndex
 * is the paging cursor: pull-to-refresh resets it to 1, a push loads the next page, and it
 * advances only after a non-empty page.
 */
package com.zentafen.carsmile.activity;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.adapter.MyCommentAdapter;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.entity.Comment;
import com.zentafen.carsmile.entity.User;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.view.pulltozoom.PullToZoomListViewEx;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Alpha bounds for the title bar background, from fully transparent (0) to fully opaque (255),
	 * used by the scroll fade formula in onScroll.
	 */
	public static final int ALPHA_START = 0x00;
	public static final int ALPHA_END = 0xff;

	private PullToZoomListViewEx listView;
	private RelativeLayout layNavMain;

	private ColorDrawable bgDrawable;
	private ImageView ivUserPic, ivUserGrade;
	private TextView tvGrowth,tvPoint, tvUserName,tvNavBack;
	private Drawable drawableNavBack;

	/**
	 * Backing list handed to MyCommentAdapter; it is changed in place so the adapter keeps reading
	 * the same instance.
	 */
	private LinkedList<Comment> mCommentList = new LinkedList<Comment>();
	private MyCommentAdapter myCommentAdapter;
	private LinearLayout mLoadlingLinearLayout;
	private TextView mLoadingTextView;
	private ProgressBar mLoadlingProgressBar;

	/**
	 * 1-based page number sent as the page parameter; a failed or empty response leaves it
	 * unchanged, so the next push asks for the same page again.
	 */
	private int pageIndex = 1;
	private HttpCache httpCache = new HttpCache(AppConfig.context);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment_list);
		initView();
		// initVariable writes into the header views that initView looks up, so these two calls
		// must stay in this order.
		initVariable();
	}

	private void initVariable() {
		User userInfo = LocSession.userInfo;

		if (!TextUtils.isEmpty(userInfo.getImg_url())) {
			ImageLoaderUtil.getInstance().displayImage(userInfo.getImg_url(), ivUserPic, true);
		} else {
			ivUserPic.setImageResource(R.drawable.img_user_pic_default);
		}
		// 用户等级
		if(userInfo.getGrade().equals("1")){
			// Grades "1" to "10" each pick their own badge image; any other grade string leaves
			// ivUserGrade as the layout defined it.
			ivUserGrade.setImageResource(R.drawable.img_user_grade1);
		}
		if(userInfo.getGrade().equals("2")){
			ivUserGrade.setImageResource(R.drawable.img_user_grade2);
		}
		if(userInfo.getGrade().equals("3")){
			ivUserGrade.setImageResource(R.drawable.img_user_grade3);
		}
		if(userInfo.getGrade().equals("4")){
			ivUserGrade.setImageResource(R.drawable.img_user_grade4);
		}
		if(userInfo.getGrade().equals("5")){
			ivUserGrade.setImageResource(R.drawable.img_user_grade5);
		}
		if(userInfo.getGrade().equals("6")){
			ivUserGrade.setImageResource(R.drawable.img_user_grade6);
		}
		if(userInfo.getGrade().equals("7")){
			ivUserGrade.setImageResource(R.drawable.img_user_grade7);
		}
		if(userInfo.getGrade().equals("8")){
			ivUserGrade.setImageResource(R.drawable.img_user_grade8);
		}
		if(userInfo.getGrade().equals("9")){
			ivUserGrade.setImageResource(R.drawable.img_user_grade9);
		}
		if(userInfo.getGrade().equals("10")){
			ivUserGrade.setImageResource(R.drawable.img_user_grade10);
		}
		tvGrowth.setText("评价:"+userInfo.getComment_count());
		tvPoint.setText("赞:"+userInfo.getPoint());
		tvUserName.setText(userInfo.getNick_name());

		// onPostGet calls notifyDataSetChanged on myCommentAdapter, so this relies on the adapter
		// below being set before a response is delivered.
		loadCommentData();
		myCommentAdapter = new MyCommentAdapter(this, mCommentList);
		listView.setAdapter(myCommentAdapter);
	}

	private void loadCommentData() {

		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		paraMap.put("page", pageIndex + "");
		HttpRequest httpRequest = new HttpRequest("http://api.server.example/user/v1_1/service.asmx/user_comment_list", paraMap);

		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			@Override
			protected void onPreGet() {
				// The loading panel appears only for a first page with nothing shown yet, so
				// refreshes and later pages keep the current rows visible.
				if (pageIndex == 1 && mCommentList.size() <= 0) {
					mLoadlingLinearLayout.setVisibility(View.VISIBLE);
					mLoadlingProgressBar.setVisibility(View.VISIBLE);
					mLoadingTextView.setText(R.string.app_loading);
				}
			}

			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				mLoadlingProgressBar.setVisibility(View.GONE);
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("success")) {
							LinkedList<Comment> resultComments = new LinkedList<Comment>();
							resultComments.addAll(Comment.getInfoList(jsonObject.getJSONArray("result")));
							if (resultComments.size() > 0) {
								// A first-page result replaces the list, which is how
								// pull-to-refresh drops old rows; later pages are appended.
								if (pageIndex == 1) {
									mCommentList.clear();
								}
								mCommentList.addAll(resultComments);
								myCommentAdapter.notifyDataSetChanged();
								mLoadlingLinearLayout.setVisibility(View.GONE);
								// Advances only after rows arrive; for example, after page 2
								// returns comments, pageIndex becomes 3 for the next push.
								pageIndex++;
							} else {
								// An empty first page shows the no-data text in the loading panel,
								// while an empty later page only raises an AppConfig alert and
								// leaves pageIndex alone.
								if (pageIndex == 1) {
									mLoadingTextView.setText(R.string.app_net_loading_none);
								} else {
									AppConfig.alert(getString(R.string.app_loading_more));
								}
							}
						} else {
							// When success is false, the server's msg field is shown in the
							// loading text view.
							mLoadingTextView.setText(jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						mLoadingTextView.setText(R.string.app_loading_fail);
					}
				} else {
					mLoadingTextView.setText(R.string.app_loading_fail);
				}

				// Runs on every outcome, including JSON errors and a null response, so the list's
				// refresh state is always completed.
				listView.setOnCompleteRefresh();
			}

		});
	}

	private void initView() {
		layNavMain = (RelativeLayout) findViewById(R.id.ilayNav);
		layNavMain.setBackgroundResource(R.color.transparent);
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		drawableNavBack = getResources().getDrawable(R.drawable.iv_back);
		if (drawableNavBack != null) {
			drawableNavBack.setBounds(0, 0, drawableNavBack.getMinimumWidth(), drawableNavBack.getMinimumHeight());
			tvNavBack.setCompoundDrawables(drawableNavBack, null, null, null);
		}
		tvNavBack.setText("我的评价");
		tvNavBack.setOnClickListener(this);

		// The title bar background starts fully transparent over the zoom header; onScroll later
		// changes its alpha through setActionBarAlpha.
		bgDrawable = new ColorDrawable(getResources().getColor(R.color.titleBack));
		bgDrawable.setAlpha(0);
		layNavMain.setBackgroundDrawable(bgDrawable);

		listView = (PullToZoomListViewEx) findViewById(R.id.listview);
		listView.setParallax(false);
		listView.setHideHeader(false);
		listView.setZoomEnabled(true);
		listView.setOnChangeTitleListener(new PullToZoomListViewEx.OnChangeTitleListener() {

			@Override
			public void onScroll(int distance, float scrollY, boolean isUp) {
				// Both values are measured from the title bar's bottom edge; when scrollHeight is
				// exactly 0, neither branch runs and nothing changes.
				int trueDistance = distance - layNavMain.getBottom();
				float scrollHeight = scrollY - layNavMain.getBottom();
				if (scrollHeight > 0) {
					setViewAttr(false);
					// The formula is alpha = (trueDistance - scrollHeight) * 255 / trueDistance in
					// integer math. For example, a distance of 500 and a bar bottom of 100 give
					// trueDistance 400; a scrollY of 300 gives scrollHeight 200, so alpha =
					// 200*255/400 = 127.
					setActionBarAlpha(ALPHA_START + ((trueDistance - ((int) scrollHeight)) * (ALPHA_END - ALPHA_START))
							/ trueDistance);
				} else if (scrollHeight < 0) {
					setViewAttr(true);
				}
			}

			private void setViewAttr(boolean isUp) {
				if (isUp) {
					drawableNavBack = getResources().getDrawable(R.drawable.iv_back);
				} else {
					drawableNavBack = getResources().getDrawable(R.drawable.iv_back);
				}
			}

			public void setActionBarAlpha(int alpha) {
				bgDrawable.setAlpha(alpha);
				layNavMain.setBackgroundDrawable(bgDrawable);
			}
		});
		listView.setOnScrollRefresh(new PullToZoomListViewEx.OnScrollRefresh() {

			@Override
			public void OnPullToRefresh() {
				// Refresh restarts from page 1, so onPostGet clears the list before adding the
				// fresh rows.
				pageIndex = 1;
				loadCommentData();
			}

			@Override
			public void OnPushToRefresh() {
				// Loads the page after the last non-empty one, since pageIndex was already
				// advanced in onPostGet.
				loadCommentData();
			}
		});

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mScreenHeight = metrics.heightPixels;
		int mScreenWidth = metrics.widthPixels;

		// 设置头部控件的宽高
		android.widget.AbsListView.LayoutParams headerParams = new android.widget.AbsListView.LayoutParams(mScreenWidth, (int) (9.0F * (mScreenWidth / 16.0F)));
		// The header is the screen width wide and 9/16 of it high; a 1080 px wide screen gives 9 *
		// 67.5 = 607.5, truncated to 607 px.
		listView.setHeaderLayoutParams(headerParams);

		// 初始化控件
		View headerVeiw = listView.getHeaderView();
		// These header widgets live in the list's header view, not the activity layout, so they
		// are looked up on that view.
		ivUserPic = (ImageView) headerVeiw.findViewById(R.id.ivUserPic);
		ivUserPic.setOnClickListener(this);
		ivUserGrade = (ImageView) headerVeiw.findViewById(R.id.ivUserGrade);
		tvGrowth = (TextView) headerVeiw.findViewById(R.id.tvGrowth);
		tvGrowth.setOnClickListener(this);
		tvPoint = (TextView) headerVeiw.findViewById(R.id.tvPoint);
		tvPoint.setOnClickListener(this);
		tvUserName = (TextView) headerVeiw.findViewById(R.id.tvUserName);

		// Loading panel widgets from the activity layout, shared by onPreGet and onPostGet for
		// progress and status text.
		mLoadlingLinearLayout = (LinearLayout) findViewById(R.id.app_loading);
		mLoadlingProgressBar = (ProgressBar) findViewById(R.id.app_loading_pbar);
		mLoadingTextView = (TextView) findViewById(R.id.app_loading_tip);
	}

	@Override
	public void onClick(View v) {
		// Only the back label is handled here; clicks on the picture, growth and point views reach
		// this switch but match no case.
		switch (v.getId()) {
			case R.id.tvNavBack:
				onBackPressed();
				break;
		}
	}
}
