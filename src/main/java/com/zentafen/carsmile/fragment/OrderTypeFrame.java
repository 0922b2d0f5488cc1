/*
 * Lists first-level product categories from one unpaged request and opens the order list for the
 * tapped category. onCreateView builds the view, the adapter and the click handler once and starts
 * loadData. loadData parses each result into a map of id, title and img_url and appends it to
 * mCategoryList. MyAdapter renders that shared list with a ViewHolder per recycled row, and the
 * click handler reads the same list to fill the launch extras.
 */
package com.zentafen.carsmile.fragment;

import android.content.Context;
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
import com.zentafen.carsmile.activity.OrderListActivity;
import com.zentafen.carsmile.common.BaseFragment;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase;
import com.yobn.baselib.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 分类自选
 */
public class OrderTypeFrame extends BaseFragment {
    //上下文
    private Context mContext;
    //布局文件
    View layout;
    /**
     * The overlay views cover the list while loading and keep a tip for empty, failed or
     * server-message results.
     */
    private LinearLayout mLoadlingLinearLayout;
    private ProgressBar mLoadlingProgressBar;
    private TextView mLoadingTextView;
    private PullToRefreshListView mPullRefreshListView;
    // 分类适配器
    private MyAdapter mAdapter = null;
    // http请求方式
    private HttpCache httpCache = new HttpCache(AppConfig.context);

    //分类列表
    private List<Map<String, String>> mCategoryList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, listener setup and the single loadData call run only when no layout is kept,
        // so categories are fetched once per fragment instance.
        if (layout == null) {
            layout = inflater.inflate(R.layout.frame_favo_goods, container, false);
            mContext = layout.getContext();
            //展示层
            mLoadlingLinearLayout = (LinearLayout) layout.findViewById(R.id.app_loading);
            mLoadlingProgressBar = (ProgressBar) layout.findViewById(R.id.app_loading_pbar);
            mLoadingTextView = (TextView) layout.findViewById(R.id.app_loading_tip);
            mPullRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
            //设置拉动模式
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            // Pulling is disabled, so this listener only updates the last-updated label and never
            // reloads.
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    //刷新列表
                    String label = DateUtils.formatDateTime(mContext,
                            System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                }
            });
            mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                }
            });
            //列表屏幕
            ListView mListView = mPullRefreshListView.getRefreshableView();
            //点击事件
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // orderState "0" is sent for every category, together with the category id and
                    // title read from the same list the adapter shows.
                    Intent intentOrderList = new Intent(mContext, OrderListActivity.class);
                    intentOrderList.putExtra("orderState", "0");
                    // The subtraction treats position as counting one leading row before the
                    // categories, so tapping position 1 reads index 0.
                    intentOrderList.putExtra("id", mCategoryList.get(position - 1).get("id"));
                    intentOrderList.putExtra("title", mCategoryList.get(position - 1).get("title"));
                    startActivity(intentOrderList);
                }
            });
            //获得适配器
            mAdapter = new MyAdapter();
            mListView.setAdapter(mAdapter);
            //加载数据
            loadData();
        }
        // Detaching the kept layout from its old parent lets it be attached again, since a view
        // cannot have two parents.
        ViewGroup parent = (ViewGroup) layout.getParent();
        if (parent != null) {
            parent.removeView(layout);
        }
        return layout;
    }

    /**
     * @Description: 加载分类数据
     */
    private void loadData() {
        // Posts with no parameters; the whole category set arrives in one response.
        HttpRequest httpRequest = new HttpRequest("http://api.service.example/user/v1_1/service.asmx/categorys_layer_1");
        httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
            @Override
            protected void onPreGet() {
                // The overlay is shown on every load here, and the load runs only once per
                // instance.
                mLoadlingLinearLayout.setVisibility(View.VISIBLE);
                mLoadlingProgressBar.setVisibility(View.VISIBLE);
                mLoadingTextView.setText(R.string.app_loading);
            }

            @Override
            protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
                // The spinner hides on every outcome, while the overlay stays up unless rows
                // arrive, so the tip text reports the result.
                mLoadlingProgressBar.setVisibility(View.GONE);

                if (httpResponse != null) {
                    //获得返回字符串
                    String content = httpResponse.getResponseBody();
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            List<Map<String, String>> resultCategories = new ArrayList<Map<String, String>>();
                            //解析
                            JSONArray resultArray = jsonObject.getJSONArray("result");
                            // Each item must have id, title and img_url. getString throws
                            // JSONException on a missing key, which abandons the whole batch and
                            // shows the failure text.
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject jsonitem = resultArray.getJSONObject(i);
                                Map<String, String> mapItem = new HashMap<String, String>();
                                mapItem.put("id", jsonitem.getString("id"));
                                mapItem.put("title", jsonitem.getString("title"));
                                mapItem.put("img_url", jsonitem.getString("img_url"));
                                resultCategories.add(mapItem);
                            }
                            if (resultCategories.size() > 0) {
                                // Rows are appended without clearing, which matches a single load
                                // per instance; zero parsed items leave the overlay up with the
                                // empty text.
                                mCategoryList.addAll(resultCategories);
                                mAdapter.notifyDataSetChanged();
                                mLoadlingLinearLayout.setVisibility(View.GONE);
                            } else {
                                mLoadingTextView.setText(R.string.app_net_loading_none);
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
            }
        });
    }

    // 分类适配器
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mCategoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCategoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses position, not id, to find the
            // category.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a new row: it is inflated, its views are looked up once and
            // stored in a ViewHolder tag, and recycled rows reuse that tag instead of calling
            // findViewById again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.frame_order_type_item, null);
                convertView.setBackgroundResource(R.drawable.list_item_style);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.ivCagetory = (ImageView) convertView.findViewById(R.id.ivCagetory);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Title and image are set again on every call, since a recycled row still shows the
            // previous category.
            Map<String, String> category = mCategoryList.get(position);
            holder.tvName.setText(category.get("title"));
            ImageLoaderUtil.getInstance().displayImage(category.get("img_url"), holder.ivCagetory, false);
            return convertView;
        }
    }

    /**
     * Holds the two child views of a category row so getView does not look them up again when the
     * row is reused.
     */
    private class ViewHolder {
        //商品分类
        public TextView tvName;
        //商品分类图片
        private ImageView ivCagetory;
    }

}
