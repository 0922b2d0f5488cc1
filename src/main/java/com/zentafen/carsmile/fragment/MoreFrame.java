/*
 * Builds the "more" settings screen once and reuses it. It shows the combined size of two caches
 * and sends taps on its rows to the about, join or feedback pages, or clears both caches.
 * onCreateView inflates the layout only on the first call and then runs initView, which wires
 * every row to onClick and fills the size label. The size label also holds state: onClick treats
 * an empty label as nothing to clear and blanks it after clearing.
 */
package com.zentafen.carsmile.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.AboutUsActivity;
import com.zentafen.carsmile.activity.JoinWorkActivity;
import com.zentafen.carsmile.activity.SuggestionActivity;
import com.zentafen.carsmile.common.BaseFragment;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.util.CacheHelper;
import com.yobn.baselib.util.DataCleanManagerUtil;

/**
 * @Title: MoreFrame
 * @Package com.zentafen.carsmile.fragment
 * @Description: 更多界面
 */
public class MoreFrame extends BaseFragment implements View.OnClickListener {

    //上下文
    private Context mContext;
    //标题栏
    private TextView tvNavBack;
    //布局文件
    View layout;
    private LinearLayout layClearCache;  //清除缓存
    private TextView tvCacheSize;  //缓存大小
    private LinearLayout laySuggest;  //意见反馈
    private LinearLayout layAboutUs;  //关于我们
    private LinearLayout layJoin;  //加入我们

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in a field, so later calls skip inflation and initView and
        // return the same view tree with its listeners and size text.
        if (layout == null) {
            layout = inflater.inflate(R.layout.frame_more, container, false);
            mContext = layout.getContext();
            initView();
        }
        // A View can have only one parent, so the kept layout is detached from its previous
        // container before the fragment manager attaches it again; otherwise adding it throws
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) layout.getParent();
        if (parent != null) {
            parent.removeView(layout);
        }
        return layout;
    }

    /**
     * @Description: 初始化ui控件
     */
    private void initView() {
        layout.findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
        tvNavBack = (TextView) layout.findViewById(R.id.tvNavBack);
        // Passing nulls strips any icon around the title text, so the shared nav bar shows plain
        // text.
        tvNavBack.setCompoundDrawables(null, null, null, null);
        tvNavBack.setText("更多");
        tvNavBack.setTextColor(getResources().getColor(R.color.titleFont4White));
        layout.findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);
        //缓存
        layClearCache = (LinearLayout) layout.findViewById(R.id.layClearCache);
        layClearCache.setOnClickListener(this);
        laySuggest = (LinearLayout) layout.findViewById(R.id.laySuggest);
        laySuggest.setOnClickListener(this);
        layAboutUs = (LinearLayout) layout.findViewById(R.id.layAboutUs);
        layAboutUs.setOnClickListener(this);
        layJoin = (LinearLayout) layout.findViewById(R.id.layJoin);
        layJoin.setOnClickListener(this);
        tvCacheSize = (TextView) layout.findViewById(R.id.tvCacheSize);
        try {

            // The shown size adds the app cache measured through the context to the offline cache
            // kept by CacheHelper, and the sum is formatted as one figure.
            long cacheData = DataCleanManagerUtil.getTotalCacheSizeLong(mContext);
            long cacheFile = CacheHelper.getTotalCacheSize();

            String dataSize = DataCleanManagerUtil.getFormatSize(cacheData + cacheFile);
            // An empty or zero result leaves the label unset and empty, which onClick reads as no
            // cache.
            if (!TextUtils.isEmpty(dataSize) && !dataSize.equalsIgnoreCase("0k")) {
                tvCacheSize.setText(dataSize);
            }
        } catch (Exception e) {
            // Any failure while measuring also leaves the label empty, so a later tap on the clear
            // row reports that there is nothing to clear.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layAboutUs: // 关于我们
                Intent intentAboutUs = new Intent(mContext, AboutUsActivity.class);
                startActivity(intentAboutUs);
                break;

            case R.id.layJoin: // 加入我们
                Intent intentJoinWrok = new Intent(mContext, JoinWorkActivity.class);
                startActivity(intentJoinWrok);
                break;

            case R.id.layClearCache: // 清除缓存
                // The label's emptiness, not a fresh measurement, decides whether there is
                // anything to clear.
                if (TextUtils.isEmpty(tvCacheSize.getText().toString())) {
                    AppConfig.alert("没有缓存,不需要清除");
                    break;
                }
                AppConfig.alert("缓存清除成功");
                // 清除应用的缓存
                DataCleanManagerUtil.clearAllCache(mContext);
                // Blanking the label makes a second tap report that there is no cache.
                tvCacheSize.setText("");
                //清除离线存在本地的缓存
                CacheHelper.clearCache();
                break;

            case R.id.laySuggest: // 意见反馈
                Intent intentSuggestion = new Intent(mContext, SuggestionActivity.class);
                startActivity(intentSuggestion);
                break;

            default:
                break;
        }
    }
}
