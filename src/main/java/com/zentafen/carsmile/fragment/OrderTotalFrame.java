/*
 * Shows the signed-in user's full order list, paged by pull gestures, and lets the host cancel or
 * delete single orders and toggle edit mode on every row. onAttach requires the host activity to
 * be an IFragmentDataListener. The host receives the order count after each list load and after
 * each successful cancel or delete, and an edit-state change when the list empties. Data enters
 * through loadOrderData, which posts the current pageIndex and either replaces the list (page 1)
 * or appends to it, moving pageIndex on only when a page returns orders. A receiver registered on
 * first view creation and unregistered in onDestroy restarts loading from page 1 after a
 * verify-success broadcast.
 */
package com.zentafen.carsmile.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.OrderListActivity;
import com.zentafen.carsmile.adapter.OrderListAdapter;
import com.zentafen.carsmile.common.BaseFragment;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.entity.Order;
import com.zentafen.carsmile.impl.IFragmentDataListener;
import com.zentafen.carsmile.impl.IOrderOperateListener;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase;
import com.yobn.baselib.view.pullrefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: OrderTotalFrame
 * @Description: 全部界面
 */
public class OrderTotalFrame extends BaseFragment implements IFragmentDataListener, IOrderOperateListener {

    //碎片监听
    private IFragmentDataListener mFragmentDataListener;
    //上下文
    private Context mContext;
    //布局文件
    View layout;
    /**
     * The loading overlay, its spinner and its tip text cover the list until the first page has
     * rows; the tip text also shows empty, failure and server messages.
     */
    private LinearLayout mLoadlingLinearLayout;
    private ProgressBar mLoadlingProgressBar;
    private TextView mLoadingTextView;
    private PullToRefreshListView mPullRefreshListView;
    // 订单适配器
    private OrderListAdapter mAdapter = null;
    // http请求方式
    private HttpCache httpCache = new HttpCache(AppConfig.context);

    //全部订单列表
    private LinkedList<Order> mOrderList = new LinkedList<Order>();
    //页码
    private int pageIndex = 1;
    //是否处于编辑模式
    private boolean isEditState = false;

