/*
 * Shows the details of one order: the order number (required) and an optional order state come
 * from the launching intent. The order is then fetched from the server through a cache, and the
 * goods, shop, order rows and ticket rows are filled in. The order state decides which action
 * button and sections appear; if no state was passed in, the server's status is used once the
 * response arrives. Clicks open the map, dialer, goods page, ticket detail, payment, refund,
 * review or refund-detail screens, mostly using fields and view tags set while parsing the
 * response. A receiver registered in onCreate and removed in onDestroy closes the page when a
 * verify-success broadcast arrives.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.dialog.SingleSelectListDialog;
import com.zentafen.carsmile.entity.Goods;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.util.StringUtils;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase;
import com.yobn.baselib.view.pullrefresh.PullToRefreshScrollView;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built with the application context from AppConfig; loadOrderDetail posts through it, and its
     * listener is told whether the response came from the cache.
     */
    private HttpCache httpCache = new HttpCache(AppConfig.context);
    private TextView tvNavBack;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private ImageView ivGoodsPic;
    private TextView tvGoodsName;
    private TextView tvGoodsDesc;
    private TextView tvGoodsPrice;
    private TextView tvGoodsPricePre;
    private WebView wvComboInfo;//套餐信息
    /**
     * Required; onCreate finishes the page when the intent carries no order number.
     */
    private String orderNo;
    /**
     * May be empty on entry; loadOrderDetail then fills it from the order's status, and onClick
     * compares it to pick the button action.
     */
    private String orderState;
    private TextView tvShopName;
    private TextView tvShopAddress;
    private TextView tvShopDistance;
    private LinearLayout layCallTel;
    private LinearLayout layOrderDetail;
    private LinearLayout layTickets;
    private Button btnOrderPay;//按钮
    private LinearLayout layTicket;//订单状态布局
    private LinearLayout layRefundDetail;//退款详情
    private RelativeLayout layGoodsDetail;
    private LinearLayout layComboInfo;
    private LinearLayout layGraphicDetail;
    private LinearLayout layShopsDetail;
    private LinearLayout layUseRuleState;
    private LinearLayout layRefundAnyTime;
    private LinearLayout layRefundPastTime;
    /**
     * Created in initView around phoneList, so it shows whatever phoneList holds when refreshData
     * is called.
     */
    private SingleSelectListDialog singleSelectDialog = null;
    /**
     * Filled on each successful load with the shop mobile, then the shop phone, then "取消" only if
     * at least one number was added, so its size is 0, 2 or 3.
     */
    private List<String> phoneList = new ArrayList<String>();
    /**
     * Stored as strings from the shop object; they stay null until a response is parsed, and the
     * shop click checks them before opening the map.
     */
    private String latitude;
    private String longitude;
    /**
     * Null until a successful response, and several click branches do nothing while it is null.
     */
    private Goods goodsDetail; //商品详情
    /**
     * Taken from the order's count field and passed on to the ticket-detail and payment screens.
     */
    private String orderBuyCount; //订单中商品购买数量

    /**
     * initView must run before showOrHideView and loadOrderDetail, because both use the views it
     * looks up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderNo = getIntent().getStringExtra("orderNo"); //从intent获取orderNo
        // finish() only schedules closing, so onCreate returns at once without an orderNo.
        if (TextUtils.isEmpty(orderNo)) {
            finish();
            return;
        }
        orderState = getIntent().getStringExtra("orderState"); //从intent获取orderState
        setContentView(R.layout.activity_order_detail);
        initView();
        showOrHideView(); //显示或者隐藏view

        // This action string must match the one MyBroadCast.onReceive compares against.
        IntentFilter intentFilter = new IntentFilter("intent_broadcast_verify_success");
        mBroadCast = new MyBroadCast();
        registerReceiver(mBroadCast, intentFilter); //注册广播

        loadOrderDetail(); //加载订单详情

    }

    /**
     * Only shows views and relabels the button; it never hides anything. For example, state "2"
     * shows the ticket section, makes the ticket list clickable and turns the button into a refund
     * button. Empty or unknown states leave the layout as inflated.
     */
    private void showOrHideView() {
        if (!TextUtils.isEmpty(orderState)) {
            if (orderState.equals("1")) { //待付款按钮visibility
                btnOrderPay.setVisibility(View.VISIBLE);
            } else if (orderState.equals("2")) { //未使用按钮visibility
                layTicket.setVisibility(View.VISIBLE);
                // The ticket list gets a click listener only in this state, so the ticket-detail
                // screen can only be opened for unused orders.
                layTickets.setOnClickListener(this);
                btnOrderPay.setText("申请退款");
                btnOrderPay.setVisibility(View.VISIBLE);
            } else if (orderState.equals("3")) { //已经使用，待评价按钮visibility
                layTicket.setVisibility(View.VISIBLE);
                btnOrderPay.setText("评价领红包");
                btnOrderPay.setVisibility(View.VISIBLE);
            } else if (orderState.equals("4")) { //已经评价按钮visibility
                layTicket.setVisibility(View.VISIBLE);
            } else if (orderState.equals("8") || orderState.equals("9") || orderState.equals("10")
                    || orderState.equals("11")) { //待确认/已退款按钮/待返款/已返款visibility
                layTicket.setVisibility(View.VISIBLE);
                layRefundDetail.setVisibility(View.VISIBLE);
            }
        }
    }

    // 加载布局
    private void initView() {
        findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
        tvNavBack = ((TextView) findViewById(R.id.tvNavBack));
        tvNavBack.setText("订单详情");
        tvNavBack.setOnClickListener(this);
        tvNavBack.setTextColor(getResources().getColor(R.color.titleFont4White));
        Drawable drawable = getResources().getDrawable(R.drawable.iv_back_black); //设置返回键drawable
        if (null != drawable) {
            // setCompoundDrawables draws using the drawable's own bounds, so the bounds must be
            // set first or the back icon would have no size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvNavBack.setCompoundDrawables(drawable, null, null, null);
        }
        findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE); // titlebar

        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // With the mode set to DISABLED, pulling does not trigger a refresh, so the listener below
        // only runs if the mode is changed later.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) { //下拉刷新监听
                // The label shows the current date and time in abbreviated form, marking when the
                // refresh started.
                String label = DateUtils.formatDateTime(OrderDetailActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PullToRefreshBase.Mode mode = mPullRefreshScrollView.getCurrentMode();
                // Only a pull from the top reloads the order; a pull from the bottom is accepted
                // but does nothing.
                if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
                    loadOrderDetail();
                } else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
                }
            }
        });
        ivGoodsPic = (ImageView) this.findViewById(R.id.ivGoodsPic); //商品图片图标
        tvGoodsName = (TextView) this.findViewById(R.id.tvGoodsName); //商圈名称或者品牌名称
        tvGoodsDesc = (TextView) this.findViewById(R.id.tvGoodsDesc); //商品描述
        tvGoodsPrice = (TextView) this.findViewById(R.id.tvGoodsPrice); //商品价格
        tvGoodsPricePre = (TextView) this.findViewById(R.id.tvGoodsPricePre); //商品市场价
        wvComboInfo = (WebView) this.findViewById(R.id.wvComboInfo); //套餐信息
        // Wide viewport together with overview mode lets the combo HTML be scaled to fit the
        // screen width.
        wvComboInfo.getSettings().setUseWideViewPort(true);
        wvComboInfo.getSettings().setLoadWithOverviewMode(true);
        layGoodsDetail = (RelativeLayout) this.findViewById(R.id.layGoodsDetail); //商品详情布局
        layGoodsDetail.setOnClickListener(this);
        layGraphicDetail = (LinearLayout) this.findViewById(R.id.layGraphicDetail); //图文详情布局
        layGraphicDetail.setOnClickListener(this);
        tvShopName = (TextView) this.findViewById(R.id.tvShopName); //商家名称
        tvShopAddress = (TextView) this.findViewById(R.id.tvShopAddress); //商家地址
        tvShopDistance = (TextView) this.findViewById(R.id.tvShopDistance); //商家距离
        layCallTel = (LinearLayout) this.findViewById(R.id.layCallTel); //联系商家电话
        layCallTel.setOnClickListener(this);
        layShopsDetail = (LinearLayout) this.findViewById(R.id.layShopsDetail); //商家详情页面
        layShopsDetail.setOnClickListener(this);
        layOrderDetail = (LinearLayout) this.findViewById(R.id.layOrderDetail); //订单详情
        layTickets = (LinearLayout) this.findViewById(R.id.layTickets); //优惠券
        btnOrderPay = (Button) this.findViewById(R.id.btnOrderPay); //付款/退款/评价按钮
        btnOrderPay.setOnClickListener(this);
        layTicket = (LinearLayout) this.findViewById(R.id.layTicket);
        layRefundDetail = (LinearLayout) this.findViewById(R.id.layRefundDetail); //退款详情布局
        layRefundDetail.setOnClickListener(this);
        layUseRuleState = (LinearLayout) this.findViewById(R.id.layUseRuleState); //使用规则
        layRefundAnyTime = (LinearLayout) this.findViewById(R.id.layRefundAnyTime); //随时退
        layRefundPastTime = (LinearLayout) this.findViewById(R.id.layRefundPastTime); //过期退
        layComboInfo = (LinearLayout) this.findViewById(R.id.layComboInfo);

        // The dialog shares the same list object as phoneList, so clearing and refilling that list
        // in loadOrderDetail is what changes the dialog's entries.
        singleSelectDialog = new SingleSelectListDialog(this, R.style.progress_dialog, //选择电话dialog
                phoneList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 最后一项为"取消"
                if (position != phoneList.size() - 1) {
                    String telPhone = phoneList.get(position);
                    if (!TextUtils.isEmpty(telPhone)) {
                        // ACTION_DIAL only opens the dialer with the number filled in, so the user
                        // still has to place the call.
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telPhone));
                        startActivity(dialIntent);
                    }
                }

            }
        });
    }

    // 加载订单详情
    private void loadOrderDetail() {
        // The request carries the user token, the order number and the current location, which the
        // server presumably uses to compute the shop distance shown below.
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("token", LocSession.userToken);
        paraMap.put("order_no", orderNo);
        // Appending "" turns the session coordinates into strings, because the parameter map only
        // holds strings.
        paraMap.put("longitude", LocSession.Longitude + "");
        paraMap.put("latitude", LocSession.Latitude + "");

        HttpRequest httpRequest = new HttpRequest("https://api.orders.example/user/v1_1/service.asmx/order_detail", paraMap);
        // 启用cache缓存机制
        httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {

            @Override
            protected void onPreGet() {
            }

            @SuppressLint("UseSparseArrays")
            @Override
            protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
                // A null response, a JSON parse error and a false success flag each show an alert
                // instead of filling the views.
                if (httpResponse != null) {
                    String content = httpResponse.getResponseBody();
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.getBoolean("success")) {
                            JSONObject resultObj = jsonObject.getJSONObject("result");
                            JSONObject goodsObj = resultObj.getJSONObject("goods");
                            // The Goods object is built from the goods JSON. Its name is
                            // overwritten with the shop name further down, and the graphic-detail
                            // click sends that name on.
                            goodsDetail = Goods.getInfo(goodsObj);
                            tvGoodsPrice.setText("￥" + goodsDetail.getSell_price());
                            tvGoodsPricePre.setText("门市价:￥" + goodsDetail.getMarket_price());
                            tvGoodsDesc.setText(goodsObj.getString("title"));
                            String comboStr = goodsObj.getString("combo"); //套餐信息
                            if (!TextUtils.isEmpty(comboStr)) {
                                // The combo HTML is wrapped by formatHtmlStr with a 15px font size
                                // and loaded with empty base and history URLs.
                                wvComboInfo.loadDataWithBaseURL("", formatHtmlStr(comboStr, "15"), "text/html",
                                        "UTF-8", "");
                            }
                            // These tags hold the goods id and the detail URL, which onClick reads
                            // back for the goods-detail and graphic-detail screens.
                            layGoodsDetail.setTag(goodsObj.getString("id"));
                            layGraphicDetail.setTag(goodsObj.getString("detail_url"));
                            ImageLoaderUtil.getInstance().displayImage(goodsObj.getString("img_url"), ivGoodsPic,
                                    false);
                            // The flags arrive as strings, so "true" in any letter case counts.
                            // Either flag also makes the shared rules section visible.
                            if (goodsObj.getString("anytime_refund").equalsIgnoreCase("true")) { //是否支持随时退款
                                layUseRuleState.setVisibility(View.VISIBLE);
                                layRefundAnyTime.setVisibility(View.VISIBLE);
                            }

                            if (goodsObj.getString("expire_refund").equalsIgnoreCase("true")) { //是否支持过期退款
                                layUseRuleState.setVisibility(View.VISIBLE);
                                layRefundPastTime.setVisibility(View.VISIBLE);
                            }

                            JSONObject shopObj = resultObj.getJSONObject("shop");
                            tvShopName.setText(shopObj.getString("name"));
                            goodsDetail.setName(shopObj.getString("name"));
                            tvGoodsName.setText(shopObj.getString("name"));
                            tvShopAddress.setText(shopObj.getString("address"));
                            tvShopDistance.setText(shopObj.getString("distance"));
                            // Clearing first means a reload does not repeat numbers; empty mobile
                            // or phone values are skipped.
                            phoneList.clear();
                            if (!TextUtils.isEmpty(shopObj.getString("mobile"))) {
                                phoneList.add(shopObj.getString("mobile"));
                            }
                            if (!TextUtils.isEmpty(shopObj.getString("phone"))) {
                                phoneList.add(shopObj.getString("phone"));
                            }
                            // The cancel entry is added only when there is a real number, so an
                            // empty list stays empty and the call click then shows no dialog.
                            if (phoneList.size() > 0) {
                                phoneList.add("取消");
                            }
                            singleSelectDialog.refreshData(phoneList);
                            layCallTel.setTag(shopObj.getString("mobile"));
                            layShopsDetail.setTag(shopObj.getString("id"));
                            latitude = shopObj.getString("latitude");
                            longitude = shopObj.getString("longitude");

                            JSONObject orderObj = resultObj.getJSONObject("order"); //解析订单信息
                            // Stored for the click handlers, and also shown as a row below.
                            orderBuyCount = orderObj.getString("count"); //抢购数量
                            addOrderDetail("订单号:", orderObj.getString("order_no"));
                            addOrderDetail("下单时间:", orderObj.getString("datetime"));
                            addOrderDetail("购买手机号：", orderObj.getString("mobile"));
                            addOrderDetail("购买数量:", orderObj.getString("count"));
                            // NumberFormat uses the default locale with at most three fraction
                            // digits, so 12.0 shows as "12" and 1234.5 as "1,234.5" in an English
                            // locale.
                            double amount = orderObj.getDouble("amount");
                            NumberFormat nf = NumberFormat.getInstance();
                            String amountStr = nf.format(amount);
                            addOrderDetail("总价:", "￥" + amountStr);
                            // This fallback runs only when no state came with the intent, so an
                            // intent-supplied state always wins over the server status.
                            if (TextUtils.isEmpty(orderState)) { //未传入orderState时使用订单中的status
                                orderState = orderObj.getString("status");
                                showOrHideView();
                            }
                            // Each ticket inflates one row and appends it to layTickets, in array
                            // order.
                            JSONArray ticketArray = orderObj.getJSONArray("tickets");
                            for (int i = 0; i < ticketArray.length(); i++) { //密码列表
                                JSONObject ticketItem = ticketArray.getJSONObject(i);
                                View view = getLayoutInflater().inflate(R.layout.tickets_with_state_item, null);
                                TextView tvTicketOrder = (TextView) view.findViewById(R.id.tvTicketOrder);
                                // The position is zero-padded to two digits, so i = 0 gives "01"
                                // and i = 9 gives "10".
                                String order = (i + 1) + "";
                                if ((i + 1) < 10) {
                                    order = "0" + order;
                                }
                                tvTicketOrder.setText("密码:");
                                TextView tvTicketNo = (TextView) view.findViewById(R.id.tvTicketNo);
                                tvTicketNo.setText(StringUtils.insertSpace(ticketItem.getString("ticket")));
                                TextView tvTicketState = (TextView) view.findViewById(R.id.tvTicketState);
                                String isUsedStr = "未使用";
                                // Status 1, 2 and 3 map to unused, used and refunded; any other
                                // value keeps the "未使用" default.
                                int ticketStatus = ticketItem.getInt("status");
                                if (ticketStatus == 1) {
                                    isUsedStr = "未使用";
                                } else if (ticketStatus == 2) {
                                    isUsedStr = "已使用";
                                } else if (ticketStatus == 3) {
                                    isUsedStr = "已退款";
                                }

                                tvTicketState.setText(isUsedStr);

                                layTickets.addView(view);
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
                // This runs on every path, including failures, so a refresh indicator is always
                // stopped.
                mPullRefreshScrollView.onRefreshComplete();
            }
        });
    }

    // 格式化H5网页,可以设置字体大小
    private String formatHtmlStr(String htmlStr, String pxValue) {
        String htmlStr2 = "<html><head><meta charset='utf-8' /><meta name=\"viewport\" "
                + "content=\"width=device-width,user-scalable=no\"/>";
        htmlStr2 += "<title></title>";
        htmlStr2 += "<style type=\"text/css\">";
        htmlStr2 += "*{font-family:\"宋体\";font-size:" + pxValue + "px !important;color:#999999;padding:0px;margin:0px;}";
        htmlStr2 += "img{max-width: 300px; max-height:200px; padding: 0px;vertical-align: middle;border: none;}";
        htmlStr2 += "ol,ul{padding-left:2px;margin-left:2px;list-style-position: inside;}";
        htmlStr2 = htmlStr2 + "</style>";
        htmlStr2 = htmlStr2 + "</head><body>";
        htmlStr2 += htmlStr;
        htmlStr2 += "</body></html>";
        return htmlStr2;
    }

    /**
     * Inflates one label and value row and appends it to layOrderDetail, so rows appear in the
     * order the calls are made.
     */
    private void addOrderDetail(String title, String content) {
        View view = getLayoutInflater().inflate(R.layout.order_detail_item, null);
        TextView tvTicketOrder = (TextView) view.findViewById(R.id.tvTicketOrder);
        tvTicketOrder.setText(title);
        TextView tvTicketNo = (TextView) view.findViewById(R.id.tvTicketNo);
        tvTicketNo.setText(content);
        layOrderDetail.addView(view);
    }

    /**
     * Most branches rely on state set by loadOrderDetail, such as view tags, goodsDetail and the
     * shop coordinates, and do nothing or alert while that state is missing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvNavBack:
                onBackPressed(); //后退
                break;
            case R.id.layShopsDetail: //商家详情
                // Both coordinates must be present; before the response arrives they are null and
                // the alert is shown instead.
                if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
                    Intent intentMap = new Intent(OrderDetailActivity.this, MapActivity.class);
                    intentMap.putExtra("lng", longitude);
                    intentMap.putExtra("lat", latitude);
                    startActivity(intentMap);
                } else {
                    AppConfig.alert("没有可用的位置信息");
                }
                break;
            case R.id.layCallTel:
                if (phoneList.size() > 0) {
                    // A repeated click toggles the dialog: it closes if open and opens if closed.
                    if (singleSelectDialog.isShowing()) {
                        singleSelectDialog.dismiss();
                    } else {
                        singleSelectDialog.show();
                    }
                }

                break;
            case R.id.layGoodsDetail: //商品详情
                // The tag is null until the response sets it, and TextUtils.isEmpty treats null as
                // empty, so nothing opens early.
                String goodsIdStr = (String) layGoodsDetail.getTag();
                if (!TextUtils.isEmpty(goodsIdStr)) {
                    Intent intentGoods = new Intent(OrderDetailActivity.this, GoodsDetailActivity.class);
                    // Together with CLEAR_TOP, an existing goods-detail page in the task is
                    // brought forward with the screens above it cleared, instead of a new copy
                    // being stacked.
                    intentGoods.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentGoods.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentGoods.putExtra("goodsID", goodsIdStr);
                    startActivity(intentGoods);
                }
                break;
            case R.id.layTickets: //查看优惠券
                if (null != goodsDetail) {
                    Map<String, String> orderInfo = new HashMap<String, String>(); //当前订单信息
                    // The expiry time is sent as an empty string, not read from the response.
                    orderInfo.put("validate_time", ""); //到期时间
                    orderInfo.put("goods_title", goodsDetail.getTitle()); //商品标题
                    orderInfo.put("count", orderBuyCount); //购买数量
                    orderInfo.put("order_no", orderNo); //订单号
                    Intent intentTicketDetail = new Intent(OrderDetailActivity.this, MyTicketDetailActivity.class);
                    // HashMap implements Serializable; the cast picks the Serializable overload of
                    // putExtra.
                    intentTicketDetail.putExtra("orderInfo", (Serializable) orderInfo);
                    startActivity(intentTicketDetail);
                }
                break;
            case R.id.btnOrderPay: //待付款按钮,申请退款,评价领红包
                if (null != goodsDetail) {
                    // Only states 1, 2 and 3 act, matching the states in which showOrHideView
                    // shows the button.
                    if (orderState.equals("1")) { //待付款,跳转订单支付页面
                        Intent intentOrderConfirm = new Intent(OrderDetailActivity.this, OrderConfirmActivity.class);
                        intentOrderConfirm.putExtra("goodsName", goodsDetail.getTitle());
                        intentOrderConfirm.putExtra("sellPrice", goodsDetail.getSell_price());
                        intentOrderConfirm.putExtra("orderCount", orderBuyCount);
                        intentOrderConfirm.putExtra("orderNo", orderNo);
                        startActivity(intentOrderConfirm); //去订单支付页面
                    } else if (orderState.equals("2")) { // 未消费,申请退款
                        Intent intentRefund = new Intent(OrderDetailActivity.this, RefundActivity.class);
                        intentRefund.putExtra("orderNo", orderNo);
                        startActivity(intentRefund);
                    } else if (orderState.equals("3")) { //已经使用，待评价,评价领取红包
                        Intent intentComment = new Intent(OrderDetailActivity.this, OrderEvaluateActivity.class);
                        intentComment.putExtra("orderNo", orderNo);
                        startActivity(intentComment);
                    }
                }
                break;
            case R.id.layRefundDetail: //退款详情页面
                // This needs only orderNo, which is always set by this point, so it works even
                // before the response arrives.
                Intent intentRefundDetail = new Intent(OrderDetailActivity.this, RefundDetailActivity.class);
                intentRefundDetail.putExtra("orderNo", orderNo);
                startActivity(intentRefundDetail);
                break;
            case R.id.layGraphicDetail: //图文详情页面
                if (null != goodsDetail) {
                    // The tag holds the detail URL set from the goods JSON; an empty URL opens
                    // nothing.
                    String value = (String) layGraphicDetail.getTag();
                    if (!TextUtils.isEmpty(value)) {
                        Intent webIntent = new Intent(this, WebActivity.class);
                        webIntent.putExtra("domainUrl", value);
                        webIntent.putExtra("action", "goods_detail");
                        webIntent.putExtra("goodsID", goodsDetail.getId());
                        webIntent.putExtra("goodsName", goodsDetail.getName());
                        webIntent.putExtra("sellPrice", goodsDetail.getSell_price());
                        webIntent.putExtra("marketPrice", goodsDetail.getMarket_price());
                        webIntent.putExtra("isFaved", goodsDetail.getFaved()); // 是否被收藏
                        webIntent.putExtra("goodsTitle", goodsDetail.getTitle());
                        webIntent.putExtra("goodsImgUrl", goodsDetail.getImg_url());
                        webIntent.putExtra("goodsLimited", goodsDetail.getLimited());
                        startActivity(webIntent);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stays null if onCreate finishes early, which is why onDestroy checks it before
     * unregistering.
     */
    private MyBroadCast mBroadCast;

    class MyBroadCast extends BroadcastReceiver { //广播

        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            if (mIntent != null) {
                // The action is compared to the one registered in onCreate; a match closes this
                // page.
                if (mIntent.getAction().equals("intent_broadcast_verify_success")) { //收到验证成功广播后关闭页面
                    finish();
                }
            }
        }
    }

    /**
     * The receiver is unregistered before the superclass teardown, so it cannot fire on a
     * destroyed activity.
     */
    protected void onDestroy() {
        if (mBroadCast != null) {
            unregisterReceiver(mBroadCast);
        }
        super.onDestroy();
    }
}
