/*
 * Shows the signed-in user's account summary on a "my account" screen, which is reused across view
 * recreations. Each time the fragment resumes, it checks the session token. Without a token it
 * clears every field. With a token it posts the token to the user-centre endpoint and fills names,
 * balances, counts and order badges from the reply. When the server rejects the token, it wipes
 * the stored session, unregisters push and redraws itself in the logged-out state. Taps go to the
 * login screen until a successful load has stored the user in LocSession; after that, each tile
 * opens its own detail activity.
 */
package com.zentafen.carsmile.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.AllOrderActivity;
import com.zentafen.carsmile.activity.BalanceLogActivity;
import com.zentafen.carsmile.activity.FavoriteActivity;
import com.zentafen.carsmile.activity.InviteCodeActivity;
import com.zentafen.carsmile.activity.LoginActivity;
import com.zentafen.carsmile.activity.MessageTypeActivity;
import com.zentafen.carsmile.activity.MineDetailActivity;
import com.zentafen.carsmile.activity.ModifyNickActivity;
import com.zentafen.carsmile.activity.MyAccountActivity;
import com.zentafen.carsmile.activity.MyCommentListActivity;
import com.zentafen.carsmile.activity.MyTicketListActivity;
import com.zentafen.carsmile.activity.OrderListActivity;
import com.zentafen.carsmile.activity.RedPacketLogActivity;
import com.zentafen.carsmile.common.BaseFragment;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.entity.User;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.tencent.android.tpush.XGPushManager;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.util.PreferencesUtils;
import com.yobn.baselib.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also the single click listener for every tappable tile it wires up. In onClick
 * it tells the tiles apart by view id.
 */
public class DActivity extends BaseFragment implements View.OnClickListener {
    private Context mContext;
    private View layout;
    private TextView tvNavBack, tvUserName, tvBalance, tvMsgCount;
    private RelativeLayout layRight, laySet, layUserMore;
    private FrameLayout layMsgCount, layNoPayPoint, layPayedPoint,
            layUsedPoint, layRefundPoint;
    private ImageView ivUserPic, ivUserGrade;

    private LinearLayout laySmileFund, layAllOrder, layMoments, layComment,
            layFavor, layWallet, layRedPacket, layNoPay, layPayed, layUsed, layRefund,
            layInviteCode, layCarOwner, layCarType, layCarPrice;
    private TextView tvSmileFund, tvComment, tvRedPacket, tvFavor, tvIntegral,
            tvNoPayCount, tvPayedCount, tvUsedCount, tvRefundCount, tvInviteCode,
            tvCarOwner, tvCarType, tvCarPrice;
    
    /**
     * One HttpCache per fragment instance. The onPostGet callback decides whether the answer came
     * from the cache, but both cases are handled the same way.
     */
    private HttpCache httpCache = new HttpCache(AppConfig.context);
    /**
     * Favourite shop and goods counts from the last successful load. They stay 0 until then, and
     * onClick forwards them to the favourites screen.
     */
    private int favShopCount, favGoodsCount;

    /**
     * Refreshes on every resume, not only on first show. Returning from login, logout or an edit
     * screen therefore picks up the new session state and reloads the figures.
     */
    @Override
    public void onResume() {
        super.onResume();
        showOrHideView();
    }
    