    @Override
    public void onAttach(Activity activity) {
        // The host must implement IFragmentDataListener; a failed cast is rethrown as
        // ClassCastException, so attaching to any other activity fails at once.
        try {
            mFragmentDataListener = (IFragmentDataListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + "must implement mbtnListener");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout lookup, receiver registration and the first load happen only on the first call;
        // later calls return the same view, so the list keeps its rows and its page position.
        if (layout == null) {
            layout = inflater.inflate(R.layout.activity_order_list, container, false);
            mContext = layout.getContext();
            //展示层
            mLoadlingLinearLayout = (LinearLayout) layout.findViewById(R.id.app_loading);
            mLoadlingProgressBar = (ProgressBar) layout.findViewById(R.id.app_loading_pbar);
            mLoadingTextView = (TextView) layout.findViewById(R.id.app_loading_tip);
            mPullRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.lvOrder);
            //设置拉动模式
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            // BOTH mode allows pulling down to reload and pulling up to load the next page; the
            // current mode tells the two apart.
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    //刷新列表
                    String label = DateUtils.formatDateTime(mContext,
                            System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    PullToRefreshBase.Mode mode = mPullRefreshListView.getCurrentMode();
                    if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
                        // Pulling from the start restarts at page 1, and onPostGet clears the list
                        // when page 1 returns rows, so a refresh replaces the rows rather than
                        // duplicating them.
                        pageIndex = 1;
                        //加载数据
                        loadOrderData();
                    } else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
                        // Pulling from the end sends pageIndex unchanged, and it already points
                        // past the last loaded page: after page 1 loads, pageIndex is 2, so this
                        // asks for page 2.
                        loadOrderData();
                    }
                }
            });
            mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                }
            });
            //列表屏幕
            ListView mListView = mPullRefreshListView.getRefreshableView();
            //获得适配器
            mAdapter = new OrderListAdapter(mContext, mOrderList);
            mListView.setAdapter(mAdapter);
            IntentFilter intentFilter = new IntentFilter("intent_broadcast_verify_success");
            mBroadCast = new MyBroadCast();
            // Registered on the view's context here and unregistered in onDestroy; the null check
            // there covers a fragment destroyed before its view was built.
            mContext.registerReceiver(mBroadCast, intentFilter);
            //加载数据
            loadOrderData();
        }
        ViewGroup parent = (ViewGroup) layout.getParent();
        if (parent != null) {
            parent.removeView(layout);
        }
        return layout;
    }

    private MyBroadCast mBroadCast;

    /**
     * @Title: MyBroadCast
     * @Package com.zentafen.carsmile.fragment
     * @Description: 收到验证成功广播后重新加载订单
     */
    class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Clearing the list before reloading from page 1 lets onPreGet, which needs page 1 and
            // an empty list, show the loading overlay again.
            if (intent.getAction().equals("intent_broadcast_verify_success")) {
                //刷新列表
                pageIndex = 1;
                mOrderList.clear();
                mAdapter.notifyDataSetChanged();
                //加载数据
                loadOrderData();
            }
        }
    }

    /**
     * @Description: 加载订单数据
     */
    private void loadOrderData() {
        //参数
        Map<String, String> paraMap = new HashMap<>();
        // Type "1" and value "0" are sent unchanged on every request; only the token and the page
        // vary.
        paraMap.put("token", LocSession.userToken);
        paraMap.put("type", "1");
        paraMap.put("value", "0");
        paraMap.put("page", pageIndex + "");
        HttpRequest httpRequest = new HttpRequest("https://api.service.example/user/v1_1/service.asmx/order_list", paraMap);
        httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
            @Override
            protected void onPreGet() {
                // The overlay appears only for a first page loading into an empty list, so pulling
                // to refresh or to load more keeps the current rows visible.
                if (pageIndex == 1 && mOrderList.size() <= 0) {
                    mLoadlingLinearLayout.setVisibility(View.VISIBLE);
                    mLoadlingProgressBar.setVisibility(View.VISIBLE);
                    mLoadingTextView.setText(R.string.app_loading);
                }
            }

            @Override
            protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
                mLoadlingProgressBar.setVisibility(View.GONE);
                if (httpResponse != null) {
                    //获得返回字符串
                    String content = httpResponse.getResponseBody();
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            LinkedList<Order> orders = new LinkedList<Order>();
                            orders.addAll(Order.getInfoList(jsonObject.getJSONArray("result")));
                            if (orders.size() > 0) {
                                // Page 1 rows replace the old list and later pages append.
                                // pageIndex moves on only here, so an empty or failed page is
                                // asked for again on the next pull.
                                if (pageIndex == 1) {
                                    mOrderList.clear();
                                }
                                mOrderList.addAll(orders);
                                mAdapter.notifyDataSetChanged();
                                mLoadlingLinearLayout.setVisibility(View.GONE);
                                pageIndex++;
                            } else {
                                if (pageIndex == 1) {
                                    mLoadingTextView.setText(R.string.app_net_loading_none);
                                } else {
                                    // An empty later page keeps the existing rows and shows an
                                    // alert instead of changing the overlay.
                                    AppConfig.alert(R.string.app_loading_more);
                                }
                            }
                        } else {
                            mLoadingTextView.setText(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        mLoadingTextView.setText(R.string.app_loading_fail);
                    }
                } else {
                    mLoadingTextView.setText(R.string.app_loading_fail);
                }
                // Runs after each handled outcome, success or failure, so the host learns the
                // current count and the pull animation stops.
                mFragmentDataListener.getDataSize(mOrderList.size());
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * @Description: 改变订单编辑状态
     */
    @Override
    public void changeEditState(boolean isEdit) {
        // Sets the flag on every loaded order and stores it in isEditState, which operateOrder
        // reads when the list empties; the adapter is refreshed only if there are rows.
        for (int i = 0; i < mOrderList.size(); i++) {
            mOrderList.get(i).setEditState(isEdit);
        }
        if (mOrderList.size() > 0) {
            mAdapter.notifyDataSetChanged();
        }
        isEditState = isEdit;
    }

    @Override
    public void getDataSize(int size) {
    }

    @Override
    public void operateOrder(int action, final int position) {
        // position indexes mOrderList directly and is kept final for the callback, which removes
        // that same index on success.
        Map<String, String> paraMap = new HashMap<>();
        paraMap.put("token", LocSession.userToken);
        paraMap.put("order_no", mOrderList.get(position).getOrder_no());
        String visiteAction;
        //取消或删除订单的API
        if (action == OrderListActivity.ORDER_OP_CANCEL) {
            visiteAction = "order_cancel";
        } else if (action == OrderListActivity.ORDER_OP_DELETE) {
            visiteAction = "order_delete";
        } else if (action == OrderListActivity.ORDER_OP_REFUND) {
            AppConfig.alert("退款功能正在开发...");
            return;
        } else {
            AppConfig.alert("退款功能正在开发...");
            return;
        }
        HttpRequest httpRequest = new HttpRequest("https://api.service.example/user/v1_1/service.asmx/" + visiteAction, paraMap);
        httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
            @Override
            protected void onPreGet() {
                // A progress dialog covers the single-order request and is hidden first thing in
                // onPostGet.
                showProgressDialog();
            }

            @Override
            protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
                hideProgressDialog();
                if (httpResponse != null) {
                    //获得返回字符串
                    String content = httpResponse.getResponseBody();
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            AppConfig.alert(jsonObject.getString("msg"));
                            // On success the row is dropped locally instead of reloading, so
                            // pageIndex and the other rows stay as they are.
                            mOrderList.remove(position);
                            mAdapter.notifyDataSetChanged();
                            //返回一个编辑状态
                            if (mOrderList.size() <= 0) {
                                // When the last row goes, the host receives the opposite of the
                                // current edit flag, and the empty-list overlay is shown without a
                                // spinner.
                                if (isEditState) {
                                    mFragmentDataListener.changeEditState(false);
                                } else {
                                    mFragmentDataListener.changeEditState(true);
                                }
                                mLoadlingLinearLayout.setVisibility(View.VISIBLE);
                                mLoadlingProgressBar.setVisibility(View.GONE);
                                mLoadingTextView.setText(R.string.app_net_loading_none);
                            }
                            mFragmentDataListener.getDataSize(mOrderList.size());
                        } else {
                            AppConfig.alert(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        AppConfig.alert(R.string.app_loading_fail);
                    }
                } else {
                    AppConfig.alert(R.string.app_loading_fail);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        //注销广播
        if (mBroadCast != null) {
            // Pairs with the registration in onCreateView; without it the context would keep a
            // receiver that points at this destroyed fragment.
            mContext.unregisterReceiver(mBroadCast);
        }
        super.onDestroy();
    }
}
