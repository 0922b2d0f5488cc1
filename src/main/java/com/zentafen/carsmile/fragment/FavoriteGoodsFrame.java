/*
 * Shows the user's favorite goods in a list and lets the user remove entries from it. onCreateView
 * builds the view once and wires the click, long-press and row-handle actions. It then calls
 * loadFavoGoodsData, which posts the session token, location and type 2 to the favorites endpoint
 * and refills mGoodsList from the JSON result. MyAdapter draws straight from mGoodsList, so each
 * change to that list is followed by notifyDataSetChanged. deleteFavoriteByid posts one item's id
 * to the delete endpoint and removes the local row only after the server reports success. The
 * loading panel's spinner and text report whether the load is in progress, came back empty or
 * failed.
 */
package com.zentafen.carsmile.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.GoodsDetailActivity;
import com.zentafen.carsmile.common.BaseFragment;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.entity.Goods;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.zentafen.carsmile.widget.NoScrollSlideMenuListView;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.util.DensityUtil;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase;
import com.yobn.baselib.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏：商品列表
 */
public class FavoriteGoodsFrame extends BaseFragment {

    /**
     * The inflated root view is kept across onCreateView calls, so the list, listeners and data
     * are set up only once per fragment instance.
     */
    View                   layout;
    private Context        mContext;
    private
    LinearLayout           mLoadlingLinearLayout;                                            //加载布局
    private
    ProgressBar            mLoadlingProgressBar;
    private
    TextView               mLoadingTextView;
    private
    PullToRefreshListView  mPullRefreshListView;
    private ListView mListView    = null;
    private MyAdapter mAdapter  = null;
    /**
     * Both the list load and the delete requests go through this one HttpCache, built with the
     * context held by AppConfig.
     */
    private HttpCache httpCache = new HttpCache(AppConfig.context);
    /**
     * This list backs MyAdapter. Its indices match adapter positions, and the ListView listeners
     * reach them by subtracting one from the ListView position.
     */
    private List<Goods> mGoodsList = new ArrayList<Goods>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        // All setup is skipped when the view already exists, for example when the fragment is
        // shown again, so the favorites are not requested a second time then.
        if (layout == null) {
            layout = inflater.inflate(R.layout.frame_favo_goods, container,
                            false);
            mContext = layout.getContext();

            mLoadlingLinearLayout = (LinearLayout) layout
                            .findViewById(R.id.app_loading);
            mLoadlingProgressBar = (ProgressBar) layout
                            .findViewById(R.id.app_loading_pbar);
            mLoadingTextView = (TextView) layout
                            .findViewById(R.id.app_loading_tip);
             // 刷新布局
            mPullRefreshListView = (PullToRefreshListView) layout
                            .findViewById(R.id.pull_refresh_list);
            // Pulling is turned off. The refresh listener below only stamps a last-updated label,
            // and the last-item listener does nothing.
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            // 设置下拉刷新事件监听
            mPullRefreshListView
                            .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                                @Override
                                public void onRefresh(
                                                PullToRefreshBase<ListView> refreshView) {
                                    // Formats the current moment with date, time and abbreviated
                                    // fields in the device's locale.
                                    String label = DateUtils.formatDateTime(
                                                    mContext,
                                                    System.currentTimeMillis(),
                                                    DateUtils.FORMAT_SHOW_TIME
                                                                    | DateUtils.FORMAT_SHOW_DATE
                                                                    | DateUtils.FORMAT_ABBREV_ALL);

                                    // 更新上次更新时间的标签
                                    refreshView.getLoadingLayoutProxy()
                                                    .setLastUpdatedLabel(label);
                                }
                            });
            mPullRefreshListView
                            .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                                @Override
                                public void onLastItemVisible() {
                                }
                            });
            // Clicks and the adapter go to the inner ListView, not to the PullToRefreshListView
            // wrapper.
            mListView = mPullRefreshListView.getRefreshableView();
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                    Intent intentGoods = new Intent(mContext,GoodsDetailActivity.class);
                    // The ListView position is taken as one ahead of the index in mGoodsList.
                    // Position 1 opens the first favorite, passing its id under the "goodsID"
                    // extra.
                    intentGoods.putExtra("goodsID", mGoodsList.get(position-1).getId());
                    mContext.startActivity(intentGoods);
                }

            });
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Asks the user to confirm. The positive button has no listener and only
                    // closes the dialog. The negative button deletes the item at position-1, using
                    // the same one-row offset as the click handler.
                    new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("确定要取消收藏该商品吗").setPositiveButton("取消", null).setNegativeButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteFavoriteByid(position-1);
                        }
                    }).show();
                    // Returning true consumes the long press, so onItemClick does not also open
                    // the detail screen.
                    return true;
                }
            });
            // Sends the favorites request. Its reply arrives in onPostGet and reaches the screen
            // through mAdapter.
            loadFavoGoodsData();
            mAdapter =new MyAdapter();
            mListView.setAdapter(mAdapter);
        }

        // A view can have only one parent, so the cached layout is detached from its old container
        // before it is returned again. On the first call it has no parent.
        ViewGroup parent = (ViewGroup) layout.getParent();
        if (parent != null) {
            parent.removeView(layout);
        }
        return layout;
    }

    /**
     * 根据列表位置删除收藏
     * @param position 列表中的位置
     */
    private void deleteFavoriteByid(final int position) {
        // The id is read before sending. The index is kept for the local removal once the server
        // answers.
        String id =mGoodsList.get(position).getId();
        // 查询参数
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("token", LocSession.userToken);
        paraMap.put("id_str", id);
        // This fragment sends type 2 to both endpoints, while FavoriteShopFrame sends 1 to the
        // same endpoints.
        paraMap.put("type", "2");
        final HttpRequest httpRequest = new HttpRequest(
                "https://api.service.example/user/v1_1/service.asmx/favorite_delete",
                paraMap);
        // Deleting shows no loading indicator, so onPreGet is left empty.
        httpCache.httpPost(httpRequest,
                new HttpCache.HttpCacheListener() {

                    @Override
                    protected void onPreGet() {
                    }

                    @Override
                    protected void onPostGet(HttpResponse httpResponse,
                                             boolean isInCache) {
                        // 处理服务器返回数据
                        if (httpResponse != null) {
                            String content = httpResponse
                                    .getResponseBody();
                            try {
                                // 解析json
                                JSONObject  jsonObject = new JSONObject(content);
                                // On success the row is removed by the index captured when the
                                // request was sent, and the adapter redraws. The list is not
                                // fetched from the server again.
                                if (jsonObject.getBoolean("success")) {
                                    mGoodsList.remove(position);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    // If the server rejects the delete, its msg text is shown as
                                    // an alert and the list stays unchanged.
                                    AppConfig.alert(jsonObject
                                            .getString("msg"));
                                }
                            } catch (JSONException e) {
                                // getBoolean and getString throw JSONException for absent keys. So
                                // a body that is not JSON, or that lacks success or msg, ends here
                                // with the generic failure alert.
                                AppConfig
                                        .alert(R.string.app_loading_fail);
                            }
                        } else {
                            // A null response gets the same failure alert, and nothing is removed.
                            AppConfig.alert(R.string.app_loading_fail);
                        }
                    }
                });
    }


    /**
     * 加载我的收藏商品列表数据
     */
    private void loadFavoGoodsData() {
        // 查询参数
        Map<String, String> paraMap = new HashMap<String, String>();
        // The token and coordinates are read from LocSession's static fields when the request is
        // built. The coordinates are sent as their decimal string form.
        paraMap.put("token", LocSession.userToken);
        paraMap.put("longitude", String.valueOf(LocSession.Longitude));
        paraMap.put("latitude", String.valueOf(LocSession.Latitude));
        paraMap.put("type","2");

        final HttpRequest httpRequest = new HttpRequest(
                "https://api.service.example/user/v1_1/service.asmx/favorites",
                paraMap);
        httpCache.httpPost(httpRequest,
                new HttpCache.HttpCacheListener() {

                    @Override
                    protected void onPreGet() {
                        // Shows the panel, spinner and loading text before the request goes out.
                        mLoadlingLinearLayout.setVisibility(View.VISIBLE);
                        mLoadlingProgressBar.setVisibility(View.VISIBLE);
                        mLoadingTextView.setText(R.string.app_loading);
                    }

                    @Override
                    protected void onPostGet(HttpResponse httpResponse,
                                             boolean isInCache) {
                        // The spinner is hidden whatever the outcome. The panel itself stays
                        // visible unless items arrive, so its text can carry the result.
                        mLoadlingProgressBar.setVisibility(View.GONE);
                        // 加载服务器数据
                        if (httpResponse != null) {
                            String content = httpResponse
                                    .getResponseBody();
                            try {
                                // 解析json
                                JSONObject  jsonObject = new JSONObject(content);
                                if (jsonObject.getBoolean("success")) {
                                    // 加载所有信息
                                    mGoodsList.clear();
                                    // The list was cleared just above and is now refilled from the
                                    // parsed result array, so a repeated load replaces entries
                                    // instead of adding duplicates.
                                    List<Goods> goodsList = Goods.getInfoList(jsonObject.getJSONArray("result"));
                                    for (int i = 0; i < goodsList.size(); i++) {
                                        mGoodsList.add(goodsList.get(i));
                                    }
                                    mAdapter.notifyDataSetChanged();

                                    // With at least one favorite the panel is hidden. With none it
                                    // stays up, showing the empty-list text where the spinner was.
                                    if (mGoodsList.size() > 0) {
                                        mLoadlingLinearLayout
                                                .setVisibility(View.GONE);
                                    } else {
                                        mLoadingTextView
                                                .setText(R.string.app_net_loading_none);
                                    }
                                } else {
                                    // When success is false, the server's msg is shown in the
                                    // panel and the current list contents are left alone.
                                    mLoadingTextView.setText(jsonObject
                                            .getString("msg"));
                                }
                            } catch (JSONException e) {
                                mLoadingTextView
                                        .setText(R.string.app_loading_fail);
                            }
                        } else {
                            mLoadingTextView.setText(R.string.app_loading_fail);
                        }
                    }
                });
    }
    /**
     * Draws mGoodsList rows from the mall list-item layout, with a handle on each row that deletes
     * that item directly.
     */
    class MyAdapter  extends BaseAdapter{

        @Override
        public int getCount() {
            return mGoodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mGoodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handlers find items by position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;
            // A row's child views are looked up once and cached in a ViewHolder stored as the
            // row's tag. Recycled rows reuse that holder and only rebind the data.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.mall_nearly_local_list_item, null);

                holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tvGoodsName);
                holder.tvGoodsPrice = (TextView) convertView
                        .findViewById(R.id.tvGoodsPrice);
                holder.tvCashBack = (TextView) convertView.findViewById(R.id.tvCashBack);
                // The cashback text is hidden when the row is created and never shown again, so
                // recycled rows keep it hidden.
                holder.tvCashBack.setVisibility(View.GONE);
                holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
                holder.tvGoodsDesc = (TextView) convertView
                        .findViewById(R.id.tvGoodsDesc);
                holder.ivGoodsPic = (ImageView) convertView.findViewById(R.id.ivGoodsPic);
                holder.tvSaleCount = (TextView) convertView.findViewById(R.id.tvSaleCount);
                holder.mDragView = convertView.findViewById(R.id.drag_handle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Goods g = mGoodsList.get(position);
            holder.tvDistance.setText(g.getDistance());
            holder.tvGoodsName.setText(g.getName());
            holder.tvGoodsPrice.setText(g.getSell_price());
            holder.tvGoodsDesc.setText(g.getTitle());
            // Puts a fixed label before the sold count, so a count of 12 shows as that label
            // followed by 12.
            holder.tvSaleCount.setText("已售" + g.getSell_count());
            ImageLoaderUtil.getInstance().displayImage(
                    g.getImg_url(),
                    holder.ivGoodsPic, false);

            // A negative right padding of 100 dp, converted to pixels by DensityUtil, lets the
            // row's content lay out that much wider than the row.
            convertView.setPadding(0, 0, -DensityUtil.dip2px(mContext,100), 0);
            // The tag is rewritten on every bind, so a recycled row's handle always refers to its
            // current position.
            holder.mDragView.setTag(position);
            holder.mDragView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the list is a NoScrollSlideMenuListView, slideBack is called on it
                    // before the delete starts.
                    if (parent != null && parent instanceof NoScrollSlideMenuListView) {
                        NoScrollSlideMenuListView noScrollSlideMenuListView = (NoScrollSlideMenuListView) parent;
                        noScrollSlideMenuListView.slideBack();
                    }
                    int index = (Integer) v.getTag();
                    // Deletes the tagged adapter position at once. There is no confirmation dialog
                    // and no one-row offset, unlike the ListView listeners.
                    deleteFavoriteByid(index);
                }
            });
            return convertView;
        }
    }
    /**
     * Holds the cached child views of one list row, stored in that row's tag.
     */
    private class ViewHolder {
        public TextView tvGoodsName;
        public TextView tvDistance;
        public TextView tvGoodsDesc;
        public TextView tvGoodsPrice;
        public TextView tvSaleCount;
        public TextView tvCashBack;
        private ImageView ivGoodsPic;
        private View mDragView;

    }
}