    /**
     * Inflates and binds the views only once and keeps them in layout. Later calls return the same
     * tree, so field references and the click listeners set here stay valid for the fragment's
     * lifetime.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The null check is what makes the tree reusable. All findViewById lookups and listener
        // registrations run on the first call only.
        if (layout == null) {
            layout = inflater.inflate(R.layout.activity_d, container, false);
            mContext = layout.getContext();

            tvNavBack = (TextView) layout.findViewById(R.id.tvNavBack);
            // Sets the screen title text shown in the navigation bar.
            tvNavBack.setText("我的");

            layRight = (RelativeLayout) layout.findViewById(R.id.layRight);
            layRight.setOnClickListener(this);
            laySet = (RelativeLayout) layout.findViewById(R.id.laySet);
            laySet.setOnClickListener(this);

            // Container for the unread-message badge. It is shown or hidden as a whole, while
            // tvMsgCount holds the number.
            layMsgCount = (FrameLayout) layout.findViewById(R.id.layMsgCount);
            tvMsgCount = (TextView) layout.findViewById(R.id.tvMsgCount);

            layUserMore = (RelativeLayout) layout.findViewById(R.id.layUserMore);
            layUserMore.setOnClickListener(this);

            layPayed = (LinearLayout) layout.findViewById(R.id.layPayed);
            layPayed.setOnClickListener(this);
            layNoPay = (LinearLayout) layout.findViewById(R.id.layNoPay);
            layNoPay.setOnClickListener(this);
            layUsed = (LinearLayout) layout.findViewById(R.id.layUsed);
            layUsed.setOnClickListener(this);
            layRefund = (LinearLayout) layout.findViewById(R.id.layRefund);
            layRefund.setOnClickListener(this);
            

            // The four order-state badges, paired with their count TextViews below. Visibility is
            // driven per state in onPostGet.
            layNoPayPoint = (FrameLayout) layout.findViewById(R.id.layNoPayPoint);
            layPayedPoint = (FrameLayout) layout.findViewById(R.id.layPayedPoint);
            layUsedPoint = (FrameLayout) layout.findViewById(R.id.layUsedPoint);
            layRefundPoint = (FrameLayout) layout.findViewById(R.id.layRefundPoint);
            tvNoPayCount = (TextView) layout.findViewById(R.id.tvNoPayCount);
            tvPayedCount = (TextView) layout.findViewById(R.id.tvPayedCount);
            tvUsedCount = (TextView) layout.findViewById(R.id.tvUsedCount);
            tvRefundCount = (TextView) layout.findViewById(R.id.tvRefundCount);

            layFavor = (LinearLayout) layout.findViewById(R.id.layFavor);
            layFavor.setOnClickListener(this);
            tvFavor = (TextView) layout.findViewById(R.id.tvFavor);

            layMoments = (LinearLayout) layout.findViewById(R.id.layMoments);
            layMoments.setOnClickListener(this);

            // Header fields for the user. They are reset when logged out and filled after a
            // successful load.
            tvUserName = (TextView) layout.findViewById(R.id.tvUserName);
            tvBalance = (TextView) layout.findViewById(R.id.tvBalance);
            tvIntegral = (TextView) layout.findViewById(R.id.tvIntegral);
            ivUserPic= (ImageView) layout.findViewById(R.id.ivUserPic);
            ivUserGrade = (ImageView) layout.findViewById(R.id.ivUserGrade);
            
            layComment = (LinearLayout) layout.findViewById(R.id.layComment);
            layComment.setOnClickListener(this);
            tvComment = (TextView) layout.findViewById(R.id.tvComment);

            layAllOrder = (LinearLayout) layout.findViewById(R.id.layAllOrder);
            layAllOrder.setOnClickListener(this);

            layWallet = (LinearLayout) layout.findViewById(R.id.layWallet);
            layWallet.setOnClickListener(this);

            layRedPacket = (LinearLayout) layout.findViewById(R.id.layRedPacket);
            layRedPacket.setOnClickListener(this);
            tvRedPacket = (TextView) layout.findViewById(R.id.tvRedPacket);

            laySmileFund = (LinearLayout) layout.findViewById(R.id.laySmileFund);
            laySmileFund.setOnClickListener(this);
            tvSmileFund = (TextView) layout.findViewById(R.id.tvSmileFund);

            layInviteCode = (LinearLayout) layout.findViewById(R.id.layInviteCode);
            tvInviteCode = (TextView) layout.findViewById(R.id.tvInviteCode);
            layInviteCode.setOnClickListener(this);
            
            layCarOwner = (LinearLayout) layout.findViewById(R.id.layCarOwner);
            layCarOwner.setOnClickListener(this);
            layCarType = (LinearLayout) layout.findViewById(R.id.layCarType);
            layCarType.setOnClickListener(this);
            layCarPrice = (LinearLayout) layout.findViewById(R.id.layCarPrice);
            layCarPrice.setOnClickListener(this);
            
            tvCarOwner = (TextView) layout.findViewById(R.id.tvCarOwner);
            tvCarType = (TextView) layout.findViewById(R.id.tvCarType);
            tvCarPrice = (TextView) layout.findViewById(R.id.tvCarPrice);
        }
        // A cached view may still be attached to the container from a previous creation. A View
        // can have only one parent, so it is detached here before being returned for the framework
        // to add again.
        ViewGroup parent = (ViewGroup) layout.getParent();
        if (parent != null) {
            parent.removeView(layout);
        }

        return layout;
    }

    /**
     * Chooses between the two display states using only LocSession.userToken. TextUtils.isEmpty
     * treats both null and "" as logged out.
     */
    private void showOrHideView() {
        if (TextUtils.isEmpty(LocSession.userToken)) {
            // Logged-out state: placeholder name, blank money and car texts, counters and every
            // badge hidden, default avatar, and no grade icon. This is also where the rejection
            // branch of loadData ends up.
            tvUserName.setText("你还没有登录~");
            tvBalance.setText("");
            tvIntegral.setVisibility(View.GONE);
            tvComment.setVisibility(View.GONE);
            tvFavor.setVisibility(View.GONE);
            tvRedPacket.setText("");
            tvSmileFund.setText("");
            layMsgCount.setVisibility(View.GONE);
            layNoPayPoint.setVisibility(View.GONE);
            layPayedPoint.setVisibility(View.GONE);
            layUsedPoint.setVisibility(View.GONE);
            layRefundPoint.setVisibility(View.GONE);
            ivUserPic.setImageResource(R.drawable.img_user_pic_default);
            ivUserGrade.setVisibility(View.GONE);
            tvCarOwner.setText("");
            tvCarType.setText("");
            tvCarPrice.setText("");
            tvInviteCode.setText("");
        } else {
            loadData();
        }
    }

