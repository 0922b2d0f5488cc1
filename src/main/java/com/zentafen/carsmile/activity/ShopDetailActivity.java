/*
 * Shows one store's detail page for the store id passed in the intent, builds a pull-to-zoom
 * layout with a navigation bar that fades with scrolling, then posts a detail request whose
 * callback fills the header, the phone dialog and each list section. The fields are set in a fixed
 * order: initView must create every view, adapter and list before getStoreByID runs, because its
 * callback writes into all of them. Clicks go to other screens using the lists and store that the
 * response filled, and show a short alert while that data is empty. The same activity also sends a
 * favourite request and customises ShareSDK share content for each platform.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.adapter.AllComboAdapter;
import com.zentafen.carsmile.adapter.CommentAdapter;
import com.zentafen.carsmile.adapter.NearbyAdapter;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.Constant;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.dialog.SingleSelectListDialog;
import com.zentafen.carsmile.entity.Comment;
import com.zentafen.carsmile.entity.Goods;
import com.zentafen.carsmile.entity.Store;
import com.zentafen.carsmile.entity.StoreExtend;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.zentafen.carsmile.widget.NoScrollListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.util.DensityUtil;
import com.yobn.baselib.util.StringUtils;
import com.yobn.baselib.view.pulltozoom.PullToZoomScrollViewEx;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ShareContentCustomizeCallback, PlatformActionListener{

    /**
     * Alpha range for the navigation bar background: 0 is fully transparent and 255 is opaque. The
     * bar starts at ALPHA_START and the scroll listener moves it within this range.
     */
    public static final int ALPHA_START = 0;
    public static final int ALPHA_END = 255;
    /**
     * Created once with the activity and never replaced, so the response must clear and refill
     * these same lists. onClick hands them to the recommendation and past-deal screens as they are
     * at click time.
     */
    private List<Goods> mRecommendList = new ArrayList<Goods>();
    private List<Goods> mPastList = new ArrayList<Goods>();
    /**
     * Unlike the two lists above, these three are recreated with their adapters on every initView
     * call. The response mutates them in place and then calls notifyDataSetChanged, because each
     * adapter keeps a reference to its list.
     */
    private List<Goods> mNearbyList;
    private List<Comment> mCommentList;
    private List<Goods> mAllComboList;
    private CommentAdapter mCommentAdapter;
    private AllComboAdapter mAllComboAdapter;
    private NearbyAdapter mNearbyAdapter;
    private Drawable drawableNavBack;
    private Drawable drawableNavFinish;
    private Drawable drawableNavShare;
    /**
     * A single drawable shared by initView and the scroll listener. Changing its alpha and
     * reapplying it is what fades the bar.
     */
    private ColorDrawable bgDrawable;
    private PullToZoomScrollViewEx scrollView;
    private RelativeLayout layNavMain;
    private TextView tvNavBack, tvNavFinish, tvNavShare;
    private Store store;
    private TextView tvShopName, tvShopAddress, tvArea, tvEvaluate, tvCommentCount, tvPhone, tvOpenTime, tvService;
    private TextView tvPicCount, tvRecommend, tvPastBuy, tvCommentMore;
    private ImageView ivShopPic;
    private RatingBar ratBarEvaluate;
    private LinearLayout layCallTel, layMorePic, layRecommend, layPastBuy, layAllCombo, layComment, layCommentMore;
    private LinearLayout layNearby, layService;
    private GridView gvShopsEnv;
    private NoScrollListView lvAllCombo;//经营商品
    private NoScrollListView lvNearby;
    private NoScrollListView lvComment;
    private HttpCache httpCache = new HttpCache(AppConfig.context);
    private boolean titleState = false;
    private String storeID;
    /**
     * The dialog is built around phoneList itself. The response rebuilds that list in place in
     * this order: mobile, then phone, then a trailing cancel entry that is added only when at
     * least one number exists.
     */
    private SingleSelectListDialog singleSelectDialog = null;
    private List<String> phoneList = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a store id the activity finishes before building its page.
        storeID = getIntent().getStringExtra("storeID");
        super.onCreate(savedInstanceState);
        // finish() only schedules the close. The return is what keeps setContentView, initView and
        // the request from running with an empty id.
        if (TextUtils.isEmpty(storeID)) {
            this.finish();
            return;
        }
        setContentView(R.layout.activity_shop_detail);
        initView();
        getStoreByID();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When this activity is reused with a new intent, the id is replaced, the page is built
        // afresh (no section or list of the previous store stays) and requested again.
        storeID = intent.getStringExtra("storeID");
        if (TextUtils.isEmpty(storeID)) {
            this.finish();
            return;
        }
        // Replacing the content view discards every old view, so initView must look up all views
        // again and rebind fresh adapters before the new request fills them.
        setContentView(R.layout.activity_shop_detail);
        initView();
        //更新数据
        getStoreByID();
    }

    /**
     * Looks up and wires every view. scrollView is only assigned inside loadViewForCode, so that
     * call must come before setHeaderLayoutParams and the scroll listener below.
     */
    private void initView() {
        layNavMain = (RelativeLayout) findViewById(R.id.layNavMain);
        layNavMain.setBackgroundResource(R.color.transparent);
        tvNavBack = (TextView) findViewById(R.id.tvNavBack);
        drawableNavBack = getResources().getDrawable(R.drawable.iv_back);
        if (drawableNavBack != null) {
            // setCompoundDrawables draws nothing unless bounds are set first, so each icon gets an
            // explicit square: 24dp for back, 28dp for favourite and share.
            drawableNavBack.setBounds(0, 0, DensityUtil.dip2px(this, 24), DensityUtil.dip2px(this, 24));
            tvNavBack.setCompoundDrawables(drawableNavBack, null, null, null);
        }
        tvNavBack.setText("商家信息");
        tvNavBack.setOnClickListener(this);
        tvNavBack.setTextColor(getResources().getColor(R.color.white));

        tvNavFinish = (TextView) findViewById(R.id.tvNavFinish);
        drawableNavFinish = getResources().getDrawable(R.drawable.iconfont_favio);
        if (drawableNavFinish != null) {
            drawableNavFinish.setBounds(0, 0, DensityUtil.dip2px(this, 28), DensityUtil.dip2px(this, 28));
            tvNavFinish.setCompoundDrawables(null, null, drawableNavFinish, null);
        }
        tvNavFinish.setVisibility(View.VISIBLE);
        tvNavFinish.setOnClickListener(this);
        
        tvNavShare = (TextView) findViewById(R.id.tvNavShare);
        drawableNavShare = getResources().getDrawable(R.drawable.iconfont_share);
        if (drawableNavShare != null) {
            drawableNavShare.setBounds(0, 0, DensityUtil.dip2px(this, 28), DensityUtil.dip2px(this, 28));
            tvNavShare.setCompoundDrawables(null, null, drawableNavShare, null);
        }
        tvNavShare.setVisibility(View.VISIBLE);
        tvNavShare.setOnClickListener(this);
        
        // The bar starts as the title colour at alpha 0, so it is invisible over the header image
        // until scrolling raises the alpha. This drawable replaces the transparent resource set
        // above.
        bgDrawable = new ColorDrawable(this.getResources().getColor(R.color.titleBack));
        bgDrawable.setAlpha(ALPHA_START);
        layNavMain.setBackgroundDrawable(bgDrawable);
        loadViewForCode();
        
        // 获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenHeight = dm.heightPixels;
        int mScreenWidth = dm.widthPixels;
        // 设置缩放View的高度
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth, (int) (9.0F * (mScreenWidth / 16.0F)));
        scrollView.setHeaderLayoutParams(headerParams);
        
        scrollView.setOnChangeTitleListener(new PullToZoomScrollViewEx.OnChangeTitleListener() {
            
            // Reapplies the same drawable after each alpha change so the bar redraws with the new
            // value.
            public void setActionBarAlpha(int alpha) {
                bgDrawable.setAlpha(alpha);
                layNavMain.setBackgroundDrawable(bgDrawable);
            }
            
            @Override
            public void onScroll(int distance, float scrollY, boolean isUp, int parentY, FrameLayout mHeaderContainer) {
                // Both values are shifted by the bar's bottom edge, so they are measured from
                // below the bar. When the shifted scrollY is exactly 0, neither branch runs and
                // the alpha stays as it was.
                distance = distance- layNavMain.getBottom();
                scrollY = scrollY - layNavMain.getBottom();
                if (scrollY > 0) {
                    setViewAttr(false);
                    // Division happens only when 0 < scrollY < distance, so distance is positive
                    // there. A zero or negative distance always takes this first branch and never
                    // divides.
                    if (scrollY >= distance) {
                        setActionBarAlpha(ALPHA_START);
                    }
                    else {
                        // Worked example: bar bottom 150, distance 750 and scrollY 450 shift to
                        // 600 and 300. The alpha is then (600 - 300) * 255 / 600 = 127 with
                        // integer division.
                        setActionBarAlpha(ALPHA_START + ((distance - (int)scrollY) * ALPHA_END / distance));
                    }
                }
                else if (scrollY < 0) {
                    setViewAttr(true);
                    setActionBarAlpha(ALPHA_END);
                }
            }
            
            private void setViewAttr(boolean isUp) {
            }
        });
        
        ivShopPic = (ImageView) findViewById(R.id.ivShopPic);
        ivShopPic.setOnClickListener(this);
        layMorePic = (LinearLayout) findViewById(R.id.layMorePic);
        layMorePic.setVisibility(View.VISIBLE);
        tvPicCount = (TextView) findViewById(R.id.tvPicCount);
        tvShopName = (TextView) findViewById(R.id.tvShopName);
        tvShopAddress = (TextView) findViewById(R.id.tvShopAddress);
        tvShopAddress.setOnClickListener(this);
        tvArea = (TextView) findViewById(R.id.tvArea);
        tvEvaluate = (TextView) findViewById(R.id.tvEvaluate);
        ratBarEvaluate = (RatingBar) findViewById(R.id.ratBarEvaluate);
        layCallTel = (LinearLayout) findViewById(R.id.layCallTel);
        layCallTel.setOnClickListener(this);
        tvCommentCount = (TextView) findViewById(R.id.tvCommentCount);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvOpenTime = (TextView) findViewById(R.id.tvOpenTime);
        layCommentMore = (LinearLayout) findViewById(R.id.layCommentMore);
        layCommentMore.setOnClickListener(this);
        tvCommentMore = (TextView) findViewById(R.id.tvCommentMore);
        lvAllCombo = (NoScrollListView) findViewById(R.id.lvAllCombo);//经营商品
        dynamicLayAllCombo();
        lvComment = (NoScrollListView) findViewById(R.id.lvComment);
        lvComment.setOnItemClickListener(this);
        dynamicLayComment();
        gvShopsEnv = (GridView) findViewById(R.id.gvShopsEnv);
        layAllCombo = (LinearLayout) findViewById(R.id.layAllCombo);
        layRecommend = (LinearLayout) findViewById(R.id.layRecommend);
        layRecommend.setOnClickListener(this);
        tvRecommend = (TextView) findViewById(R.id.tvRecommend);
        layPastBuy = (LinearLayout) findViewById(R.id.layPastBuy);
        layPastBuy.setOnClickListener(this);
        tvPastBuy = (TextView) findViewById(R.id.tvPastBuy);
        layComment = (LinearLayout) findViewById(R.id.layComment);
        layComment.setOnClickListener(this);
        layService = (LinearLayout) findViewById(R.id.layService);
        tvService = (TextView) findViewById(R.id.tvService);
        layNearby = (LinearLayout) findViewById(R.id.layNearby);
        lvNearby = (NoScrollListView) findViewById(R.id.lvNearby);
        dynamicLayAllNearby();
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in. It does not
        // place the call itself.
        singleSelectDialog = new SingleSelectListDialog(this, R.style.progress_dialog, phoneList, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// the last entry is the cancel item
					if(position != phoneList.size()-1){
			            String telPhone = phoneList.get(position);
			            // Blank entries are never added to phoneList by the response, but the
			            // check keeps an empty tel: URI from being dialled.
			            if(!TextUtils.isEmpty(telPhone)){
							Intent intentDial = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:" + telPhone));  
							startActivity(intentDial);
			            }
					}
				}
			});
    }
    
    private void loadViewForCode(){
        this.scrollView = ((PullToZoomScrollViewEx)findViewById(R.id.scroll_view));
        
        // The header and zoom views come from the same layout but are inflated as two separate
        // instances, because one view object cannot have two parents.
        View headView = LayoutInflater.from(this).inflate(R.layout.activity_shop_detail_header_zoom, null, false);
        View zoomView = LayoutInflater.from(this).inflate(R.layout.activity_shop_detail_header_zoom, null, false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_shop_detail_content, null, false);
        
        this.scrollView.setHeaderView(headView);
        this.scrollView.setZoomView(zoomView);
        this.scrollView.setScrollContentView(contentView);
    }
    /**
     * Rebinds a fresh empty comment list. Until a response arrives, mCommentList is empty, and
     * that emptiness is what the comment clicks test.
     */
    private void dynamicLayComment()  {
        mCommentList = new ArrayList<Comment>();
        mCommentAdapter = new CommentAdapter(this, mCommentList);
        lvComment.setAdapter(mCommentAdapter);
    }
    private void dynamicLayAllCombo() {
        mAllComboList = new ArrayList<Goods>();
        mAllComboAdapter = new AllComboAdapter(this, mAllComboList);
        lvAllCombo.setAdapter(mAllComboAdapter);
        lvAllCombo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ShopDetailActivity.this, GoodsDetailActivity.class);
                // Combined with CLEAR_TOP, an existing GoodsDetailActivity in the task has the
                // screens above it cleared and receives this intent through onNewIntent instead of
                // being created again. The row id is sent as a string extra.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("goodsID", id+"");
                startActivity(intent);
            }
        });
    }
    private void dynamicLayAllNearby() {
        mNearbyList = new ArrayList<Goods>();
        mNearbyAdapter = new NearbyAdapter(ShopDetailActivity.this, mNearbyList);
        lvNearby.setAdapter(mNearbyAdapter);
        lvNearby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ShopDetailActivity.this, GoodsDetailActivity.class);
                // Nearby rows open goods details the same way as the combo list, sending the row
                // id as the goodsID string.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("goodsID", id+"");
                startActivity(intent);
            }
        });
    }
    /**
     * Targets that depend on the response are guarded. List targets show an alert while their list
     * is empty, and store targets do nothing while store is null, which holds until a successful
     * response assigns it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvNavBack:
                this.onBackPressed();
                break;
            case R.id.layComment:
            case R.id.layCommentMore:
                // Both the section header and its "more" row lead to the full comment screen for
                // this store id, tagged as a shop request.
                if (mCommentList.size() < 1) {
                    AppConfig.alert("暂无评价");
                    return;
                }
                Intent intentComment = new Intent(this, AllCommentActivity.class);
                intentComment.putExtra("curId", storeID);
                intentComment.putExtra("action", AllCommentActivity.ACTION_SHOP);
                startActivity(intentComment);
                break;
            case R.id.tvShopAddress:
                if(store != null){
                    Intent intentMap = new Intent(this, MapActivity.class);
                    intentMap.putExtra("lng", store.getLongitude());
                    intentMap.putExtra("lat", store.getLatitude());
                    startActivity(intentMap);
                }
                break;
            case R.id.layCallTel:
                // phoneList is non-empty only when the response found at least one number, so it
                // then holds that number and the cancel entry. Each tap toggles the dialog between
                // shown and dismissed.
                if(store != null && phoneList.size() > 0){
                    if(singleSelectDialog.isShowing()){
                        singleSelectDialog.dismiss();
                    }else{
                        singleSelectDialog.show();
                    }
                }
                break;
            case R.id.ivShopPic:// 商家相册
                if(store != null){
                    // getExtend is safe to call here because the response attaches the extension
                    // before it assigns anything else that click handlers read.
                    if (store.getExtend().getAlbums().size() < 1) {
                        AppConfig.alert("暂无相册");
                        return;
                    }
                    Intent intentShopAlbum = new Intent(ShopDetailActivity.this, ShopAlbumActivity.class);
                    intentShopAlbum.putExtra("albums", (Serializable)store.getExtend().getAlbums());
                    startActivity(intentShopAlbum);
                }
                break;
            case R.id.layRecommend:
                if (mRecommendList.size() < 1) {
                    AppConfig.alert("暂无推荐");
                    return;
                }
                Intent intentRecommend = new Intent(ShopDetailActivity.this, AllRecommendActivity.class);
                intentRecommend.putExtra("recommmendList", (Serializable)mRecommendList);
                startActivity(intentRecommend);
                break;
            case R.id.layPastBuy:
                if (mPastList.size() < 1) {
                    AppConfig.alert("暂无往期团购");
                    return;
                }
                Intent intentPastGoods = new Intent(ShopDetailActivity.this, PastGoodsActivity.class);
                intentPastGoods.putExtra("pastList", (Serializable)mPastList);
                startActivity(intentPastGoods);
                break;
            case R.id.tvNavFinish:
                // The favourite request is sent only when a user token exists. Otherwise the login
                // screen opens for a result with request code 1, and no favourite request is sent
                // from this tap.
                if(TextUtils.isEmpty(LocSession.userToken)){
                    Intent intentLogin = new Intent(this, LoginActivity.class);
                    this.startActivityForResult(intentLogin, 1);
                }else {
                    favoriteShop();
                }
                break;
            case R.id.tvNavShare:
                if(store != null){
                    showShare();
                }
                break;
        }
    }

    private void showShare() {
        // The SDK is initialised on every share. Passing this activity as both callbacks routes
        // the per-platform content through onShare and the outcome through onComplete, onCancel
        // and onError.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize(); 
        oks.setShareContentCustomizeCallback(this);
        oks.setCallback(this);
        // 启动分享GUI
        oks.show(this);     
    }
    //收藏店铺
    private void favoriteShop() {
        // The request carries the user token, this store id as the target and a fixed type value.
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("token", LocSession.userToken);
        paraMap.put("target_id", storeID);
        paraMap.put("type", "1");
        HttpRequest httpRequest = new HttpRequest("https://api.service.example/user/v1_1/service.asmx/favorite", paraMap);
        httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
            @Override
            protected void onPreGet() {
            }

            @SuppressLint("UseSparseArrays") @Override
            protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
                if (httpResponse != null) {
                    String content = httpResponse.getResponseBody();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(content);
                        // The icon comes from the code the server returns, not from a local
                        // toggle. The checked code shows the filled icon and any other success
                        // code shows the outline icon, and the server message is shown either way.
                        if (jsonObject.getBoolean("success")) {
                            Drawable drawable = null;
                            if(jsonObject.getString("code").equals("1021")){
                                drawable = getResources().getDrawable(R.drawable.iconfont_favioed);
                            } else {
                                drawable = getResources().getDrawable(R.drawable.iconfont_favio);
                            }
                            if (drawable != null) {
                                drawable.setBounds(0, 0, DensityUtil.dip2px(ShopDetailActivity.this, 28), DensityUtil.dip2px(ShopDetailActivity.this, 28));
                                tvNavFinish.setCompoundDrawables(null, null, drawable, null);
                            }
                            AppConfig.alert(jsonObject.getString("msg"));
                        } else {
                            AppConfig.alert(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or lacks one of the keys read, ends up here
                        // with the generic failure alert. A null response gets the same alert
                        // below.
                        AppConfig.alert(R.string.app_loading_fail);
                    }
                } else {
                    AppConfig.alert(R.string.app_loading_fail);
                }
            }
        });
    }
    //获取商家信息
    protected void getStoreByID() {
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("token", LocSession.userToken);
        paraMap.put("shop_id", storeID);
        paraMap.put("longitude", LocSession.Longitude+"");
        paraMap.put("latitude", LocSession.Latitude+"");
        HttpRequest httpRequest = new HttpRequest("https://api.service.example/user/v1_1/service.asmx/shop_detail", paraMap);
        httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
            @Override
            protected void onPreGet() {
            }

            @SuppressLint("UseSparseArrays") @Override
            protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
                if (httpResponse != null) {
                    String content = httpResponse.getResponseBody();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(content);
                        if (jsonObject.getBoolean("success")) {
                            JSONObject resultObj = jsonObject.getJSONObject("result");
                            // The store field is overwritten before the null check. If parsing
                            // yields null, the page stays unfilled and every store-gated click
                            // does nothing.
                            store = Store.getInfo(resultObj);
                            if (store == null) {
                                return;
                            }
                            // The extension is parsed from the same result object and attached
                            // first, because every later section reads through getExtend().
                            StoreExtend storeExtend = StoreExtend.getInfo(resultObj);
                            store.setExtend(storeExtend);
                            // Only a "True" value, in any letter case, swaps in the filled icon.
                            // Any other value leaves the outline icon that initView set.
                            if (store.getFaved().equalsIgnoreCase("True")) {
                                drawableNavFinish = getResources().getDrawable(R.drawable.iconfont_favioed);
                                if (drawableNavFinish != null) {
                                    drawableNavFinish.setBounds(0, 0, DensityUtil.dip2px(ShopDetailActivity.this, 28), DensityUtil.dip2px(ShopDetailActivity.this, 28));
                                    tvNavFinish.setCompoundDrawables(null, null, drawableNavFinish, null);
                                }
                            }
                            
                            ImageLoaderUtil.getInstance().displayImage(store.getImg_url(), ivShopPic, false);
                            tvShopName.setText(store.getName());
                            tvShopAddress.setText(store.getAddress());
                            // The area name and distance are joined with no separator.
                            tvArea.setText(store.getArea_name() + store.getDistance());
                            // One grade string feeds both the label and the rating bar. For
                            // example, "4.5" shows as 4.5分 and as 4.5 stars.
                            String grade = StringUtils.emptyStrToZero(store.getScore());
                            tvEvaluate.setText(grade + "分");
                            ratBarEvaluate.setRating(Float.valueOf(grade));
                            tvCommentCount.setText(StringUtils.emptyStrToZero(store.getComment_count()) + "人评价");
                            tvPhone.setText(store.getMobile());
                            tvOpenTime.setText(store.getService());
                            if (!TextUtils.isEmpty(store.getService())) {
                                layService.setVisibility(View.VISIBLE);
                                tvService.setText(store.getService());
                            }
                            // The list is cleared and refilled rather than replaced, because the
                            // dialog shares it. For example, mobile and phone both present give
                            // three entries with cancel last, while neither gives an empty list
                            // and the call row does nothing.
                            phoneList.clear();
                            if(!TextUtils.isEmpty(store.getMobile())){
                            	phoneList.add(store.getMobile());
                            }
                            if(!TextUtils.isEmpty(store.getPhone())){
                            	phoneList.add(store.getPhone());
                            }
                            if(phoneList.size() > 0){
                            	phoneList.add("取消");
                            }
                            singleSelectDialog.refreshData(phoneList);
                            // The count label reflects the album list size, so an empty list reads
                            // 0张.
                            if (store.getExtend().getAlbums().size() > 0) {
                                tvPicCount.setText(store.getExtend().getAlbums().size() + "张");
                            } else {
                                tvPicCount.setText("0张");
                            }
                            // Each section below is made visible and refilled only when its list
                            // has items. The recommendation and past lists have no adapter here
                            // and are read only when their rows are clicked.
                            if (store.getExtend().getRecommends().size() > 0) {
                                layRecommend.setVisibility(View.VISIBLE);
                                tvRecommend.setText(store.getExtend().getRecommend_goods_names());
                                mRecommendList.clear();
                                mRecommendList.addAll(store.getExtend().getRecommends());
                            }
                            if (store.getExtend().getPast_goods().size() > 0) {
                                layPastBuy.setVisibility(View.VISIBLE);
                                // The number in the past-deal label comes from a separate count
                                // field, not from the size of the list that is shown.
                                tvPastBuy.setText("往期团购(" + store.getExtend().getPast_goods_count() + ")");
                                mPastList.clear();
                                mPastList.addAll(store.getExtend().getPast_goods());
                            }
                            if (store.getGoods().size() > 0) {
                                layAllCombo.setVisibility(View.VISIBLE);
                                mAllComboList.clear();
                                mAllComboList.addAll(store.getGoods());
                                mAllComboAdapter.notifyDataSetChanged();
                            }
                            if (store.getExtend().getComments().size() > 0) {
                                layComment.setVisibility(View.VISIBLE);
                                // The "view all" label uses the store's total comment count, while
                                // the list shows only the comments included in this response.
                                tvCommentMore.setText("查看全部" + store.getComment_count() + "条评价");
                                mCommentList.clear();
                                mCommentList.addAll(store.getExtend().getComments());
                                mCommentAdapter.notifyDataSetChanged();
                            }
                            if (store.getExtend().getNearbyGoods().size() > 0) {
                                layNearby.setVisibility(View.VISIBLE);
                                mNearbyList.clear();
                                mNearbyList.addAll(store.getExtend().getNearbyGoods());
                                mNearbyAdapter.notifyDataSetChanged();
                            }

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

    /**
     * Handles taps on comment rows only. Every row opens the same full comment screen for the
     * store, and position and id are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mCommentList.size() < 1) {
            AppConfig.alert("暂无评价");
            return;
        }
        Intent intentComment = new Intent(this, AllCommentActivity.class);
        intentComment.putExtra("curId", storeID);
        intentComment.putExtra("action", AllCommentActivity.ACTION_SHOP);
        startActivity(intentComment);
    }
    
    //分享方法回调
	@Override
    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
       String APP_WEB_SITE=Constant.APP_DOWNLOAD_URL;
       if (WechatMoments.NAME.equals(platform.getName())) {
            paramsToShare.setTitle(store.getName() + "\n" + "这家店不错,一起去吧!" + "地址:" + store.getAddress());
        } else if (SinaWeibo.NAME.equals(platform.getName())) {
            paramsToShare.setText(store.getName() + "! " + "这家店不错,一起去吧!" + " 地址:" + store.getAddress() +  APP_WEB_SITE + " ");
        } else {
        	paramsToShare.setTitle(store.getName());  
        	paramsToShare.setText("这家店不错,一起去吧!" + "地址:" + store.getAddress());  
        }
       // Every platform gets the download link as title link, page link and site link, with the
       // app name as the site.
       paramsToShare.setTitleUrl(APP_WEB_SITE);   
       paramsToShare.setUrl(APP_WEB_SITE);  
       paramsToShare.setSite(getString(R.string.app_name));
       paramsToShare.setSiteUrl(APP_WEB_SITE);
        // An empty image URL is set explicitly as an empty string rather than left unset.
        if (TextUtils.isEmpty(store.getImg_url())) {
        	paramsToShare.setImageUrl("");
        } else {
        	paramsToShare.setImageUrl(store.getImg_url());
        }
        // For Weibo, the image is sent as a local file from the image loader's disk cache entry
        // for the store image, and the URL is cleared. If that image was never cached, the path is
        // empty.
        if (SinaWeibo.NAME.equals(platform.getName())) {
            File localImage = ImageLoader.getInstance().getDiskCache().get(store.getImg_url());
            if(localImage!=null) {
            	paramsToShare.setImagePath(localImage.getAbsolutePath());
            } else {
            	paramsToShare.setImagePath("");
            }
            paramsToShare.setImageUrl("");
        }
        // Every platform shares as a web page.
        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
    }
   //分享取消
	@Override
	public void onCancel(Platform platform, int action) {
        // Each of these three result callbacks only shows an alert. None of them changes page
        // state.
        AppConfig.alert("你取消的分享");
	}
    //分享成功
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> result) {
        AppConfig.alert("恭喜你成功分享了");
	}
   //分享失败
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
        AppConfig.alert("抱歉,分享出错,请重试");
	}
}
