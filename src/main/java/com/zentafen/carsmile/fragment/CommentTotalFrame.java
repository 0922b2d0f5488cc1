/*
 * Shows a pull-to-refresh list of comments for one shop or one goods item, chosen by the fragment
 * arguments, and loads it page by page from the server. onCreateView inflates the layout once,
 * reads action, curId and type, wires the pull handlers and starts the first load; every later
 * load goes through loadCommentData. That method posts the id, type and pageIndex through
 * HttpCache, and its callback parses a JSON reply with success, result and msg, merges the Comment
 * objects into mCommentList and refreshes the adapter. pageIndex is the shared paging state: a
 * pull from the top resets it to 1, and only a non-empty page advances it.
 */
package com.zentafen.carsmile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.adapter.CommentAdapter;
import com.zentafen.carsmile.common.BaseFragment;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.entity.Comment;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase.Mode;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.yobn.baselib.view.pullrefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汽车调用晒图评论
 * */
public class CommentTotalFrame extends BaseFragment {

	/**
	 * Values for the type argument; loadCommentData sends the matching type parameter, 1 or 2, and
	 * any other value sends none.
	 */
	public static final int TYPE_ALL = 1;// 全部
	public static final int TYPE_PIC = 2;// 图文

	/**
	 * Inflated view cached across onCreateView calls, so a recreated fragment view keeps its list
	 * and does not load again.
	 */
	View layout;
	private Context mContext;
	private ListView mListView = null;
	private CommentAdapter mAdapter;
	/**
	 * Handed to CommentAdapter at construction and afterwards only changed in place, each change
	 * followed by notifyDataSetChanged.
	 */
	private LinkedList<Comment> mCommentList = new LinkedList<Comment>();
	private PullToRefreshListView mPullRefreshListView;
	private HttpCache httpCache = new HttpCache(AppConfig.context);
	/**
	 * Next page to request, starting at 1. Example: after pages 1 and 2 load it is 3, a pull from
	 * the end asks for page 3, and a pull from the start sets it back to 1 so the reply replaces
	 * the list.
	 */
	private int pageIndex = 1;

	private LinearLayout mLoadlingLinearLayout;
	private ProgressBar mLoadlingProgressBar;
	private TextView mLoadingTextView;