    /**
     * Sends one POST with the token as the only parameter. The results are written into the views
     * and into LocSession from the callback.
     */
    private void loadData() {
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("token", LocSession.userToken);
        HttpRequest httpRequest = new HttpRequest("https://api.app-server.example/user/v1_1/service.asmx/user_center", paraMap);
        
        httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
            @Override
            protected void onPreGet() {
                // Shows a loading text in the balance and integral fields while the request is in
                // flight. Both are overwritten by onPostGet on success.
                tvIntegral.setText("正在加载...");
                tvBalance.setText("正在加载...");
            }

            @SuppressLint("UseSparseArrays") @Override
            protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
                if (httpResponse != null) {
                    String content = httpResponse.getResponseBody();
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // Only a reply whose "success" is true carries a "result" object. That
                        // object is turned into a User and becomes the session's user.
                        if (jsonObject.getBoolean("success")) {
                            User userInfo = User.getInfo(jsonObject.getJSONObject("result"));
                            // Storing the user here is what unlocks onClick, which checks userInfo
                            // rather than the token.
                            LocSession.userInfo = userInfo;
                            tvUserName.setText(userInfo.getNick_name());
                            tvBalance.setText("￥" + StringUtils.subZeroAndDot(userInfo.getAmount()));
                            tvIntegral.setText(StringUtils.subZeroAndDot(userInfo.getTicket_count()));
                            tvComment.setText(StringUtils.subZeroAndDot(userInfo.getComment_count()));
                            // The favourites tile shows the sum of both counts. For example, a
                            // shop count of 3 and a goods count of 4 display as 7, and the two
                            // parts are kept for the favourites screen.
                            favShopCount = Integer.valueOf(StringUtils.subZeroAndDot(userInfo.getFav_shop_count()));
                            favGoodsCount = Integer.valueOf(StringUtils.subZeroAndDot(userInfo.getFav_goods_count()));
                            tvFavor.setText((favShopCount + favGoodsCount) + "");
                            tvIntegral.setVisibility(View.VISIBLE);
                            tvComment.setVisibility(View.VISIBLE);
                            tvFavor.setVisibility(View.VISIBLE);
                            tvRedPacket.setText(StringUtils.subZeroAndDot(userInfo.getHb_count()) + " 个");
                            tvSmileFund.setText("￥" + StringUtils.subZeroAndDot(userInfo.getSmile_fund()));
                            tvCarOwner.setText(userInfo.getCar_owner());
                            tvCarType.setText(userInfo.getCar_brand());
                            // A unit suffix is appended only when a price exists. For example,
                            // "12" becomes "12万", while an empty price stays empty instead of
                            // showing the suffix alone.
                            String carPrice = userInfo.getCar_price();
                            if (!TextUtils.isEmpty(carPrice)) {
                                carPrice += "万";
                            }
                            tvCarPrice.setText(carPrice);
                            tvInviteCode.setText(userInfo.getInvite_code());


                            // An empty unread count counts as 0 and hides the badge. Above 99 the
                            // badge shows "99+" at 7sp; otherwise it shows the number at 10sp. For
                            // example, 150 shows "99+", and 5 shows "5".
                            int unReadMsgCount = Integer.valueOf(StringUtils.emptyStrToZero(userInfo.getUnread_msg_count()));
                            if (unReadMsgCount > 0) {
                                if (unReadMsgCount > 99) {
                                    tvMsgCount.setText("99+");
                                    tvMsgCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
                                } else {
                                    tvMsgCount.setText(unReadMsgCount + "");
                                    tvMsgCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                                }
                                layMsgCount.setVisibility(View.VISIBLE);
                            } else {
                                layMsgCount.setVisibility(View.GONE);
                            }
                            // The count is stored before the broadcast is sent, so receivers of
                            // this intent that read LocSession.unMsgCount see the new value.
                            LocSession.unMsgCount = unReadMsgCount;
                            mContext.sendBroadcast(new Intent("intent_broadcast_unmsg_read"));

                            // Each order badge is hidden when its count is empty or "0". Otherwise
                            // it is shown, and setViewShowCount caps the text. The same rule
                            // repeats for the wait-to-use, wait-to-comment and wait-to-refund
                            // counts below.
                            if (StringUtils.emptyStrToZero(userInfo.getWait_pay_count()).equals("0")) {
                                layNoPayPoint.setVisibility(View.GONE);
                            } else {
                                layNoPayPoint.setVisibility(View.VISIBLE);
                                setViewShowCount(tvNoPayCount, userInfo.getWait_pay_count());
                            }

                            if (StringUtils.emptyStrToZero(userInfo.getWait_use_count()).equals("0")) {
                                layPayedPoint.setVisibility(View.GONE);
                            } else {
                                layPayedPoint.setVisibility(View.VISIBLE);
                                setViewShowCount(tvPayedCount, userInfo.getWait_use_count());
                            }

                            if (StringUtils.emptyStrToZero(userInfo.getWait_comment_count()).equals("0")) {
                                layUsedPoint.setVisibility(View.GONE);
                            } else {
                                layUsedPoint.setVisibility(View.VISIBLE);
                                setViewShowCount(tvUsedCount, userInfo.getWait_comment_count());
                            }

                            if (StringUtils.emptyStrToZero(userInfo.getWait_refund_count()).equals("0")) {
                                layRefundPoint.setVisibility(View.GONE);
                            } else {
                                layRefundPoint.setVisibility(View.VISIBLE);
                                setViewShowCount(tvRefundCount, userInfo.getWait_refund_count());
                            }
                            
                            // The grade icon is made visible first, and then exactly one of the
                            // checks below matches grades "1" to "10". Any other grade leaves
                            // whatever image the view already had.
                            ivUserGrade.setVisibility(View.VISIBLE);
                            if (userInfo.getGrade().equals("1")) {
                                ivUserGrade.setImageResource(R.drawable.img_user_grade1);
                            }
                            if (userInfo.getGrade().equals("2")) {
                                ivUserGrade.setImageResource(R.drawable.img_user_grade2);
                            }
                            if (userInfo.getGrade().equals("3")) {
                                ivUserGrade.setImageResource(R.drawable.img_user_grade3);
                            }
                            if (userInfo.getGrade().equals("4")) {
                                ivUserGrade.setImageResource(R.drawable.img_user_grade4);
                            }
                            if (userInfo.getGrade().equals("5")) {
                                ivUserGrade.setImageResource(R.drawable.img_user_grade5);
                            }
                            if (userInfo.getGrade().equals("6")) {
                                ivUserGrade.setImageResource(R.drawable.img_user_grade6);
                            }
                            if (userInfo.getGrade().equals("7")) {
                                ivUserGrade.setImageResource(R.drawable.img_user_grade7);
                            }
                            if (userInfo.getGrade().equals("8")) {
                                ivUserGrade.setImageResource(R.drawable.img_user_grade8);
                            }
                            if (userInfo.getGrade().equals("9")) {
                                ivUserGrade.setImageResource(R.drawable.img_user_grade9);
                            }
                            if (userInfo.getGrade().equals("10")) {
                                ivUserGrade.setImageResource(R.drawable.img_user_grade10);
                            }
                            
                            // Loads a remote avatar when a URL is present, and otherwise resets to
                            // the bundled default. This way a previous user's picture is not kept.
                            if (!TextUtils.isEmpty(userInfo.getImg_url())) {
                                ImageLoaderUtil.getInstance().displayImage(userInfo.getImg_url(), ivUserPic, true);
                            } else {
                                ivUserPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_user_pic_default));
                            }

                        } else {
                            // Request rejected: drop the stored session and push registration, then show the logged-out view
                            AppConfig.alert(jsonObject.getString("msg"));
                            // Clears both the in-memory token and its saved preference, so the
                            // next app start does not reuse the rejected credentials.
                            LocSession.userToken = "";
                            LocSession.userInfo = null;
                            PreferencesUtils.putString(mContext, mContext.getString(R.string.uCredentials), LocSession.userToken);
                            // Unregisters push and blanks the saved push token in memory and in
                            // preferences, in the same order as the session wipe above.
                            XGPushManager.unregisterPush(AppConfig.context);
                            AppConfig.xgToken = "";
                            PreferencesUtils.putString(mContext, mContext.getString(R.string.xgToken), AppConfig.xgToken);

                            // Resets the shared unread count and notifies listeners so any other
                            // badge clears too.
                            LocSession.unMsgCount = 0;
                            mContext.sendBroadcast(new Intent("intent_broadcast_unmsg_read"));
                            // The token is now empty, so this call takes the logged-out branch and
                            // resets the screen. It does not start another request.
                            showOrHideView();
                        }
                    } catch (JSONException e) {
                        // A malformed body only raises the load-failure alert. Whatever the views
                        // last showed stays on screen.
                        AppConfig.alert(R.string.app_loading_fail);
                    }
                } else {
                    AppConfig.alert(R.string.app_loading_fail);
                }
            }
        });        
    }

    /**
     * Writes an order count into its badge. Values above 99 show "99+" in 7sp; otherwise the raw
     * count string is shown in 10sp. For example, "120" shows "99+", and "7" shows "7". Callers
     * reach this only for counts that are not empty and not "0".
     */
    private void setViewShowCount(TextView tvView, String count) {
        if (Integer.valueOf(StringUtils.emptyStrToZero(count)) > 99) {
            tvView.setText("99+");
            tvView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
        } else {
            // Shows the original string rather than the zero-normalised one. This is reached only
            // after the caller has ruled out empty and "0".
            tvView.setText(count);
            tvView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }
    }

    /**
     * Routes every tile tap by view id. Each branch starts a new activity, and the detail screens
     * get their extras from fields loaded earlier.
     */
    @Override
    public void onClick(View v) {

        // The gate is userInfo, which is set only after a successful load. A tap made while the
        // first request is still running opens login even if a token exists.
        if (LocSession.userInfo == null) {
            Intent intentLogin = new Intent(mContext, LoginActivity.class);
            // Tags the login launch with "from" = "mine" so the login activity can tell where it
            // was opened from.
            intentLogin.putExtra("from", "mine");
            startActivity(intentLogin);
        } else {
            switch (v.getId()) {
                case R.id.layRight:
                    Intent intentMessage = new Intent(mContext, MessageTypeActivity.class);
                    startActivity(intentMessage);
                    break;
                case R.id.laySet:
                    Intent intentAccount = new Intent(mContext, MyAccountActivity.class);
                    startActivity(intentAccount);
                    break;
                case R.id.layUserMore:
                    Intent intentMineDetail = new Intent(mContext, MineDetailActivity.class);
                    startActivity(intentMineDetail);
                    break;
                case R.id.layMoments:
                    Intent intentTicet = new Intent(mContext, MyTicketListActivity.class);
                    startActivity(intentTicet);
                    break;
                case R.id.layComment:
                    Intent intentMyCommnetList = new Intent(mContext, MyCommentListActivity.class);
                    startActivity(intentMyCommnetList);
                    break;
                case R.id.layFavor:
                    Intent intentFavor = new Intent(mContext, FavoriteActivity.class);
                    // Forwards the two counts from the last load. These are still 0 if the
                    // fragment has not completed a successful load.
                    intentFavor.putExtra("favGoodsCount", favGoodsCount);
                    intentFavor.putExtra("favShopCount", favShopCount);
                    startActivity(intentFavor);
                    break;
                case R.id.layAllOrder:
                    Intent intentAllOrder = new Intent(mContext, AllOrderActivity.class);
                    startActivity(intentAllOrder);
                    break;
                case R.id.layNoPay:
                case R.id.layPayed:
                case R.id.layUsed:
                case R.id.layRefund:
                    Intent intentOrderList = new Intent(mContext, OrderListActivity.class);
                    // The four order tiles share one list screen and differ only in the state
                    // code. No-pay sends "1", payed "2", used "3" and refund "8", with "1" as the
                    // starting value.
                    String orderState = "1";
                    if (v.getId() == R.id.layNoPay) {
                        orderState = "1";
                    } else if (v.getId() == R.id.layPayed) {
                        orderState = "2";
                    } else if (v.getId() == R.id.layUsed) {
                        orderState = "3";
                    } else if (v.getId() == R.id.layRefund) {
                        orderState = "8";
                    }
                    intentOrderList.putExtra("orderState", orderState);
                    startActivity(intentOrderList);
                    break;
                case R.id.layWallet:
                    Intent intentBalanceLog = new Intent(mContext, BalanceLogActivity.class);
                    // The wallet and smile-fund tiles open the same log activity. They are told
                    // apart only by the action constant passed here.
                    intentBalanceLog.putExtra("action", BalanceLogActivity.ACTION_BALANCE);
                    startActivity(intentBalanceLog);
                    break;
                case R.id.layRedPacket:
                    Intent intentRedPacketLog = new Intent(mContext, RedPacketLogActivity.class);
                    startActivity(intentRedPacketLog);
                    break;
                case R.id.laySmileFund:
                    Intent intentSmileLog = new Intent(mContext, BalanceLogActivity.class);
                    intentSmileLog.putExtra("action", BalanceLogActivity.ACTION_SMILE);
                    startActivity(intentSmileLog);
                    break;
                case R.id.layCarOwner:
                case R.id.layCarType:
                case R.id.layCarPrice:
                    // The three car tiles share one edit screen. The action extra names which
                    // field it edits: car_owner, car_brand or car_price.
                    Intent intentModifyName = new Intent(mContext, ModifyNickActivity.class);
                    if (v.getId() == R.id.layCarOwner) {
                        intentModifyName.putExtra("action", "car_owner");
                    } else if (v.getId() == R.id.layCarType) {
                        intentModifyName.putExtra("action", "car_brand");
                    } else if (v.getId() == R.id.layCarPrice) {
                        intentModifyName.putExtra("action", "car_price");
                    }
                    startActivity(intentModifyName);
                    break;
                case R.id.layInviteCode:
                    // The code is read back from the displayed text, not from LocSession. When it
                    // is blank (logged out, or the server sent none), the tap does nothing.
                    String inviteCode = tvInviteCode.getText().toString().trim();
                    if (!TextUtils.isEmpty(inviteCode)) { 
                        Intent intentInviteCode = new Intent(mContext, InviteCodeActivity.class);
                        intentInviteCode.putExtra("inviteCode", inviteCode);
                        startActivity(intentInviteCode);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
