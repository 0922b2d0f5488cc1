/*
 * Shows one goods item. The id arrives as an intent extra, and a POST to the goods_detail endpoint
 * returns JSON that is parsed into a Goods with a GoodsExtend attached; the response handler then
 * fills the prices, rating, rule rows, two HTML sections and three lists. Each list adapter wraps
 * a list field that the handler clears and refills in place, and the phone dialog shares phoneList
 * the same way. A scroll listener fades the title bar background as the zoom header moves, and
 * clicks lead to buying, map, dialer, album, web detail, comments, a favourite toggle request and
 * a customised ShareSDK share sheet. initView must run after setContentView and before a response
 * arrives, because the handler writes into the views it finds.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.zentafen.carsmile.entity.GoodsExtend;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.zentafen.carsmile.widget.NoScrollListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.util.DensityUtil;
import com.yobn.baselib.view.pulltozoom.PullToZoomScrollViewEx;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the title bar and content rows, as the item listener for the
 * comment list, and as both the content customiser and the result listener for the share sheet, so
 * each of those entry points lands in a method of this class.
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ShareContentCustomizeCallback, PlatformActionListener {
    /**
     * One cache instance serves both the detail request and the favourite request.
     */
    private HttpCache httpCache = new HttpCache(AppConfig.context);
    /**
     * Set from the "goodsID" extra in onCreate and onNewIntent. It is sent with the detail and
     * favourite requests and passed to the comment screen.
     */
    private String goodsID;
    /**
     * Stays null until the first successful detail response parses. Click handlers check it so
     * that buying, map, call, share and detail do nothing, or show an alert, before then.
     */
    private Goods goodsDetail;

    private RelativeLayout layNavMain;
    private TextView tvNavBack;
    private TextView tvNavFinish, tvNavShare;
    private Drawable drawableNavBack, drawableNavFinish, drawableNavShare;
    private PullToZoomScrollViewEx scrollView;
    private LinearLayout layGoodsName;
    private RelativeLayout layShopsOther;
    private RelativeLayout layCommentMore;
    private LinearLayout layShopsDetail, layCommentMore2, layImageDetail2;
    private ImageView ivShopPic;
    private TextView tvPrice, tvPriceMain, tvPricePre, tvPrePriceMain, tvGoodsName, tvGoodsTitle, tvSaleAlready, tvGrade, tvCommentMore, tvCommentCount, tvShopName, tvShopAddress, tvShopVisible, tvShopDistance;
    private LinearLayout layService;// 商家服务
    private LinearLayout layNearby;// 就近商家
    private LinearLayout layOtherCombo;// 其他套餐
    private LinearLayout layUseRuleState;// 须知
    private LinearLayout layRefundAnyTime, layRefundPastTime, layNeedOrder, layLimitSale;
    private LinearLayout layUseRule;
    private RatingBar ratBarEvaluate;
    private Button btnBuyNow;
    private NoScrollListView lvComment, lvNearby;
    private NoScrollListView lvOtherCombo;
    private CommentAdapter mAdapter;
    private AllComboAdapter mOtherComboAdapter;
    private List<Comment> mList;
    private List<Goods> mOtherComboList;
    private NearbyAdapter mNearbyAdapter;
    private List<Goods> mNearbyList;
    private WebView wvComboInfo;
    private WebView wvUseRule;
    private LinearLayout layCallTel, layNoticImpo, layExpiryTime, layAppointmentMod, layAvailableTime, layAvailableScope, layInAvailableTime;
    private TextView tvNoticImpo, tvExpiryTime, tvAppointmentMod, tvAvailableTime, tvAvailableScope, tvInAvailableTime, tvService;
    private LinearLayout layComboInfo;

    private ArrayList<String> imageUrls;
    private ArrayList<String> imageUrlDescs;
    private boolean titleState = false;

    /**
     * ALPHA_START and ALPHA_END bound the title bar background alpha used by the scroll listener:
     * 0 is fully transparent and 255 is fully opaque.
     */
    public static final int ALPHA_END = 255;
    public static final int ALPHA_START = 0;
    /**
     * The title bar background whose alpha the scroll listener changes. It is created in initView
     * with alpha 0, so the bar starts transparent over the header image.
     */
    private ColorDrawable bgDrawable;
    /**
     * Built in initView around phoneList. The detail response calls refreshData on it, so initView
     * must have run before the response arrives.
     */
    private SingleSelectListDialog singleSelectDialog = null;
    /**
     * Shared with the dialog. When it holds any numbers, its last entry is the cancel label, and
     * the dialog's click handler relies on that position.
     */
    private List<String> phoneList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing or empty id finishes the activity without inflating the layout or sending a
        // request.
        goodsID = getIntent().getStringExtra("goodsID");
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(goodsID)) {
            finish();
            return;
        }
        // The layout has to be set before initView looks up views, and initView has to finish
        // before getGoodDetail, because the response callback writes into those views, adapters
        // and the dialog.
        setContentView(R.layout.activity_goods_detail);
        initView();
        getGoodDetail();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new id replaces the old one. The layout, adapters and dialog are then rebuilt and
        // the detail is fetched again for that id.
        goodsID = intent.getStringExtra("goodsID");
        if (TextUtils.isEmpty(goodsID)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_goods_detail);//换商品时重建界面，不留上一件商品的栏目、列表和收藏图标
        initView();
        getGoodDetail();
    }

    /**
     * Sends the user token, the goods id and the session coordinates as strings; for example, a
     * Longitude of 113.5 becomes "113.5". The callback then populates the whole screen. The
     * isInCache flag is ignored, so a cached body is rendered the same way as a fresh one.
     */
    protected void getGoodDetail() {
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("token", LocSession.userToken);
        paraMap.put("goods_id", goodsID);
        paraMap.put("longitude", LocSession.Longitude + "");
        paraMap.put("latitude", LocSession.Latitude + "");

        String url = "http://api.backend.example/user/v1_1/service.asmx/goods_detail";
        HttpRequest httpRequest = new HttpRequest(url, paraMap);
        httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
            @Override
            protected void onPreGet() {
            }

            @SuppressLint("UseSparseArrays") @Override
            protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
                // A null response, a body that is not valid JSON, and a missing key all end in the
                // generic loading-failure alert. A response with success false shows the server's
                // own "msg" instead.
                if (httpResponse != null) {
                    String content = httpResponse.getResponseBody();
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.getBoolean("success")) {
                            JSONObject resultObj = jsonObject.getJSONObject("result");
                            // When Goods.getInfo gives null, nothing on screen changes and
                            // goodsDetail stays null. The click handlers keep treating the item as
                            // not loaded.
                            goodsDetail = Goods.getInfo(resultObj);
                            if (goodsDetail != null) {
                                // The extended fields come from the same "result" object and are
                                // attached to goodsDetail. The combo, notice, notes, comments,
                                // nearby goods, albums and detail URL below are all read through
                                // it.
                                GoodsExtend goodsExtend = GoodsExtend.getInfo(resultObj);
                                goodsDetail.setExtend(goodsExtend);

                                //是否收藏
                                if (goodsDetail.getFaved().equalsIgnoreCase("True")) {
                                    drawableNavFinish = getResources().getDrawable(R.drawable.iconfont_favioed);
                                    if (drawableNavFinish != null) {
                                        // setCompoundDrawables draws with the drawable's own
                                        // bounds, so the 28dp square has to be set first or the
                                        // icon would not appear at the intended size.
                                        drawableNavFinish.setBounds(0, 0, DensityUtil.dip2px(GoodsDetailActivity.this, 28), DensityUtil.dip2px(GoodsDetailActivity.this, 28));
                                        tvNavFinish.setCompoundDrawables(null, null, drawableNavFinish, null);
                                    }
                                }

                                //是否限购，默认为可购买
                                String isLimit = goodsDetail.getLimited();
                                // The button is only ever enabled here, never disabled. It becomes
                                // enabled when limited is empty or "False"; any other value leaves
                                // the button in whatever state the layout gave it.
                                if (TextUtils.isEmpty(isLimit) || isLimit.equalsIgnoreCase("False"))
                                    btnBuyNow.setEnabled(true);

                                ImageLoaderUtil.getInstance().displayImage(goodsDetail.getImg_url(), ivShopPic, false);
                                tvPrice.setText("￥" + goodsDetail.getSell_price());
                                // Both market price labels fall back to 0 when the value is empty.
                                // This one prefixes a literal label, while tvPrePriceMain formats
                                // through a string resource.
                                tvPricePre.setText("门市价：￥" + getStringNumFormat(goodsDetail.getMarket_price()));
                                tvPriceMain.setText("￥" + goodsDetail.getSell_price());
                                tvPrePriceMain.setText(getStringNumFormat(R.string.marketPrice, goodsDetail.getMarket_price()));
                                tvGoodsName.setText(goodsDetail.getName());
                                tvGoodsTitle.setText(goodsDetail.getTitle());
                                tvSaleAlready.setText(getStringNumFormat(R.string.saleAlready, goodsDetail.getSell_count()));
                                tvGrade.setText(goodsDetail.getScore() + "分");
                                // The score string feeds both the "分" label and the star bar.
                                ratBarEvaluate.setRating(Float.valueOf(goodsDetail.getScore()));
                                tvCommentCount.setText(goodsDetail.getComment_count() + "人评价");

                                tvShopVisible.setText("本单共有0个商家可用");
                                tvShopName.setText(goodsDetail.getName() + "(" + goodsDetail.getArea_name() + ")");
                                tvShopAddress.setText(goodsDetail.getAddress());
                                tvShopDistance.setText(goodsDetail.getDistance());

                                //任意退款
                                if (goodsDetail.getAnytime_refund().equalsIgnoreCase("true")) {
                                    layUseRuleState.setVisibility(View.VISIBLE);
                                    layRefundAnyTime.setVisibility(View.VISIBLE);
                                }
                                //过期退款
                                if (goodsDetail.getExpire_refund().equalsIgnoreCase("true")) {
                                    layUseRuleState.setVisibility(View.VISIBLE);
                                    layRefundPastTime.setVisibility(View.VISIBLE);
                                }
                                //是否需要预约
                                if (goodsDetail.getAppointment().equalsIgnoreCase("true")) {
                                    layUseRuleState.setVisibility(View.VISIBLE);
                                    layNeedOrder.setVisibility(View.VISIBLE);
                                }
                                //是否限购
                                if (goodsDetail.getLimited_icon().equalsIgnoreCase("true")) {
                                    layUseRuleState.setVisibility(View.VISIBLE);
                                    layLimitSale.setVisibility(View.VISIBLE);
                                }

                                //商家服务
                                if (!TextUtils.isEmpty(goodsDetail.getService())) {
                                    layService.setVisibility(View.VISIBLE);
                                    tvService.setText(goodsDetail.getService());
                                }

                                //商户电话
                                phoneList.clear();
                                if (!TextUtils.isEmpty(goodsDetail.getMobile()))
                                    phoneList.add(goodsDetail.getMobile());
                                if (!TextUtils.isEmpty(goodsDetail.getPhone()))
                                    phoneList.add(goodsDetail.getPhone());
                                if (phoneList.size() > 0)
                                    phoneList.add("取消");
                                // The dialog receives the same list instance it was built with,
                                // after it has been refilled.
                                singleSelectDialog.refreshData(phoneList);

                                //套餐详情
                                if (!TextUtils.isEmpty(goodsDetail.getExtend().getCombo())) {
                                    // The combo HTML is wrapped by formatHtmlStr at 15px and
                                    // loaded with an empty base URL. Its section is shown only
                                    // when the HTML is non-empty.
                                    wvComboInfo.loadDataWithBaseURL("", formatHtmlStr(goodsDetail.getExtend().getCombo(), "15"), "text/html", "UTF-8", "");
                                    layComboInfo.setVisibility(View.VISIBLE);
                                }
                                //购买须知
                                if (!TextUtils.isEmpty(goodsDetail.getExtend().getNotice())) {
                                    layNoticImpo.setVisibility(View.VISIBLE);
                                    tvNoticImpo.setText(goodsDetail.getExtend().getNotice());
                                }
                                // Each purchase-note field gets its row shown only when that field
                                // is non-empty, so an item with just an expiry date shows only the
                                // expiry row.
                                if (!TextUtils.isEmpty(goodsDetail.getExtend().getNotes_to_buy().getExpiry_date())) {
                                    layExpiryTime.setVisibility(View.VISIBLE);
                                    tvExpiryTime.setText(goodsDetail.getExtend().getNotes_to_buy().getExpiry_date());
                                }
                                if (!TextUtils.isEmpty(goodsDetail.getExtend().getNotes_to_buy().getAppointment_mod())) {
                                    layAppointmentMod.setVisibility(View.VISIBLE);
                                    tvAppointmentMod.setText(goodsDetail.getExtend().getNotes_to_buy().getAppointment_mod());
                                }
                                if (!TextUtils.isEmpty(goodsDetail.getExtend().getNotes_to_buy().getAvailable_time())) {
                                    layAvailableTime.setVisibility(View.VISIBLE);
                                    tvAvailableTime.setText(goodsDetail.getExtend().getNotes_to_buy().getAvailable_time());
                                }
                                if (!TextUtils.isEmpty(goodsDetail.getExtend().getNotes_to_buy().getAvailable_scope())) {
                                    layAvailableScope.setVisibility(View.VISIBLE);
                                    tvAvailableScope.setText(goodsDetail.getExtend().getNotes_to_buy().getAvailable_scope());
                                }
                                if (!TextUtils.isEmpty(goodsDetail.getExtend().getNotes_to_buy().getInavailable_time())) {
                                    layInAvailableTime.setVisibility(View.VISIBLE);
                                    tvInAvailableTime.setText(goodsDetail.getExtend().getNotes_to_buy().getInavailable_time());
                                }
                                if (!TextUtils.isEmpty(goodsDetail.getExtend().getNotes_to_buy().getUse_rule())) {
                                    layUseRule.setVisibility(View.VISIBLE);
                                    // The use rule HTML uses the same wrapper as the combo section
                                    // but at 14px.
                                    wvUseRule.loadDataWithBaseURL("", formatHtmlStr(goodsDetail.getExtend().getNotes_to_buy().getUse_rule(), "14"), "text/html", "UTF-8", "");
                                }

                                //版本间的其他套餐
                                if (goodsDetail.getGoods().size() > 0) {
                                    layOtherCombo.setVisibility(View.VISIBLE);
                                    mOtherComboList.clear();
                                    mOtherComboList.addAll(goodsDetail.getGoods());
                                    mOtherComboAdapter.notifyDataSetChanged();
                                }
                                //商品的评论列表
                                if (goodsDetail.getExtend().getComments().size() > 0) {
                                    layCommentMore2.setVisibility(View.VISIBLE);
                                    // The "see all" label uses the total comment_count, while the
                                    // list shows only the comments included in this response.
                                    tvCommentMore.setText("查看全部" + goodsDetail.getComment_count() + "条评价");
                                    mList.clear();
                                    mList.addAll(goodsDetail.getExtend().getComments());
                                    mAdapter.notifyDataSetChanged();
                                }
                                //就近商家
                                if (goodsDetail.getExtend().getNearby_goods().size() > 0) {
                                    layNearby.setVisibility(View.VISIBLE);
                                    mNearbyList.clear();
                                    mNearbyList.addAll(goodsDetail.getExtend().getNearby_goods());
                                    mNearbyAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // A response with success false shows the server's message and leaves
                            // the screen unchanged.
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
     * 格式化富文本字符串
     */
    private String formatHtmlStr(String htmlStr, String pxValue) {
        String str = "<html><head><meta charset='utf-8' /><meta name=\"viewport\" content=\"width=device-width,user-scalable=no\"/><title></title>";
        str += "<style type=\"text/css\">*{font-family:\"宋体\";font-size:" + pxValue + "px !important;color:#999999;padding:0px;margin:0px;}img{max-width: 300px; max-height:200px; padding: 0px;vertical-align: middle;border: none;}ol,ul{padding-left:2px;margin-left:2px;list-style-position: inside;}</style></head><body>";
        str += htmlStr;
        str += "</body></html>";

        return str;
    }

    /**
     * Looks up every view, sets the title bar icons and listeners, builds the three list adapters
     * and the phone dialog, and attaches the scroll listener. It is called again by onNewIntent
     * after the layout is replaced, which creates new list and adapter instances each time.
     */
    private void initView() {
        layNavMain = (RelativeLayout) findViewById(R.id.layNavMain);
        // This transparent background is replaced a few lines below by bgDrawable at alpha 0,
        // which is the background the scroll listener then changes.
        layNavMain.setBackgroundResource(R.color.transparent);

        tvNavBack = (TextView) findViewById(R.id.tvNavBack);
        tvNavBack.setText("商品详情");
        drawableNavBack = getResources().getDrawable(R.drawable.iv_back);
        if (drawableNavBack != null) {
            // Bounds must be set before setCompoundDrawables, as for the other two title icons,
            // which use 28dp instead of 24dp.
            drawableNavBack.setBounds(0, 0, DensityUtil.dip2px(this, 24), DensityUtil.dip2px(this, 24));
            tvNavBack.setCompoundDrawables(drawableNavBack, null, null, null);
        }
        tvNavBack.setOnClickListener(this);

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

        // The titleBack colour starts fully transparent. The same drawable instance is later given
        // new alpha values by the scroll listener.
        bgDrawable = new ColorDrawable(getResources().getColor(R.color.titleBack));
        bgDrawable.setAlpha(0);
        layNavMain.setBackgroundDrawable(bgDrawable);

        // scrollView is assigned inside loadViewForCode, so this call has to come before
        // setHeaderLayoutParams and the scroll listener.
        loadViewForCode();

        // 屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int heightPixels = dm.heightPixels;
        int mScreenWidth = dm.widthPixels;

        // The header is sized to the screen width with a 16:9 ratio. For example, a width of 1080
        // gives 9 × 67.5 = 607.5, which is truncated to 607 pixels high.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth, (int) (9.0F * (mScreenWidth / 16.0F)));
        scrollView.setHeaderLayoutParams(headerParams);

        scrollView.setOnChangeTitleListener(new PullToZoomScrollViewEx.OnChangeTitleListener() {
            @Override
            public void onScroll(int distance, float scrollY, boolean isUp, int parentY, FrameLayout mHeaderContainer) {
                // Both values are shifted by the title bar's bottom edge so the fade is measured
                // below the bar. When scrollY is positive, alpha is (distance − scrollY) × 255 /
                // distance. For example, distance 500 and scrollY 200 give 300 × 255 / 500 = 153.
                // Division happens only when distance is greater than scrollY and scrollY is
                // greater than 0, so distance is positive there. A scrollY of exactly 0 leaves the
                // alpha unchanged.
                distance = distance - layNavMain.getBottom();
                scrollY -= layNavMain.getBottom();
                Log.d("gyb", "scrollHeight=" + scrollY);
                if (scrollY > 0) {
                    setViewAttr(false);
                    if (scrollY >= distance) {
                        //alpha=0; 标题完全不显示
                        setActionBarAlpha(ALPHA_START);
                    } else {
                        int alpha = (distance - (int) scrollY) * ALPHA_END / distance;
                        setActionBarAlpha(ALPHA_START + alpha);
                    }
                } else if (scrollY < 0) {
                    // Any negative offset makes the bar fully opaque.
                    setViewAttr(true);
                    setActionBarAlpha(ALPHA_END);
                }
            }

            private void setViewAttr(boolean isUp) {
            }

            // Applies the alpha and reassigns the same drawable as the bar background.
            public void setActionBarAlpha(int alpha) {
                bgDrawable.setAlpha(alpha);
                layNavMain.setBackgroundDrawable(bgDrawable);
            }
        });


        //显示初始标题
        layGoodsName = (LinearLayout) findViewById(R.id.layGoodsName);
        // The name strip over the header gets a translucent background and is made visible.
        layGoodsName.setBackgroundColor(getResources().getColor(R.color.alpha5));
        layGoodsName.setVisibility(View.VISIBLE);

        layShopsDetail = (LinearLayout) findViewById(R.id.layShopsDetail);
        layShopsDetail.setOnClickListener(this);

        layShopsOther = (RelativeLayout) findViewById(R.id.layShopsOther);
        layShopsOther.setOnClickListener(this);

        layCommentMore = (RelativeLayout) findViewById(R.id.layCommentMore);
        layCommentMore.setOnClickListener(this);

        ivShopPic = (ImageView) findViewById(R.id.ivShopPic);
        ivShopPic.setOnClickListener(this);

        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvPricePre = (TextView) findViewById(R.id.tvPricePre);
        tvGoodsName = (TextView) findViewById(R.id.tvGoodsName);
        tvGoodsTitle = (TextView) findViewById(R.id.tvGoodsTitle);
        tvSaleAlready = (TextView) findViewById(R.id.tvSaleAlready);
        tvGrade = (TextView) findViewById(R.id.tvGrade);
        tvCommentCount = (TextView) findViewById(R.id.tvCommentCount);
        tvShopName = (TextView) findViewById(R.id.tvShopName);
        tvShopAddress = (TextView) findViewById(R.id.tvShopAddress);
        tvShopVisible = (TextView) findViewById(R.id.tvShopVisible);

        btnBuyNow = (Button) findViewById(R.id.btnBuyNow);
        btnBuyNow.setOnClickListener(this);

        layCommentMore2 = (LinearLayout) findViewById(R.id.layCommentMore2);
        layCommentMore2.setOnClickListener(this);

        layImageDetail2 = (LinearLayout) findViewById(R.id.layImageDetail2);
        layImageDetail2.setOnClickListener(this);

        ratBarEvaluate = (RatingBar) findViewById(R.id.ratBarEvaluate);

        //其他套餐
        layOtherCombo = (LinearLayout) findViewById(R.id.layOtherCombo);
        lvOtherCombo = (NoScrollListView) findViewById(R.id.lvOtherCombo);
        dynamicLayOtherCombo();

        //评论列表
        lvComment = (NoScrollListView) findViewById(R.id.lvComment);
        lvComment.setOnItemClickListener(this);
        dynamicLayComment();

        wvComboInfo = (WebView) findViewById(R.id.wvComboInfo);
        wvComboInfo.getSettings().setSupportZoom(true);
        wvComboInfo.getSettings().setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        wvComboInfo.getSettings().setLoadWithOverviewMode(true);
        wvComboInfo.setInitialScale(100);
        wvComboInfo.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        wvComboInfo.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        wvUseRule = (WebView) findViewById(R.id.wvUseRule);
        wvUseRule.getSettings().setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        wvUseRule.getSettings().setLoadWithOverviewMode(true);

        layCallTel = (LinearLayout) findViewById(R.id.layCallTel);
        layCallTel.setOnClickListener(this);

        layNoticImpo = (LinearLayout) findViewById(R.id.layNoticImpo);
        tvNoticImpo = (TextView) findViewById(R.id.tvNoticImpo);

        layExpiryTime = (LinearLayout) findViewById(R.id.layExpiryTime);
        tvExpiryTime = (TextView) findViewById(R.id.tvExpiryTime);
        layAppointmentMod = (LinearLayout) findViewById(R.id.layAppointmentMod);
        tvAppointmentMod = (TextView) findViewById(R.id.tvAppointmentMod);
        layAvailableTime = (LinearLayout) findViewById(R.id.layAvailableTime);
        tvAvailableTime = (TextView) findViewById(R.id.tvAvailableTime);
        layAvailableScope = (LinearLayout) findViewById(R.id.layAvailableScope);
        tvAvailableScope = (TextView) findViewById(R.id.tvAvailableScope);
        layInAvailableTime = (LinearLayout) findViewById(R.id.layInAvailableTime);
        tvInAvailableTime = (TextView) findViewById(R.id.tvInAvailableTime);
        layUseRule = (LinearLayout) findViewById(R.id.layUseRule);

        layNearby = (LinearLayout) findViewById(R.id.layNearby);
        lvNearby = (NoScrollListView) findViewById(R.id.lvNearby);
        dynamicLayAllNearby();

        tvPriceMain = (TextView) findViewById(R.id.tvPriceMain);
        tvPrePriceMain = (TextView) findViewById(R.id.tvPrePriceMain);
        tvCommentMore = (TextView) findViewById(R.id.tvCommentMore);
        layService = (LinearLayout) findViewById(R.id.layService);
        tvService = (TextView) findViewById(R.id.tvService);
        tvShopDistance = (TextView) findViewById(R.id.tvShopDistance);
        layUseRuleState = (LinearLayout) findViewById(R.id.layUseRuleState);
        layRefundAnyTime = (LinearLayout) findViewById(R.id.layRefundAnyTime);
        layRefundPastTime = (LinearLayout) findViewById(R.id.layRefundPastTime);
        layNeedOrder = (LinearLayout) findViewById(R.id.layNeedOrder);
        layComboInfo = (LinearLayout) findViewById(R.id.layComboInfo);
        layLimitSale = (LinearLayout) findViewById(R.id.layLimitSale);

        // The last position is always the cancel label, so a tap there only closes the dialog. Any
        // other non-empty entry opens the system dialer prefilled through ACTION_DIAL, which lets
        // the user confirm before a call is placed.
        singleSelectDialog = new SingleSelectListDialog(this, R.style.progress_dialog, phoneList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != phoneList.size() - 1) {
                    String telPhone = phoneList.get(position);
                    if (!TextUtils.isEmpty(telPhone)) {
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telPhone));
                        startActivity(dialIntent);
                    }
                }
            }
        });
    }

    /**
     * The header and zoom views are inflated separately from the same layout because one view
     * instance can have only one parent. The content layout then goes into the scroll view as its
     * body.
     */
    private void loadViewForCode() {
        scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
        View headView = LayoutInflater.from(this).inflate(R.layout.activity_shop_detail_header_zoom, null, false);
        View zoomView = LayoutInflater.from(this).inflate(R.layout.activity_shop_detail_header_zoom, null, false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_goods_detail_content, null, false);
        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);
    }

    //评论列表
    private void dynamicLayComment() {
        // The adapter keeps this list instance, and the detail response refills it in place.
        mList = new ArrayList<>();
        mAdapter = new CommentAdapter(GoodsDetailActivity.this, mList);
        lvComment.setAdapter(mAdapter);
    }

    //其他套餐
    private void dynamicLayOtherCombo() {
        // As with the comments, the response clears and refills this same list.
        mOtherComboList = new ArrayList<>();
        mOtherComboAdapter = new AllComboAdapter(GoodsDetailActivity.this, mOtherComboList);
        lvOtherCombo.setAdapter(mOtherComboAdapter);
        lvOtherCombo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id reported by the adapter is passed as the new goods id, and this
                // activity opens again for that id. If the existing instance receives the intent,
                // onNewIntent rebuilds the screen.
                Intent intent = new Intent(GoodsDetailActivity.this, GoodsDetailActivity.class);
                intent.putExtra("goodsID", id + "");
                startActivity(intent);
            }
        });
    }

    //就近商家
    private void dynamicLayAllNearby() {
        // Nearby goods use the same pattern: one list kept by the adapter, refilled by the
        // response, and row taps that reopen this screen with the row id as the goods id.
        mNearbyList = new ArrayList<>();
        mNearbyAdapter = new NearbyAdapter(GoodsDetailActivity.this, mNearbyList);
        lvNearby.setAdapter(mNearbyAdapter);
        lvNearby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GoodsDetailActivity.this, GoodsDetailActivity.class);
                intent.putExtra("goodsID", id + "");
                startActivity(intent);
            }
        });
    }

    /**
     * Dispatches on the clicked view's id. Most branches first check goodsDetail, so they do
     * nothing or show an alert until the detail has loaded.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvNavBack:
                onBackPressed();
                break;
            case R.id.btnBuyNow:
                // The order screen gets the id, title and selling price taken from the loaded
                // detail, not from goodsID.
                if (goodsDetail != null) {
                    Intent intentOrderConfirm = new Intent(GoodsDetailActivity.this, OrderConfirmActivity.class);
                    intentOrderConfirm.putExtra("goodsID", goodsDetail.getId());
                    intentOrderConfirm.putExtra("goodsName", goodsDetail.getTitle());
                    intentOrderConfirm.putExtra("sellPrice", goodsDetail.getSell_price());
                    startActivity(intentOrderConfirm);
                }
                break;
            case R.id.layCommentMore:
            case R.id.layCommentMore2:
                // Both "more comments" rows share this branch, and an empty comment list shows an
                // alert instead of opening the full list.
                if (mList.size() < 1) {
                    AppConfig.alert("暂无评价");
                    break;
                }
                Intent commentIntent = new Intent(GoodsDetailActivity.this, AllCommentActivity.class);
                commentIntent.putExtra("curId", goodsID);
                commentIntent.putExtra("action", AllCommentActivity.ACTION_GOODS);
                startActivity(commentIntent);
                break;
            case R.id.layShopsDetail:
                // The map opens only when both coordinates are non-empty strings; otherwise a
                // no-location alert is shown.
                if (goodsDetail != null && !TextUtils.isEmpty(goodsDetail.getLongitude()) && !TextUtils.isEmpty(goodsDetail.getLatitude())) {
                    Intent intentMap = new Intent(GoodsDetailActivity.this, MapActivity.class);
                    intentMap.putExtra("lng", goodsDetail.getLongitude());
                    intentMap.putExtra("lat", goodsDetail.getLatitude());
                    startActivity(intentMap);
                } else
                    AppConfig.alert("没有可用的位置信息");
                break;
            case R.id.layCallTel:
                // phoneList is non-empty only when it holds at least one number plus the cancel
                // label, so the dialog never opens with only a cancel option. A second tap while
                // the dialog is showing closes it.
                if (goodsDetail != null && phoneList.size() > 0) {
                    if (singleSelectDialog.isShowing())
                        singleSelectDialog.dismiss();
                    else
                        singleSelectDialog.show();
                }
                break;
            case R.id.layImageDetail2:
                // The web detail screen gets the detail URL plus the id, names, prices, favourite
                // flag, image and limit flag.
                if (goodsDetail != null && goodsDetail.getExtend() != null && !TextUtils.isEmpty(goodsDetail.getExtend().getDetail_url())) {
                    Intent detailIntent = new Intent(GoodsDetailActivity.this, WebActivity.class);
                    detailIntent.putExtra("domainUrl", goodsDetail.getExtend().getDetail_url());
                    detailIntent.putExtra("action", "goods_detail");
                    detailIntent.putExtra("goodsID", goodsDetail.getId());
                    detailIntent.putExtra("goodsName", goodsDetail.getName());
                    detailIntent.putExtra("sellPrice", goodsDetail.getSell_price());
                    detailIntent.putExtra("marketPrice", goodsDetail.getMarket_price());
                    detailIntent.putExtra("isFaved", goodsDetail.getFaved());
                    detailIntent.putExtra("goodsTitle", goodsDetail.getTitle());
                    detailIntent.putExtra("goodsImgUrl", goodsDetail.getImg_url());
                    detailIntent.putExtra("goodsLimited", goodsDetail.getLimited());
                    startActivity(detailIntent);
                } else
                    AppConfig.alert("暂无详细介绍");
                break;
            case R.id.ivShopPic:
                if (goodsDetail != null) {
                    // The album builds two parallel lists from each album entry, the original path
                    // and its remark, so index i in one list matches index i in the other. The
                    // viewer starts at the first image.
                    if (goodsDetail.getExtend().getAlbums().size() < 1) {
                        AppConfig.alert("暂无相册");
                        break;
                    }
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    ArrayList<String> imageUrlDescs = new ArrayList<String>();
                    for (int i = 0; i < goodsDetail.getExtend().getAlbums().size(); i++) {
                        imageUrls.add(goodsDetail.getExtend().getAlbums().get(i).getOriginal_path());
                        imageUrlDescs.add(goodsDetail.getExtend().getAlbums().get(i).getRemark());
                    }

                    Intent imageIntent = new Intent(GoodsDetailActivity.this, MallImageActivity.class);
                    imageIntent.putExtra("imageUrls", imageUrls);
                    imageIntent.putExtra("imageUrlDescs", imageUrlDescs);
                    imageIntent.putExtra("imageIndex", 0);
                    startActivity(imageIntent);
                }
                break;
            case R.id.tvNavFinish: //收藏
                // Without a token, the login screen opens with request code 1. With a token, the
                // favourite toggle is sent.
                if (TextUtils.isEmpty(LocSession.userToken)) {
                    Intent intentLogin = new Intent(GoodsDetailActivity.this, LoginActivity.class);
                    startActivityForResult(intentLogin, 1);
                } else
                    favoriteGoods();
                break;
            case R.id.tvNavShare:
                // Sharing needs goodsDetail, because onShare builds its text and image from it.
                if (goodsDetail != null)
                    showShare();
                break;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    //收藏
    private void favoriteGoods() {
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("token", LocSession.userToken);
        paraMap.put("target_id", goodsID);
        paraMap.put("type", "2");

        String url = "http://api.backend.example/user/v1_1/service.asmx/favorite";
        HttpRequest httpRequest = new HttpRequest(url, paraMap);
        httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
            @Override
            protected void onPreGet() {
            }

            @SuppressLint("UseSparseArrays") @Override
            protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
                if (httpResponse != null) {
                    String content = httpResponse.getResponseBody();
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.getBoolean("success")) {
                            Drawable drawable;
                            // Only the response code decides the new state. The icon change does
                            // not depend on whether goodsDetail has loaded, which is why the
                            // setFaved calls are guarded separately.
                            if (jsonObject.getString("code").equals("1021")) {
                                if (goodsDetail != null)
                                    goodsDetail.setFaved("true");
                                drawable = getResources().getDrawable(R.drawable.iconfont_favioed);
                            } else {
                                if (goodsDetail != null)
                                    goodsDetail.setFaved("false");
                                drawable = getResources().getDrawable(R.drawable.iconfont_favio);

                            }

                            if (drawable != null) {
                                drawable.setBounds(0, 0, DensityUtil.dip2px(GoodsDetailActivity.this, 28), DensityUtil.dip2px(GoodsDetailActivity.this, 28));
                                tvNavFinish.setCompoundDrawables(null, null, drawable, null);
                            }
                            AppConfig.alert(jsonObject.getString("msg"));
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
     * 获取数字型的字符串，为null时为默认值
     *
     * @param id  资源id
     * @param str 字符串格式的数字
     */
    private String getStringNumFormat(int id, String str) {
        if (TextUtils.isEmpty(str))
            return getString(id, 0);

        return getString(id, str);
    }

    /**
     * Used for the literal market price label. An empty value becomes "0", and anything else is
     * returned unchanged.
     */
    private String getStringNumFormat(String str) {
        if (TextUtils.isEmpty(str))
            return "0";

        return str;
    }


    /**
     * Called for taps on rows of the comment list. The position is ignored, and any row opens the
     * full comment list for this goods id.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent commentIntent = new Intent(GoodsDetailActivity.this, AllCommentActivity.class);
        commentIntent.putExtra("curId", goodsID);
        commentIntent.putExtra("action", AllCommentActivity.ACTION_GOODS);
        startActivity(commentIntent);
    }

    /**
     * 启动分享
     */
    private void showShare() {
        // The SDK is initialised on each share, SSO is turned off for authorisation, and this
        // activity supplies both the per-platform content (onShare) and the result callbacks.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setCallback(this);

        // 定制分享内容
        oks.setShareContentCustomizeCallback(this);

        // 启动分享GUI
        oks.show(this);
    }

    /*
     * 自定义平台，内容回调
     */
    @Override
    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
        // WechatMoments puts the name and title on two lines in the title. SinaWeibo puts name,
        // title and the download link into the text. Every other platform gets the name as title
        // and the title as text.
        if (WechatMoments.NAME.equals(platform.getName())) {
            paramsToShare.setTitle(goodsDetail.getName() + "\n" + goodsDetail.getTitle());

        } else if (SinaWeibo.NAME.equals(platform.getName())) {
            paramsToShare.setText(goodsDetail.getName() + "! " + goodsDetail.getTitle() + Constant.APP_DOWNLOAD_URL + " ");
        } else {
            paramsToShare.setTitle(goodsDetail.getName());
            paramsToShare.setText(goodsDetail.getTitle());
        }

        // titleUrl QQ和QQ空间跳转链接
        paramsToShare.setTitleUrl(Constant.APP_DOWNLOAD_URL);
        paramsToShare.setUrl(Constant.APP_DOWNLOAD_URL);
        paramsToShare.setSite(getString(R.string.app_name));
        paramsToShare.setSiteUrl(Constant.APP_DOWNLOAD_URL);

        // An empty image URL is passed as an empty string instead of the raw value.
        if (TextUtils.isEmpty(goodsDetail.getImg_url()))
            paramsToShare.setImageUrl("");
        else
            paramsToShare.setImageUrl(goodsDetail.getImg_url());

        if (SinaWeibo.NAME.equals(platform.getName())) {
            // For SinaWeibo, the image is sent as a local file from the image loader's disk cache,
            // if that URL has been cached, and the image URL is cleared so only the file path is
            // used. An uncached image leaves both empty.
            File localImage = ImageLoader.getInstance().getDiskCache().get(goodsDetail.getImg_url());
            if (localImage != null)
                paramsToShare.setImagePath(localImage.getAbsolutePath());
            else
                paramsToShare.setImagePath("");
            paramsToShare.setImageUrl("");
        }

        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
    }

    @Override
    public void onCancel(Platform arg0, int arg1) {
        // Share cancellation, success and failure each just show a short alert; the platform and
        // action arguments are not used.
        AppConfig.alert("你取消的分享");
    }

    @Override
    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
        AppConfig.alert("恭喜你成功分享了");
    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
        AppConfig.alert("抱歉,分享出错,请重试");

    }

}
