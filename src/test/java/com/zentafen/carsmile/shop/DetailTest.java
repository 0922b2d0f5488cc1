/*
 * Robolectric tests for the shop and goods detail screens and for the comment, recommendation,
 * past-goods and web screens they lead to. setUp starts a fresh backend and sets the location
 * before each test; distances such as 151m are read relative to it. shop and goods launch a screen
 * and wait until its title is filled. Taps are checked through the Intent next returns, or through
 * the dialer Intent from call. A test is logged out unless it calls loggedIn. The share outcome is
 * a static switch that tearDown puts back.
 */
package com.zentafen.carsmile.shop;

import static com.zentafen.carsmile.shop.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.yobn.baselib.view.pullrefresh.PullToRefreshListView;
import com.zentafen.carsmile.Backend;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.activity.AllCommentActivity;
import com.zentafen.carsmile.activity.AllRecommendActivity;
import com.zentafen.carsmile.activity.GoodsDetailActivity;
import com.zentafen.carsmile.activity.LoginActivity;
import com.zentafen.carsmile.activity.MallImageActivity;
import com.zentafen.carsmile.activity.MapActivity;
import com.zentafen.carsmile.activity.OrderConfirmActivity;
import com.zentafen.carsmile.activity.PastGoodsActivity;
import com.zentafen.carsmile.activity.ShopAlbumActivity;
import com.zentafen.carsmile.activity.ShopDetailActivity;
import com.zentafen.carsmile.activity.WebActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** The shop and goods detail screens and the screens they lead to. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/**
	 * The backend and location are set again for every test, so favourites and tokens from one
	 * test do not carry into the next.
	 */
	@Before
	public void setUp() {
		Backend.start();
		located();
	}

	@After
	public void tearDown() {
		// shopDetailShowsTheShopAndLeadsOn expects the "error" outcome, and the favourites test
		// sets "complete". Putting it back after each test keeps the tests independent of their
		// order.
		OnekeyShare.setOutcome("error");
		Backend.stop();
	}

	/**
	 * A non-empty shop name marks the screen as loaded, since the detail arrives asynchronously.
	 */
	private static Activity shop(String id) {
		final Activity screen = Backend.launch(intent(ShopDetailActivity.class).putExtra("storeID", id));
		Backend.await("the shop", () -> label(screen, R.id.tvShopName).length() > 0);
		return screen;
	}

	/**
	 * A non-empty goods title marks the screen as loaded.
	 */
	private static Activity goods(String id) {
		final Activity screen = Backend.launch(intent(GoodsDetailActivity.class).putExtra("goodsID", id));
		Backend.await("the goods", () -> label(screen, R.id.tvGoodsTitle).length() > 0);
		return screen;
	}

	/** Opens the call dialog, taps the number and returns the dialer Intent. */
	private static Intent call(Activity screen, String number) {
		// The dialog must be showing before the pick and closed after it. Only then is the dial
		// Intent read.
		screen.findViewById(R.id.layCallTel).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		pick((ListView) dialog.findViewById(R.id.lvBook), number);
		assertFalse(dialog.isShowing());
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * These lists have no header, so position i and the adapter's item id are passed unchanged,
	 * unlike Session.tapRow.
	 */
	private static void tapRow(ListView list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}

	@Test
	public void shopDetailShowsTheShopAndLeadsOn() {
		Activity screen = shop("1");
		assertEquals("洛阳车之美洗车中心", label(screen, R.id.tvShopName));
		assertEquals("3张", label(screen, R.id.tvPicCount));
		// 151m is the distance from the location that located sets.
		assertEquals("泉舜151m", label(screen, R.id.tvArea));
		assertEquals("4.7分", label(screen, R.id.tvEvaluate));
		assertEquals("3人评价", label(screen, R.id.tvCommentCount));
		// The open-time label and its sibling text are read together from their parent, one per
		// line.
		assertEquals("营业时间：\n08:00-20:00  洗车、打蜡、内饰清洗\n", Backend.text((View) screen.findViewById(R.id.tvOpenTime).getParent()));
		assertEquals("08:00-20:00  洗车、打蜡、内饰清洗", label(screen, R.id.tvService));

		screen.findViewById(R.id.ivShopPic).performClick();
		// The shop picture opens the album with all three album images in the albums extra.
		assertEquals(3, ((List<?>) next(screen, ShopAlbumActivity.class).getSerializableExtra("albums")).size());
		screen.findViewById(R.id.tvShopAddress).performClick();
		// The map screen is launched so its centre can be read; the longitude must match to within
		// 1e-9.
		MapView map = (MapView) Backend.launch(next(screen, MapActivity.class)).findViewById(R.id.mapView);
		assertEquals(112.5062, map.getMap().getCenter().longitude, 1e-9);
		// Picking the landline in the call dialog dials it.
		assertEquals("tel:0379-65550001", call(screen, "0379-65550001").getDataString());

		// combos: two until "more", then all; a combo opens its goods
		ListView combos = (ListView) screen.findViewById(R.id.lvAllCombo);
		// Two combos show at first, and row 1 carries the "more" view. Its label counts one hidden
		// combo. After the tap there are three, and row 2 opens goods 1003.
		assertEquals(2, combos.getAdapter().getCount());
		View more = combos.getAdapter().getView(1, null, combos).findViewById(R.id.ilayMore);
		assertEquals("查看其他1条团购", text(more).trim());
		more.performClick();
		assertEquals(3, combos.getAdapter().getCount());
		tapRow(combos, 2);
		assertEquals("1003", next(screen, GoodsDetailActivity.class).getStringExtra("goodsID"));

		// The recommendation label joins the two recommended goods, and the recommendations screen
		// lists both.
		assertEquals("普通洗车(5座轿车)、精致洗车+内饰吸尘", label(screen, R.id.tvRecommend));
		screen.findViewById(R.id.layRecommend).performClick();
		Activity recommends = Backend.launch(next(screen, AllRecommendActivity.class));
		ListView list = list(recommends);
		assertEquals(2, rows(list).getCount());
		assertTrue(text(row(list, 0)).contains("普通洗车(5座轿车)\n96人推荐"));
		// The label counts one past buy, and the past-goods screen lists that one row.
		assertEquals("往期团购(1)", label(screen, R.id.tvPastBuy));
		screen.findViewById(R.id.layPastBuy).performClick();
		Activity past = Backend.launch(next(screen, PastGoodsActivity.class));
		list = list(past);
		assertEquals(1, rows(list).getCount());
		assertTrue(text(row(list, 0)).contains("春节洗车年卡"));

		// All three comments show inline. The more link opens all comments with curId 1 and action
		// 1, while the goods screen below passes action 2.
		assertEquals("查看全部3条评价", label(screen, R.id.tvCommentMore));
		assertEquals(3, ((ListView) screen.findViewById(R.id.lvComment)).getAdapter().getCount());
		screen.findViewById(R.id.layCommentMore).performClick();
		Intent comments = next(screen, AllCommentActivity.class);
		assertEquals("1", comments.getStringExtra("curId"));
		assertEquals(1, comments.getIntExtra("action", 0));
		assertEquals(5, ((ListView) screen.findViewById(R.id.lvNearby)).getAdapter().getCount());

		// With the "error" outcome, sharing ends in the failure toast.
		screen.findViewById(R.id.tvNavShare).performClick();
		awaitToast("抱歉,分享出错,请重试");
	}

	@Test
	public void goodsDetailShowsPriceBadgesAndLeadsOn() {
		Activity screen = goods("1001");
		assertEquals("￥25.00", label(screen, R.id.tvPrice));
		assertEquals("门市价：￥40.00", label(screen, R.id.tvPricePre));
		assertEquals("已售1268", label(screen, R.id.tvSaleAlready));
		assertEquals("5.0分", label(screen, R.id.tvGrade));
		assertEquals("洛阳车之美洗车中心(泉舜)", label(screen, R.id.tvShopName));
		assertEquals("151m", label(screen, R.id.tvShopDistance));
		// Goods 1001 shows both refund badges and neither the booking nor the limit layout, which
		// the tests below vary with 1023 and 1007.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layRefundAnyTime).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layRefundPastTime).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.layNeedOrder).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.layLimitSale).getVisibility());
		assertEquals("SUV需补差价10元", label(screen, R.id.tvNoticImpo));
		assertEquals("购买之日起90天内有效", label(screen, R.id.tvExpiryTime));
		// Combo info and usage rules are loaded as HTML data through loadDataWithBaseURL, so the
		// recorded data is searched for their text.
		assertTrue(shadowOf((WebView) screen.findViewById(R.id.wvComboInfo)).getLastLoadDataWithBaseURL().data.contains("外观清洗1次"));
		assertTrue(shadowOf((WebView) screen.findViewById(R.id.wvUseRule)).getLastLoadDataWithBaseURL().data.contains("笑券不兑现"));
		// The goods screen uses the same call dialog as the shop screen, and its shop row opens
		// the map with the shop's latitude.
		assertEquals("tel:13837900001", call(screen, "13837900001").getDataString());
		screen.findViewById(R.id.layShopsDetail).performClick();
		assertEquals("34.6335", next(screen, MapActivity.class).getStringExtra("lat"));

		ListView others = (ListView) screen.findViewById(R.id.lvOtherCombo);
		// Two other combos are listed, and row 0 opens goods 1002.
		assertEquals(2, others.getAdapter().getCount());
		tapRow(others, 0);
		assertEquals("1002", next(screen, GoodsDetailActivity.class).getStringExtra("goodsID"));
		// For goods the comment link is layCommentMore2, and it passes the goods id with action 2.
		assertEquals("查看全部2条评价", label(screen, R.id.tvCommentMore));
		screen.findViewById(R.id.layCommentMore2).performClick();
		Intent comments = next(screen, AllCommentActivity.class);
		assertEquals("1001", comments.getStringExtra("curId"));
		assertEquals(2, comments.getIntExtra("action", 0));
		assertEquals(5, ((ListView) screen.findViewById(R.id.lvNearby)).getAdapter().getCount());
		// The goods picture opens the image viewer with three URLs. The detail link opens the web
		// page with the goods URL and action goods_detail.
		screen.findViewById(R.id.ivShopPic).performClick();
		assertEquals(3, next(screen, MallImageActivity.class).getStringArrayListExtra("imageUrls").size());
		screen.findViewById(R.id.layImageDetail2).performClick();
		Intent page = next(screen, WebActivity.class);
		assertEquals("http://m.shop.example/goods/1001.html", page.getStringExtra("domainUrl"));
		assertEquals("goods_detail", page.getStringExtra("action"));

		// buying: the order screen, which asks a logged-out user to log in
		assertTrue(screen.findViewById(R.id.btnBuyNow).isEnabled());
		// Buy passes id, name and sell price to the order screen. Confirming there while logged
		// out opens login.
		screen.findViewById(R.id.btnBuyNow).performClick();
		Intent order = next(screen, OrderConfirmActivity.class);
		assertEquals("1001", order.getStringExtra("goodsID"));
		assertEquals("普通洗车(5座轿车)", order.getStringExtra("goodsName"));
		assertEquals("25.00", order.getStringExtra("sellPrice"));
		Activity confirm = Backend.launch(order);
		confirm.findViewById(R.id.btnConfirm).performClick();
		next(confirm, LoginActivity.class);
	}

	@Test
	public void goodsRulesLimitBuyingAndAFailedAnswerToasts() {
		// Goods 1023 is sale-limited: buy is disabled and the limit layout shows. It has no detail
		// page, so the link only shows a toast.
		Activity limited = goods("1023");
		assertFalse(limited.findViewById(R.id.btnBuyNow).isEnabled());
		assertEquals(View.VISIBLE, limited.findViewById(R.id.layLimitSale).getVisibility());
		limited.findViewById(R.id.layImageDetail2).performClick();
		assertEquals("暂无详细介绍", toast());
		// Goods 1007 hides the past-time refund badge.
		assertEquals(View.GONE, goods("1007").findViewById(R.id.layRefundPastTime).getVisibility());

		// An unknown goods id ends in the backend's not-found toast.
		Backend.launch(intent(GoodsDetailActivity.class).putExtra("goodsID", "9999"));
		awaitToast("商品不存在");
	}

	/** The resource of the favourite icon in the title bar. */
	private static int icon(Activity screen) {
		// Index 2 of the compound drawables is the right-hand one. Its source resource id lets the
		// tests compare R.drawable constants.
		return shadowOf(((TextView) screen.findViewById(R.id.tvNavFinish)).getCompoundDrawables()[2]).getCreatedFromResId();
	}

	@Test
	public void favouritesAskALoggedOutUserToLogInAndRefuseAStaleToken() {
		// Logged out, the favourite icon on either screen opens login instead of calling the
		// backend.
		Activity shop = shop("2");
		shop.findViewById(R.id.tvNavFinish).performClick();
		next(shop, LoginActivity.class);
		Activity goods = goods("1001");
		goods.findViewById(R.id.tvNavFinish).performClick();
		next(goods, LoginActivity.class);

		LocSession.userToken = "f00d"; // a token the backend does not know
		// With a token the backend rejects, the tap shows the expired-login toast and the icon
		// stays unfavoured.
		shop.findViewById(R.id.tvNavFinish).performClick();
		awaitToast("登录已失效,请重新登录");
		assertEquals(R.drawable.iconfont_favio, icon(shop));
	}

	@Test
	public void favouritesToggleAndTheDetailsFollowTheBackend() throws Exception {
		// Logged in, every favourite change is stored in the backend, so a newly launched screen
		// shows the stored state.
		loggedIn();
		Activity shop = shop("2");
		assertEquals(R.drawable.iconfont_favio, icon(shop));
		shop.findViewById(R.id.tvNavFinish).performClick();
		awaitToast("收藏成功");
		assertEquals(R.drawable.iconfont_favioed, icon(shop));
		// A second screen for shop 2 reads the favourite back from the backend, and tapping it
		// there removes the favourite.
		Activity again = shop("2");
		assertEquals(R.drawable.iconfont_favioed, icon(again));
		again.findViewById(R.id.tvNavFinish).performClick();
		awaitToast("已取消收藏");
		assertEquals(R.drawable.iconfont_favio, icon(again));

		// goods: 1002 is a favourite of the seed user; 1001's 图文详情 page favours it
		assertEquals(R.drawable.iconfont_favioed, icon(goods("1002")));
		// Goods 1001 starts unfavoured.
		Activity goods = goods("1001");
		assertEquals(R.drawable.iconfont_favio, icon(goods));
		goods.findViewById(R.id.layImageDetail2).performClick();
		// The web page opened from the goods screen has its own price bar and black icons.
		// Favouring there is stored, and a fresh goods screen shows it before it is removed again.
		Activity page = Backend.launch(next(goods, WebActivity.class));
		assertEquals("http://m.shop.example/goods/1001.html", shadowOf((WebView) page.findViewById(R.id.wvBrowse)).getLastLoadedUrl());
		assertEquals("￥25.00", label(page, R.id.tvPriceMain));
		assertEquals("门市价:￥40.00", label(page, R.id.tvPrePriceMain));
		assertEquals(R.drawable.iconfont_favio_black, icon(page));
		page.findViewById(R.id.tvNavFinish).performClick();
		awaitToast("收藏成功");
		assertEquals(R.drawable.iconfont_favioed_black, icon(page));
		goods = goods("1001");
		assertEquals(R.drawable.iconfont_favioed, icon(goods));
		goods.findViewById(R.id.tvNavFinish).performClick();
		awaitToast("已取消收藏");
		assertEquals(R.drawable.iconfont_favio, icon(goods));

		// With the "complete" outcome, sharing from the web page shows the success toast. Buy
		// there passes the same name and price as the goods screen.
		OnekeyShare.setOutcome("complete");
		page.findViewById(R.id.tvNavShare).performClick();
		awaitToast("恭喜你成功分享了");
		page.findViewById(R.id.btnBuyNow).performClick();
		Intent order = next(page, OrderConfirmActivity.class);
		assertEquals("普通洗车(5座轿车)", order.getStringExtra("goodsName"));
		assertEquals("25.00", order.getStringExtra("sellPrice"));
	}

	@Test
	public void aDetailScreenOpenedAgainForAnotherShopOrGoodsShowsOnlyItsOwn() throws Exception {
		loggedIn();
		// The controller is kept so that newIntent reaches the same activity instance. Waiting for
		// the past buys first ensures shop 1's sections are on screen before the switch.
		final ActivityController<ShopDetailActivity> shop = Robolectric.buildActivity(ShopDetailActivity.class, intent(ShopDetailActivity.class).putExtra("storeID", "1")).setup();
		Backend.await("the shop's past buys", () -> shop.get().findViewById(R.id.layPastBuy).getVisibility() == View.VISIBLE);
		shop.newIntent(intent(ShopDetailActivity.class).putExtra("storeID", "7")); // no recommendations, past buys or comments
		// Once shop 7's name shows, each of the three sections must be hidden, not left over from
		// shop 1.
		Backend.await("the other shop", () -> label(shop.get(), R.id.tvShopName).equals("涧西道路救援中心"));
		for (int section : new int[] { R.id.layRecommend, R.id.layPastBuy, R.id.layComment }) {
			assertEquals(View.GONE, shop.get().findViewById(section).getVisibility());
		}

		// The same check for goods: 1002 is a favourite with comments, and 1023 must then show its
		// own icon, disabled buy and hidden comment link.
		final ActivityController<GoodsDetailActivity> goods = Robolectric.buildActivity(GoodsDetailActivity.class, intent(GoodsDetailActivity.class).putExtra("goodsID", "1002")).setup();
		Backend.await("the favourite goods", () -> label(goods.get(), R.id.tvGoodsTitle).length() > 0);
		assertEquals(View.VISIBLE, goods.get().findViewById(R.id.layCommentMore2).getVisibility());
		goods.newIntent(intent(GoodsDetailActivity.class).putExtra("goodsID", "1023")); // limited, not a favourite, no comments
		Backend.await("the other goods", () -> label(goods.get(), R.id.tvGoodsTitle).equals("原厂刹车片更换"));
		assertEquals(R.drawable.iconfont_favio, icon(goods.get()));
		assertFalse(goods.get().findViewById(R.id.btnBuyNow).isEnabled());
		assertEquals(View.GONE, goods.get().findViewById(R.id.layCommentMore2).getVisibility());
	}

	private static PullToRefreshListView commentTab(Activity screen, int tab) {
		// A fragment pager tags each page "android:switcher:<pager id>:<position>". The lookup
		// finds only pages the pager has already created, and returns null otherwise.
		Fragment frame = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
		return (PullToRefreshListView) frame.getView().findViewById(R.id.pull_refresh_list);
	}

	private static Activity comments(String id, int action) {
		// action selects the owner of curId: 1 for a shop, 2 for goods, as the detail screens pass
		// it.
		return Backend.launch(intent(AllCommentActivity.class).putExtra("curId", id).putExtra("action", action));
	}

	@Test
	public void allCommentsInTwoTabsPagedWithPicturesToOpen() {
		Activity screen = comments("1", 1);
		// Both tab fragments exist from the start, so each list is read without switching tabs.
		ListView all = commentTab(screen, 0).getRefreshableView(), pictures = commentTab(screen, 1).getRefreshableView();
		awaitRows(all, 3);
		awaitRows(pictures, 1);
		assertTrue(text(row(all, 1)).contains("商家回复: 感谢支持,周末我们会增加工位"));
		assertTrue(text(row(all, 2)).contains("匿名用户"));
		// The indicator tab is tapped by its label, and the pager moves to page 1.
		tap(screen.findViewById(R.id.indicator), "晒图");
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
		// The picture row holds two thumbnails. Tapping the second passes both URLs and index 1 to
		// the image viewer.
		ViewGroup thumbs = (ViewGroup) row(pictures, 0).findViewById(R.id.layImgs);
		assertEquals(2, thumbs.getChildCount());
		thumbs.getChildAt(1).performClick();
		Intent images = next(screen, MallImageActivity.class);
		assertEquals(Arrays.asList("http://img.shop.example/cmt_1_1.jpg", "http://img.shop.example/cmt_1_2.jpg"), images.getStringArrayListExtra("imageUrls"));
		assertEquals(1, images.getIntExtra("imageIndex", -1));
		// Pulling with true on the full first page gets nothing more from the backend: a
		// no-more-data toast shows and the three rows stay.
		pull(commentTab(screen, 0), true);
		awaitToast("没有更多数据了");
		assertEquals(3, rows(all).getCount());
		// the user leaves while the next (empty) page loads
		ActivityController<AllCommentActivity> left = Robolectric.buildActivity(AllCommentActivity.class,
				intent(AllCommentActivity.class).putExtra("curId", "1").putExtra("action", 1)).setup();
		// A second screen pulls for the next page and is destroyed before the answer. The late
		// empty answer must still leave the list's idle load-more label.
		PullToRefreshListView more = commentTab(left.get(), 0);
		awaitRows(more.getRefreshableView(), 3);
		pull(more, true);
		left.pause().stop().destroy();
		Backend.await("the empty page", () -> text(more).contains("上拉加载更多"));

		// Goods 1001 has two comments. An unknown shop id shows the backend's failure inside the
		// pager.
		awaitRows(commentTab(comments("1001", 2), 0).getRefreshableView(), 2);
		final Activity unknown = comments("99", 1);
		Backend.await("the failure", () -> text(unknown.findViewById(R.id.pager)).contains("商家不存在"));
	}

	@Test
	public void webPageShowsItsTitleAndTheReloadPanelOnFailureOrTimeout() {
		// With no extras the screen loads the rules page and hides the bottom bar.
		Activity rules = Backend.launch(intent(WebActivity.class));
		WebView web = (WebView) rules.findViewById(R.id.wvBrowse);
		assertEquals("http://api.app-host.example/pages/rules.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, rules.findViewById(R.id.layBottom).getVisibility());
		// what the page engine reports
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A link on the same host loads inside the WebView.
		client.shouldOverrideUrlLoading(web, "http://api.app-host.example/pages/rules2.html");
		assertEquals("http://api.app-host.example/pages/rules2.html", shadowOf(web).getLastLoadedUrl());
		// a link to another site opens in the browser, not in the page that holds the app's interface
		client.shouldOverrideUrlLoading(web, "http://www.example.org/news.html");
		// The external link leaves the last loaded URL unchanged and starts an ACTION_VIEW Intent
		// with that URL instead.
		assertEquals("http://api.app-host.example/pages/rules2.html", shadowOf(web).getLastLoadedUrl());
		Intent browser = shadowOf(rules).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://www.example.org/news.html", browser.getAction() + " " + browser.getDataString());
		client.onPageStarted(web, "http://api.app-host.example/pages/rules2.html", null);
		// Starting a page shows the loading panel, and the received title is trimmed into the nav
		// text.
		assertEquals(View.VISIBLE, rules.findViewById(R.id.layLoading).getVisibility());
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, " 用户协议 ");
		assertEquals("用户协议", label(rules, R.id.tvNavBack));
		// An error followed by finish hides the loading panel and shows the reload panel. Refresh
		// loads the screen's first URL, rules.html, not the page that failed.
		client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://api.app-host.example/pages/rules2.html");
		client.onPageFinished(web, "http://api.app-host.example/pages/rules2.html");
		assertEquals(View.GONE, rules.findViewById(R.id.layLoading).getVisibility());
		assertEquals(View.VISIBLE, rules.findViewById(R.id.layReLoad).getVisibility());
		rules.findViewById(R.id.btnResfrsh).performClick();
		assertEquals("http://api.app-host.example/pages/rules.html", shadowOf(web).getLastLoadedUrl());

		Activity advert = Backend.launch(intent(WebActivity.class).putExtra("domainUrl", "http://m.shop.example/pages/spring.html").putExtra("action", "ad_page"));
		// Setting the screen's timeout field to 50 ms makes the timeout fire quickly. The page is
		// started but never finished, so the reload panel appears once the timeout runs.
		ReflectionHelpers.setField(advert, "timeout", 50L);
		web = (WebView) advert.findViewById(R.id.wvBrowse);
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://m.shop.example/pages/spring.html", null);
		final View reload = advert.findViewById(R.id.layReLoad);
		Backend.await("the time-out", () -> reload.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, advert.findViewById(R.id.layLoading).getVisibility());
	}
}
