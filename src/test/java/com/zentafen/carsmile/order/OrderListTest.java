/*
 * Robolectric tests that drive the order screens against the in-process backend, which
 * Session.start seeds with five orders, one per state. Each test opens a screen, either from the
 * "mine" tab or from a launched Intent. It waits through Backend.await until rows or views have
 * loaded, then taps views and reads the Intent the shadow recorded. Deletions, cancellations and
 * new orders stay in the backend for the rest of a test, and later assertions in the same test
 * rely on them. tearDown stops the backend so each test starts from its own seed.
 */
package com.zentafen.carsmile.order;

import static com.zentafen.carsmile.order.Session.intent;
import static com.zentafen.carsmile.order.Session.row;
import static com.zentafen.carsmile.order.Session.rows;
import static com.zentafen.carsmile.order.Session.text;
import static com.zentafen.carsmile.order.Session.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.yobn.baselib.view.pullrefresh.PullToRefreshListView;
import com.zentafen.carsmile.Backend;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.AllOrderActivity;
import com.zentafen.carsmile.activity.GoodsDetailActivity;
import com.zentafen.carsmile.activity.MapActivity;
import com.zentafen.carsmile.activity.MyTicketDetailActivity;
import com.zentafen.carsmile.activity.OrderConfirmActivity;
import com.zentafen.carsmile.activity.OrderDetailActivity;
import com.zentafen.carsmile.activity.OrderEvaluateActivity;
import com.zentafen.carsmile.activity.OrderListActivity;
import com.zentafen.carsmile.activity.RefundActivity;
import com.zentafen.carsmile.activity.RefundDetailActivity;
import com.zentafen.carsmile.activity.WebActivity;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The orders: all of them by tab, by state or category, what each row and the detail page lead to. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

	@After
	public void tearDown() {
		// Runs after every test, including a failed one, so the next Session.start begins from a
		// fresh seed.
		Backend.stop();
	}

	/**
	 * The pull-to-refresh widget wraps the real ListView. Row positions in the inner list include
	 * the header row that Session.row and Session.rows skip.
	 */
	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/**
	 * Polls until the list holds exactly count data rows, header excluded, so a reload that
	 * briefly shows more or fewer rows keeps the wait going.
	 */
	private static ListView loaded(Activity a, int id, int count) {
		ListView list = list(a, id);
		Backend.await(count + " rows", () -> rows(list) == count);
		return list;
	}

	/** Taps the view of the screen and returns what it started. */
	private static Intent tap(Activity a, View v) {
		// getNextStartedActivity removes the Intent it returns, so each tap reads only what it
		// started itself, or null when the click started nothing.
		v.performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static Intent tap(Activity a, int id) {
		return tap(a, a.findViewById(id));
	}

	/**
	 * Screens are compared by class name because the expected strings are built from
	 * Class.getName().
	 */
	private static String screen(Intent i) {
		return i.getComponent().getClassName();
	}

	/**
	 * state may be null, as detailActionFollowsTheOrderState uses. Five children in layOrderDetail
	 * (order number, time, phone, count, total) mark the order as loaded.
	 */
	private static OrderDetailActivity detail(String orderNo, String state) {
		OrderDetailActivity detail = Backend.launch(intent(OrderDetailActivity.class).putExtra("orderNo", orderNo).putExtra("orderState", state));
		Backend.await("the order", () -> ((ViewGroup) detail.findViewById(R.id.layOrderDetail)).getChildCount() == 5);
		return detail;
	}

	/**
	 * One flow over the all-orders screen: tab rows, edit-mode deletion, a reload on broadcast,
	 * the category tab, and finally the effect of the deletion on the unpaid list.
	 */
	@Test
	public void allOrdersTabsAndEditModeDelete() {
		Session.start(null);
		AllOrderActivity all = Session.open(Session.mine(), R.id.layAllOrder);
		// Five rows, one per seeded order.
		ListView orders = loaded(all, R.id.lvOrder, 5);
		StringBuilder states = new StringBuilder();
		// Each row adds its state text and then its button text, or "-\n" when the button layout
		// is hidden. text ends every text with a line break, so the expected string alternates
		// state and button, and the reviewed order contributes "-\n".
		for (int i = 0; i < 5; i++) {
			View row = row(orders, i);
			states.append(text(row.findViewById(R.id.tvOrderState))).append(row.findViewById(R.id.layOrderOP).getVisibility() == View.VISIBLE
					? text(row.findViewById(R.id.btnOrderOP)) : "-\n");
		}
		assertEquals("待付款\n待付款\n待使用\n待使用\n退款中\n退款中\n待评价\n评价领红包\n已评价\n-\n", states.toString());
		// Row 1 is the paid order: count 2 at 25.00 gives the total 50.00.
		assertTrue(text(row(orders, 1)).contains("洛阳车之美洗车中心\n待使用\n数量:2\n￥50.00"));

		// Tapping the nav text enters edit mode, which relabels it and hides the tab indicator.
		all.findViewById(R.id.tvNavFinish).performClick();
		assertEquals("完成", text(all, R.id.tvNavFinish));
		assertEquals(View.GONE, all.findViewById(R.id.indicator).getVisibility());
		// The paid order in row 1 is refused with a toast. The unpaid order in row 0 is deleted,
		// which leaves four rows.
		row(orders, 1).findViewById(R.id.layDelOrder).performClick();
		toast("该订单不能被删除");
		row(orders, 0).findViewById(R.id.layDelOrder).performClick();
		toast("订单已删除");
		assertEquals(4, rows(orders));
		// Back leaves edit mode and keeps the screen open.
		all.onBackPressed();
		assertEquals("编辑", text(all, R.id.tvNavFinish));
		// a verified order reloads the list, which redraws and scrolls meanwhile
		all.sendBroadcast(new Intent("intent_broadcast_verify_success"));
		// Idling 100 ms delivers the broadcast and starts the reload. Scrolling a full height then
		// makes the list lay out while its data changes, and the wait below checks that it settles
		// at four rows.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		orders.scrollListBy(orders.getHeight());
		loaded(all, R.id.lvOrder, 4);

		((ViewGroup) all.findViewById(R.id.indicator)).getChildAt(1).performClick();
		ListView categories = loaded(all, R.id.pull_refresh_list, 9);
		assertEquals("保养\n", text(row(categories, 1)));
		// The started Intent carries orderState "0", category id "2" and the title.
		// OrderListActivity shows the title as its nav back text.
		Session.tapRow(categories, 1);
		Intent byCategory = shadowOf(all).getNextStartedActivity();
		assertEquals("0 2 保养", byCategory.getStringExtra("orderState") + " " + byCategory.getStringExtra("id") + " "
				+ byCategory.getStringExtra("title"));
		OrderListActivity care = Backend.launch(byCategory);
		assertEquals("保养", text(care, R.id.tvNavBack));
		// Only the reviewed order belongs to that category.
		assertTrue(text(row(loaded(care, R.id.lvOrder, 1), 0)).contains("龙门快修保养中心\n已评价"));

		// the backend dropped the deleted order: none left to pay
		OrderListActivity unpaid = Backend.launch(intent(OrderListActivity.class).putExtra("orderState", "1"));
		// The list loads asynchronously, so the empty-data tip is awaited instead of asserted.
		Backend.await("no unpaid orders", () -> text(unpaid, R.id.app_loading_tip).equals("暂无数据"));
	}

	/**
	 * Opens each state list from the same main screen and checks where its row and its button
	 * lead.
	 */
	@Test
	public void eachStateListsItsOrdersWhoseRowsLeadOn() {
		Session.start(null);
		Activity main = Session.mine();
		OrderListActivity unpaid = Session.open(main, R.id.layNoPay);
		assertEquals("待付款", text(unpaid, R.id.tvNavBack));
		// The seed holds one unpaid order.
		ListView list = loaded(unpaid, R.id.lvOrder, 1);
		// The pay button sends goods name, price, count and the existing order number, so the
		// confirm screen pays that order.
		Intent pay = tap(unpaid, row(list, 0).findViewById(R.id.btnOrderOP));
		assertEquals(OrderConfirmActivity.class.getName(), screen(pay));
		assertEquals("精致洗车+内饰吸尘 58.00 1 " + Session.UNPAID, pay.getStringExtra("goodsName") + " " + pay.getStringExtra("sellPrice") + " "
				+ pay.getStringExtra("orderCount") + " " + pay.getStringExtra("orderNo"));
		// Tapping the row itself opens the detail with the order number and state "1".
		Intent detail = tap(unpaid, row(list, 0));
		assertEquals(OrderDetailActivity.class.getName() + " " + Session.UNPAID + " 1", screen(detail) + " " + detail.getStringExtra("orderNo")
				+ " " + detail.getStringExtra("orderState"));

		// a verified order empties the list (no stale row to tap) and reloads it: here a new unpaid order shows
		OrderConfirmActivity confirm = Backend.launch(intent(OrderConfirmActivity.class).putExtra("goodsID", "1014")
				.putExtra("goodsName", "四轮定位").putExtra("sellPrice", "88.00"));
		// Confirming goods 1014 creates a second unpaid order in the backend. Backend.nextStarted
		// reads what the confirm screen started, so that Intent is not left for a later read.
		confirm.findViewById(R.id.btnConfirm).performClick();
		Backend.nextStarted(confirm);
		// While the reload is pending no row can be tapped. Once it answers, both unpaid orders
		// show.
		assertEquals(0, Session.rowsWhileReloading(unpaid, "intent_broadcast_verify_success", list));
		loaded(unpaid, R.id.lvOrder, 2);
		// Each cancel goes through the backend and removes position 0. The first leaves one row,
		// and the second leaves the empty tip.
		unpaid.operateOrder(OrderListActivity.ORDER_OP_CANCEL, 0);
		toast("订单已取消");
		assertEquals(1, rows(list));
		unpaid.operateOrder(OrderListActivity.ORDER_OP_CANCEL, 0);
		toast("订单已取消");
		assertEquals("暂无数据", text(unpaid, R.id.app_loading_tip));

		// For a paid order the button opens the tickets screen, which receives an orderInfo map
		// instead of plain extras.
		OrderListActivity toUse = Session.open(main, R.id.layPayed);
		Intent tickets = tap(toUse, row(loaded(toUse, R.id.lvOrder, 1), 0).findViewById(R.id.btnOrderOP));
		assertEquals(MyTicketDetailActivity.class.getName(), screen(tickets));
		// count is 2 because the seed gives this order two tickets.
		assertEquals(Session.PAID + " 普通洗车(5座轿车) 2", info(tickets, "order_no") + " " + info(tickets, "goods_title") + " " + info(tickets, "count"));

		// A used order's button leads to the review screen.
		OrderListActivity toReview = Session.open(main, R.id.layUsed);
		Intent review = tap(toReview, row(loaded(toReview, R.id.lvOrder, 1), 0).findViewById(R.id.btnOrderOP));
		assertEquals(OrderEvaluateActivity.class.getName() + " " + Session.USED, screen(review) + " " + review.getStringExtra("orderNo"));

		// A refunding order's button leads to the refund progress screen.
		OrderListActivity refunds = Session.open(main, R.id.layRefund);
		assertEquals("退款/售后", text(refunds, R.id.tvNavBack));
		Intent progress = tap(refunds, row(loaded(refunds, R.id.lvOrder, 1), 0).findViewById(R.id.btnOrderOP));
		assertEquals(RefundDetailActivity.class.getName() + " " + Session.REFUNDING, screen(progress) + " " + progress.getStringExtra("orderNo"));
	}

	/**
	 * orderInfo is cast unchecked to a String map, and get returns null for a key it lacks.
	 */
	@SuppressWarnings("unchecked")
	private static String info(Intent i, String key) {
		return ((Map<String, String>) i.getSerializableExtra("orderInfo")).get(key);
	}

	@Test
	public void detailShowsGoodsShopOrderAndTicketsWithTheirLinks() {
		Session.start(null);
		OrderDetailActivity detail = detail(Session.PAID, "2");
		// These values come from goods 1001 and its shop in the backend seed; Session adds only
		// the orders.
		assertEquals("洛阳车之美洗车中心 普通洗车(5座轿车) ￥25.00 门市价:￥40.00 洛龙区开元大道泉舜财富中心东侧", String.join(" ", text(detail, R.id.tvGoodsName),
				text(detail, R.id.tvGoodsDesc), text(detail, R.id.tvGoodsPrice), text(detail, R.id.tvGoodsPricePre), text(detail, R.id.tvShopAddress)));
		// Labels and values are flattened one per line. The total shows as ￥50 here, while the
		// list row shows ￥50.00.
		assertEquals("订单号:\n" + Session.PAID + "\n下单时间:\n2016-01-10 09:30\n购买手机号：\n13800000000\n购买数量:\n2\n总价:\n￥50\n",
				text(detail.findViewById(R.id.layOrderDetail)));
		// Each 12-digit ticket code is shown in groups of four digits, and seed status 1 shows as
		// unused.
		assertEquals("密码:\n2016 0110 0001\n未使用\n密码:\n2016 0110 0002\n未使用\n", text(detail.findViewById(R.id.layTickets)));
		// Goods 1001 shows both refund badges, as the goods detail screen does.
		assertTrue(detail.findViewById(R.id.layRefundAnyTime).isShown() && detail.findViewById(R.id.layRefundPastTime).isShown());

		// For a paid order the main button becomes a refund request and passes the order number.
		assertEquals("申请退款", text(detail, R.id.btnOrderPay));
		Intent refund = tap(detail, R.id.btnOrderPay);
		assertEquals(RefundActivity.class.getName() + " " + Session.PAID, screen(refund) + " " + refund.getStringExtra("orderNo"));
		// The ticket area opens the same tickets screen as the paid list's button.
		Intent tickets = tap(detail, R.id.layTickets);
		assertEquals(MyTicketDetailActivity.class.getName() + " 2 " + Session.PAID, screen(tickets) + " " + info(tickets, "count") + " "
				+ info(tickets, "order_no"));
		Intent map = tap(detail, R.id.layShopsDetail);
		assertEquals(MapActivity.class.getName() + " 112.5062 34.6335", screen(map) + " " + map.getStringExtra("lng") + " " + map.getStringExtra("lat"));
		Intent goods = tap(detail, R.id.layGoodsDetail);
		assertEquals(GoodsDetailActivity.class.getName() + " 1001", screen(goods) + " " + goods.getStringExtra("goodsID"));
		Intent web = tap(detail, R.id.layGraphicDetail);
		assertEquals(WebActivity.class.getName() + " http://m.shop.example/goods/1001.html 1001", screen(web) + " "
				+ web.getStringExtra("domainUrl") + " " + web.getStringExtra("goodsID"));

		// The call dialog lists the shop's two numbers followed by a cancel item.
		detail.findViewById(R.id.layCallTel).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		ListView numbers = (ListView) call.findViewById(R.id.lvBook);
		assertEquals("13837900001 0379-65550001 取消", numbers.getAdapter().getItem(0) + " " + numbers.getAdapter().getItem(1) + " "
				+ numbers.getAdapter().getItem(2));
		// performItemClick needs a view, so getView binds one for position 1 (id 1). That item is
		// the landline, which becomes a tel: URI.
		numbers.performItemClick(numbers.getAdapter().getView(1, null, numbers), 1, 1);
		assertEquals("tel:0379-65550001", shadowOf(detail).getNextStartedActivity().getData().toString());
	}

	@Test
	public void detailActionFollowsTheOrderState() {
		Session.start(null);
		// opened with no state (a message or push): the backend's status decides
		OrderDetailActivity unpaid = detail(Session.UNPAID, null);
		// With no state extra the backend's status "1" still turns the button into pay, with price
		// and count as in the list.
		Intent pay = tap(unpaid, R.id.btnOrderPay);
		assertEquals(OrderConfirmActivity.class.getName() + " 58.00 1 " + Session.UNPAID, screen(pay) + " " + pay.getStringExtra("sellPrice") + " "
				+ pay.getStringExtra("orderCount") + " " + pay.getStringExtra("orderNo"));

		OrderDetailActivity used = detail(Session.USED, "3");
		// State "3": the button invites a review, and the one ticket (status 2) shows as used.
		assertEquals("评价领红包 已使用\n", text(used, R.id.btnOrderPay) + " " + text(((LinearLayout) used.findViewById(R.id.layTickets))
				.getChildAt(0).findViewById(R.id.tvTicketState)));
		assertEquals(OrderEvaluateActivity.class.getName(), screen(tap(used, R.id.btnOrderPay)));

		// State "8": the refund detail link shows, and the ticket with status 3 reads as refunded.
		OrderDetailActivity refunding = detail(Session.REFUNDING, "8");
		assertTrue(refunding.findViewById(R.id.layRefundDetail).isShown());
		assertTrue(text(refunding.findViewById(R.id.layTickets)).contains("已退款"));
		assertEquals(RefundDetailActivity.class.getName(), screen(tap(refunding, R.id.layRefundDetail)));

		// State "4": the action button is gone and layTicket shows.
		OrderDetailActivity reviewed = detail(Session.REVIEWED, "4");
		assertEquals(View.GONE, reviewed.findViewById(R.id.btnOrderPay).getVisibility());
		assertTrue(reviewed.findViewById(R.id.layTicket).isShown());

		// An order number absent from the seed, sent with no state, ends in the backend's
		// not-found message as a toast.
		Backend.launch(intent(OrderDetailActivity.class).putExtra("orderNo", "20150101000000009"));
		toast("订单不存在");
	}
}
