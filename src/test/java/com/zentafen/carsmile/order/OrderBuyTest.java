/*
 * Exercises buying. OrderConfirmActivity prices an order from count and unit price and submits it.
 * OrderPayActivity splits the total between the fund, the account balance and an online method.
 * OrderPaySucActivity shows the ticket codes and QR image. confirm builds the Intent the goods
 * detail would send, and submit returns the payment Intent that follows. The payment SDK classes
 * expose static setters that fix each provider's answer. tearDown restores these and the default
 * Locale so no test's settings carry into the next.
 */
package com.zentafen.carsmile.order;

import static com.zentafen.carsmile.order.Session.intent;
import static com.zentafen.carsmile.order.Session.text;
import static com.zentafen.carsmile.order.Session.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.yobn.baselib.view.pullrefresh.PullToRefreshListView;
import com.zentafen.carsmile.Backend;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.OrderConfirmActivity;
import com.zentafen.carsmile.activity.OrderDetailActivity;
import com.zentafen.carsmile.activity.OrderListActivity;
import com.zentafen.carsmile.activity.OrderPayActivity;
import com.zentafen.carsmile.activity.OrderPaySucActivity;
import com.zentafen.carsmile.wxapi.WXPayEntryActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Buying: the order screen, payment by account and by the online providers' stand-ins, and the success screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderBuyTest {
	/**
	 * Read when the test instance is created, so tearDown can restore it after the first test
	 * switches to Germany.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		// Restores the answers the online test starts from: a cancelled payment for each provider
		// and no bank app installed.
		PayTask.setResultStatus("6001");
		WXAPIFactory.setPayErrCode(-2);
		UPPayAssistEx.setInstalled(false);
		UPPayAssistEx.setPayResult("cancel");
		Backend.stop();
	}

	/** The order screen as the goods detail opens it. */
	private OrderConfirmActivity confirm(String goodsId, String title, String price) {
		return Backend.launch(intent(OrderConfirmActivity.class).putExtra("goodsID", goodsId).putExtra("goodsName", title).putExtra("sellPrice", price));
	}

	/** Submits the count and returns the payment screen's Intent. */
	private Intent submit(OrderConfirmActivity confirm, int count) {
		((EditText) confirm.findViewById(R.id.etShopNum)).setText(String.valueOf(count));
		confirm.findViewById(R.id.btnConfirm).performClick();
		// Returns the next Intent that confirm starts, read through Backend.nextStarted.
		return Backend.nextStarted(confirm);
	}

	private String payButton(Activity pay) {
		return text(pay, R.id.btnOrderPay);
	}

	private void pay(Activity pay) {
		pay.findViewById(R.id.btnOrderPay).performClick();
	}

	private String started(Activity activity) {
		return Backend.nextStarted(activity).getComponent().getClassName();
	}

	@Test
	public void confirmKeepsTheCountInBoundsThenSubmitsAndEditsTheOrder() {
		Session.start(null);
		OrderConfirmActivity confirm = confirm("1001", "普通洗车(5座轿车)", "25.00");
		EditText count = (EditText) confirm.findViewById(R.id.etShopNum);
		// With one unit at 25.00, the unit price, subtotal and amount are equal and the count
		// shows one ticket.
		assertEquals("普通洗车(5座轿车)\n￥25.00\n￥25.00\n￥25.00\n(共1张)",
				String.join("\n", text(confirm, R.id.tvGoodsName), text(confirm, R.id.tvUnitPrice), text(confirm, R.id.tvSubtotal),
						text(confirm, R.id.tvAmount), text(confirm, R.id.tvTicketCount)));
		// Minus is disabled at one; two adds make three (3 × 25.00 = 75.00), and three minus
		// clicks stop at one, so the last click does nothing.
		assertFalse(confirm.findViewById(R.id.btnMinus).isEnabled());
		confirm.findViewById(R.id.btnAdd).performClick();
		confirm.findViewById(R.id.btnAdd).performClick();
		assertEquals("￥75.00 (共3张)", text(confirm, R.id.tvAmount) + " " + text(confirm, R.id.tvTicketCount));
		assertTrue(confirm.findViewById(R.id.btnMinus).isEnabled());
		for (int i = 0; i < 3; i++) {
			confirm.findViewById(R.id.btnMinus).performClick();
		}
		assertEquals("1", count.getText().toString());
		assertFalse(confirm.findViewById(R.id.btnMinus).isEnabled());
		// A count above the cap is clamped to 10000, giving 10000 × 25.00 = 250000.00.
		count.setText("20000");
		assertEquals("10000 ￥250000.00", count.getText() + " " + text(confirm, R.id.tvSubtotal));
		// An empty count and a zero count are both refused with the same message.
		for (String none : new String[] { "", "0" }) {
			count.setText(none);
			confirm.findViewById(R.id.btnConfirm).performClick();
			toast("请输入购买数量");
		}

		Intent payment = submit(confirm, 2);
		assertEquals(OrderPayActivity.class.getName(), payment.getComponent().getClassName());
		String orderNo = payment.getStringExtra("orderNo");
		// Two units make 50.00; the Intent also carries the account balance of 200 and a fund
		// deduction of 50.
		assertEquals(50f, payment.getFloatExtra("totalPrice", 0), 0);
		assertEquals(200f, payment.getFloatExtra("amount", 0), 0);
		assertEquals(50f, payment.getFloatExtra("smileFund", 0), 0);

		// the backend holds it unpaid: the newest row of 待付款, whose button reopens it for editing
		OrderListActivity unpaid = Backend.launch(intent(OrderListActivity.class).putExtra("orderState", "1"));
		ListView list = ((PullToRefreshListView) unpaid.findViewById(R.id.lvOrder)).getRefreshableView();
		// Row 0 is the newest unpaid order, the one just submitted with quantity 2.
		Backend.await("the unpaid orders", () -> Session.rows(list) == 2);
		assertTrue(text(Session.row(list, 0)), text(Session.row(list, 0)).contains("数量:2\n￥50.00"));
		Locale.setDefault(Locale.GERMANY); // a device that writes 25,00 and 75,00
		Session.row(list, 0).findViewById(R.id.btnOrderOP).performClick();
		Intent edit = shadowOf(unpaid).getNextStartedActivity();
		// The row's button reopens OrderConfirmActivity for the same orderNo, showing its count of
		// 2.
		assertEquals(orderNo, edit.getStringExtra("orderNo"));
		OrderConfirmActivity again = Backend.launch(edit);
		assertEquals("(共2张)", text(again, R.id.tvTicketCount));
		// Resubmitting with three keeps the orderNo and reprices it to 3 × 25.00 = 75.00, even
		// with a default locale that writes decimal commas.
		Intent repriced = submit(again, 3);
		assertEquals(orderNo, repriced.getStringExtra("orderNo"));
		assertEquals(75f, repriced.getFloatExtra("totalPrice", 0), 0);
	}

	@Test
	public void accountPaysWhatItCoversAndNothingLeftToPayOpensTheSuccess() {
		Session.start(null);
		OrderPayActivity pay = Backend.launch(submit(confirm("1002", "精致洗车+内饰吸尘", "58.00"), 2));
		// 2 × 58.00 = 116.0, the balance is 200.0, and the fund may cover 50.0 of this order.
		assertEquals("￥116.0 账户余额:￥200.0 笑基金:本单可抵扣￥50.0", text(pay, R.id.tvTotalPay) + " " + text(pay, R.id.tvBalance) + " "
				+ text(pay, R.id.tvSmileFund));
		assertTrue(((CheckBox) pay.findViewById(R.id.cbSmileFund)).isChecked());
		// The fund is checked by default, so the button asks for 116 − 50 = 66.00.
		assertEquals("确认支付￥66.00", payButton(pay));
		ListView methods = (ListView) pay.findViewById(R.id.lvOnlinePay);
		assertEquals("支付宝\n推荐有支付宝账号的用户使用\n微信\n推荐安装维修5.0及以上版本的使用\n银联\n支持储蓄卡、信用卡、无需开通网银\n",
				text(Session.row(methods, 0)) + text(Session.row(methods, 1)) + text(Session.row(methods, 2)));

		// Selecting the balance covers the remaining 66 out of 200, so nothing is left to pay and
		// the online methods are disabled.
		pay.findViewById(R.id.layBalance).performClick();
		assertEquals("确认支付￥0.00 ￥0.00", payButton(pay) + " " + text(pay, R.id.tvRequirePay));
		assertFalse(methods.isEnabled());
		// Turning the fund off still leaves 0.00, because the balance alone covers 116; turning it
		// back on restores the split of 50 from the fund and 66 from the balance.
		pay.findViewById(R.id.laySmileFund).performClick();
		assertEquals("确认支付￥0.00", payButton(pay));
		pay.findViewById(R.id.laySmileFund).performClick();
		pay(pay);
		// With nothing left to pay online, paying opens the success screen with the goods name.
		Intent success = Backend.nextStarted(pay);
		assertEquals(OrderPaySucActivity.class.getName(), success.getComponent().getClassName());
		assertEquals("精致洗车+内饰吸尘", success.getStringExtra("goodsName"));

		// A second payment of the same order is refused.
		pay(pay);
		toast("订单已支付,无需重复支付");
		// the fund paid 50 and the balance the other 66
		Intent next = submit(confirm("1001", "普通洗车(5座轿车)", "25.00"), 1);
		// The balance is now 200 − 66 = 134, and the fund offered is 0 because it was used up.
		assertEquals(134f, next.getFloatExtra("amount", 0), 0);
		assertEquals(0f, next.getFloatExtra("smileFund", -1), 0);
	}

	@Test
	public void onlinePaymentsStayUnpaidUntilTheProviderSaysPaid() {
		Session.start(null);
		OrderPayActivity pay = Backend.launch(submit(confirm("1003", "全车打蜡套餐", "128.00"), 1));
		ListView methods = (ListView) pay.findViewById(R.id.lvOnlinePay);
		// Unchecking the fund leaves the whole 128.00 to the online method, with row 0 selected
		// first.
		pay.findViewById(R.id.laySmileFund).performClick();
		assertEquals("确认支付￥128.00", payButton(pay));

		// With the default status "6001" the payment is cancelled and nothing starts; after
		// setting "9000" it succeeds.
		pay(pay);
		toast("用户中途取消支付");
		assertNull(shadowOf(pay).getNextStartedActivity());
		PayTask.setResultStatus("9000");
		pay(pay);
		assertEquals(OrderPaySucActivity.class.getName(), started(pay));
		toast("支付成功");

		// Row 1 starts WXPayEntryActivity, and launching that screen reports the result: error
		// code -2 is a cancel and 0 opens the success screen.
		methods.performItemClick(Session.row(methods, 1), 1, 0);
		pay(pay);
		Intent wechat = Backend.nextStarted(pay);
		assertEquals(WXPayEntryActivity.class.getName(), wechat.getComponent().getClassName());
		Backend.launch(wechat);
		toast("你已取消了本次订单的支付");
		assertNull(shadowOf(pay).getNextStartedActivity());
		WXAPIFactory.setPayErrCode(0);
		pay(pay);
		Backend.launch(Backend.nextStarted(pay));
		assertEquals(OrderPaySucActivity.class.getName(), started(pay));

		// Row 2 first reports the app as missing, then a cancel, then success once the result is
		// "success".
		methods.performItemClick(Session.row(methods, 2), 2, 0);
		pay(pay);
		toast("没有安装银联应用");
		UPPayAssistEx.setInstalled(true);
		pay(pay);
		toast("你已取消了本次订单的支付");
		UPPayAssistEx.setPayResult("success");
		pay(pay);
		assertEquals(OrderPaySucActivity.class.getName(), started(pay));
		toast("支付成功");

		// no provider told the backend: the order is still unpaid, and the account can pay it
		pay.findViewById(R.id.laySmileFund).performClick();
		// The balance of 200 covers 128.00, and the success screen opens, showing the order was
		// still unpaid.
		pay.findViewById(R.id.layBalance).performClick();
		pay(pay);
		assertEquals(OrderPaySucActivity.class.getName(), started(pay));
	}

	@Test
	public void successShowsTheTicketCodesAndQrAndOpensTheOrder() {
		Session.start(null);
		// The PAID order has two tickets, whose codes load asynchronously.
		OrderPaySucActivity success = Backend.launch(intent(OrderPaySucActivity.class).putExtra("orderNo", Session.PAID)
				.putExtra("goodsName", "普通洗车(5座轿车)"));
		LinearLayout tickets = (LinearLayout) success.findViewById(R.id.layTickets);
		Backend.await("the ticket codes", () -> tickets.getChildCount() == 2);
		assertEquals("密码:\n2016 0110 0001\n密码:\n2016 0110 0002\n", text(tickets));
		ImageView qr = (ImageView) success.findViewById(R.id.ivCodeImg);
		Backend.await("the QR image", () -> qr.getDrawable() != null);
		// The memory cache key must start with the order's QR image URI because the key carries
		// more than the URI.
		assertTrue(ImageLoader.getInstance().getMemoryCache().keys().stream()
				.anyMatch(k -> k.startsWith("http://img.shop.example/qrcode/" + Session.PAID + ".png")));

		success.findViewById(R.id.layOrderDetail).performClick();
		Intent detail = shadowOf(success).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The order detail opens for the same order with state "2".
		assertEquals(Session.PAID + " 2", detail.getStringExtra("orderNo") + " " + detail.getStringExtra("orderState"));
	}
}