	private int curAction;
	private String curId;
	private int curType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (layout == null) {
			layout = inflater.inflate(R.layout.frame_favo_goods, container, false);
			mContext = layout.getContext();
			// Bundle.getInt returns 0 for a missing key, so absent action or type arguments fall
			// through the checks in loadCommentData; getArguments must not be null here.
			curAction = getArguments().getInt("action");// 1 店铺评论，2 商品评论
			curId = getArguments().getString("curId");
			curType = getArguments().getInt("type");
			// 加载提示
			mLoadlingLinearLayout = (LinearLayout) layout.findViewById(R.id.app_loading);
			mLoadlingProgressBar = (ProgressBar) layout.findViewById(R.id.app_loading_pbar);
			mLoadingTextView = (TextView) layout.findViewById(R.id.app_loading_tip);

			mPullRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
			// BOTH allows pulls from the top and the bottom; the refresh listener tells them apart
			// with getCurrentMode.
			mPullRefreshListView.setMode(Mode.BOTH);
			mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Abbreviated current date and time, shown as the last-updated label.
					String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					// 更新下拉刷新的标签
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

					Mode mode = mPullRefreshListView.getCurrentMode();
					// 下拉刷新
					if (mode == Mode.PULL_FROM_START) {
						// Reset before loading so page 1 is requested and onPostGet clears the old
						// list when that page has comments.
						pageIndex = 1;
						loadCommentData();
					} else if (mode == Mode.PULL_FROM_END) {
						// 上拉加载更多
						loadCommentData();
					}
				}
			});

			mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

				@Override
				public void onLastItemVisible() {
				}
			});

			mListView = mPullRefreshListView.getRefreshableView();
			mListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});
			mAdapter = new CommentAdapter(mContext, mCommentList);
			mListView.setAdapter(mAdapter);
			// The first load runs only when the layout is first inflated.
			loadCommentData();
		}

		// A view can have only one parent, so the cached layout is detached from its old container
		// before being returned; adding it while still attached would throw IllegalStateException.
		ViewGroup parent = (ViewGroup) layout.getParent();
		if (parent != null) {
			parent.removeView(layout);
		}

		return layout;
	}

	/**
	 * 网络获取评论列表
	*/
	private void loadCommentData() {
		Map<String, String> paraMap = new HashMap<String, String>();
		// With curAction other than 1 or 2 no id is sent and requestAction stays empty, so the
		// post goes to the bare service path.
		String requestAction = "";
		if (curAction == 1) {
			paraMap.put("shop_id", curId);// 商铺ID
			requestAction = "shop_comment_list";// 店铺评论列表
		} else if (curAction == 2) {
			paraMap.put("goods_id", curId);// 商品ID
			requestAction = "goods_comment_list";// 商品评论列表

		}
		if (curType == TYPE_ALL) {
			paraMap.put("type", "1");
		} else if (curType == TYPE_PIC) {
			paraMap.put("type", "2");
		}

		// Sent as decimal text, e.g. pageIndex 3 becomes "3".
		paraMap.put("page", pageIndex + "");// 页码
		HttpRequest httpRequest = new HttpRequest("http://api.shop-backend.example/user/v1_1/service.asmx/" + requestAction, paraMap);

		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {

			protected void onPreGet() {
				// The overlay appears only for a first page with nothing shown yet, so refreshing
				// an existing list does not cover it.
				if (pageIndex == 1 && mCommentList.size() <= 0) {
					mLoadlingLinearLayout.setVisibility(View.VISIBLE);
					mLoadlingProgressBar.setVisibility(View.VISIBLE);
					mLoadingTextView.setText(R.string.app_loading);
				}
			};

			protected void onPostGet(HttpResponse httpResponse, boolean fromCache) {
				// Hidden on every outcome, while the overlay text stays available for the result
				// messages set below.
				mLoadlingProgressBar.setVisibility(View.GONE);

				if (httpResponse != null) {
					String ret = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(ret);
						boolean isSuccess = jsonObject.getBoolean("success");
						if (isSuccess) {
							// 得到JSON返回值的评论列表
							LinkedList<Comment> resultComments = new LinkedList<Comment>();
							JSONArray jsonArray = jsonObject.getJSONArray("result");// result节点的值
							resultComments.addAll(Comment.getInfoList(jsonArray));
							if (resultComments.size() > 0) {
								// Clearing waits until page 1 returns comments, so a failed or
								// empty refresh keeps the old list on screen.
								if (pageIndex == 1) {
									mCommentList.clear();
								}
								mCommentList.addAll(resultComments);
								mAdapter.notifyDataSetChanged();
								mLoadlingLinearLayout.setVisibility(View.GONE);
								// Advanced only after a non-empty page; an empty reply leaves it
								// unchanged, so the next pull from the end asks for the same page.
								pageIndex++;
							} else {
								// An empty first page shows the none text in the overlay; an empty
								// later page only shows an alert.
								if (pageIndex == 1) {
									mLoadingTextView.setText(R.string.app_net_loading_none);
								} else {
									AppConfig.alert(R.string.app_loading_more);
								}
							}
						} else {
							// A missing msg key throws JSONException and ends in the load-fail
							// text instead.
							String msg = jsonObject.getString("msg");
							mLoadingTextView.setText(msg);
						}
					} catch (JSONException e) {
						mLoadingTextView.setText(R.string.app_loading_fail);
					}
				} else {
					mLoadingTextView.setText(R.string.app_loading_fail);
				}
				// Runs after every branch so the pull indicator stops whatever the reply was.
				mPullRefreshListView.onRefreshComplete();
			}

		});
	}

}
