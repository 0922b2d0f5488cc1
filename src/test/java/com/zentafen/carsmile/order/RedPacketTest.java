/*
 * Robolectric tests for the red-packet log, opening an envelope, and the packet detail screen
 * against the seeded backend. log waits for a row count. open clicks the envelope and waits for
 * one of three outcomes: a started page, a hint dialog, or the "already opened" tag. Whether the
 * hint dialog appears depends on the seed user's car_price, which the second test sets through
 * Session.start's edit. Each test stops the backend in tearDown.
 */
package com.zentafen.carsmile.order;

import static com.zentafen.carsmile.order.Session.intent;
import static com.zentafen.carsmile.order.Session.row;
import static com.zentafen.carsmile.order.Session.rows;
import static com.zentafen.carsmile.order.Session.text;
import static com.zentafen.carsmile.order.Session.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.yobn.baselib.view.pullrefresh.PullToRefreshListView;
import com.zentafen.carsmile.Backend;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.MapActivity;
import com.zentafen.carsmile.activity.OpenRedEnvelopeActivity;
import com.zentafen.carsmile.activity.RedPacketDetailActivity;
import com.zentafen.carsmile.activity.RedPacketLogActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Red packets: the log, opening one (into the balance or the smile fund) and its detail. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

	/**
	 * Stops the backend after every test so the next one seeds afresh.
	 */
	@After
	public void tearDown() {
		Backend.stop();
	}

	/**
	 * Polls until the log shows exactly count data rows, header excluded.
	 */
	private static ListView log(RedPacketLogActivity screen, int count) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		Backend.await(count + " red packets", () -> rows(list) == count);
		return list;
	}

	/** Taps the envelope and waits for its turn to end: the detail page it opens, or null when a dialog or toast came instead. */
	private static Intent open(Activity envelope) {
		// A lambda cannot assign a local, so the one-element array keeps the Intent it reads. The
		// Intent is checked first, so one taken in a poll is kept. Started activities are read
		// from the application, so a page started from any context is seen.
		envelope.findViewById(R.id.rl_open_red).performClick();
		Intent[] detail = new Intent[1];
		Backend.await("the envelope's answer", () -> (detail[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				|| ShadowAlertDialog.getLatestAlertDialog() != null || envelope.findViewById(R.id.tv_open_red_tag).getVisibility() == View.VISIBLE);
		return detail[0];
	}

	@Test
	public void logListsPacketsOpensTheUnopenedAndDeletes() throws Exception {
		Session.start(null);
		RedPacketLogActivity screen = Session.open(Session.mine(), R.id.layRedPacket);
		ListView list = log(screen, 3);
		// Row 0 is unopened and shows an invitation; row 1 is opened and shows its 10.00 amount.
		assertTrue(text(row(list, 0)).contains("洛阳车之美洗车中心\n2016-01-06 15:30\n快拆红包吧!"));
		assertTrue(text(row(list, 1)).contains("龙门快修保养中心\n2016-01-03 10:00\n10.00元"));
		// a packet opened elsewhere empties the log till it reloads: no stale row is left to tap
		assertEquals(0, Session.rowsWhileReloading(screen, "intent_broadcast_open_hb_success", list));
		// The reload ends with the same three packets.
		log(screen, 3);

		// An opened packet's row leads to its detail with id 2.
		Session.tapRow(list, 1);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(RedPacketDetailActivity.class.getName() + " 2", opened.getComponent().getClassName() + " " + opened.getStringExtra("id"));
		// The drag handle on row 2 deletes that packet, and two rows remain.
		row(list, 2).findViewById(R.id.drag_handle).performClick();
		toast("删除成功");
		assertEquals(2, rows(list));

		// An unopened packet starts the envelope screen with the whole packet as JSON in
		// hongbaoInfo, not just its id.
		Session.tapRow(list, 0);
		Intent unopened = shadowOf(screen).getNextStartedActivity();
		JSONObject info = new JSONObject(unopened.getStringExtra("hongbaoInfo"));
		assertEquals("1 5.00 洛阳车之美洗车中心", info.getString("id") + " " + info.getString("price") + " " + info.getString("name"));
		OpenRedEnvelopeActivity envelope = Backend.launch(unopened);
		assertEquals("洛阳车之美洗车中心 恭喜发财,洗车愉快! 5.00", text(envelope, R.id.tv_company_name) + " " + text(envelope, R.id.tv_company_greetings)
				+ " " + text(envelope, R.id.tv_price_money));
		// the user's car profile lacks its price: the packet is paid, with the hint first
		assertNull(open(envelope));
		// No page opens before the hint is dismissed. Its positive button leads to packet 1's
		// detail and finishes the envelope.
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("温馨提示 红包已到账。设置您的车主、车型和车价信息后,不再弹出该提示", shadowOf(hint).getTitle() + " " + shadowOf(hint).getMessage());
		hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks the button posted before the started page is read.
		ShadowLooper.idleMainLooper();
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RedPacketDetailActivity.class.getName() + " 1", detail.getComponent().getClassName() + " " + detail.getStringExtra("id"));
		assertTrue(envelope.isFinishing());
		// The log reloads to two rows, and packet 1 in row 0 now shows its amount.
		Backend.await("the reloaded log", () -> rows(list) == 2 && text(row(list, 0)).contains("5.00元"));
	}

	@Test
	public void openingPaysIntoTheSmileFundOnce() {
		// Giving the seed user a car_price means the hint dialog does not appear.
		Session.start(seed -> seed.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("car_price", "15"));
		RedPacketLogActivity screen = Session.open(Session.mine(), R.id.layRedPacket);
		ListView list = log(screen, 3);
		// Nothing is deleted in this test, so row 2 is packet 3.
		Session.tapRow(list, 2);
		Intent unopened = shadowOf(screen).getNextStartedActivity();
		// Without the hint, open returns the detail page directly.
		Intent detail = open(Backend.launch(unopened));
		assertEquals(RedPacketDetailActivity.class.getName() + " 3", detail.getComponent().getClassName() + " " + detail.getStringExtra("id"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A newly built main screen loads the user's data again, so it shows the totals after the
		// opening.
		Activity main = Session.mine();
		assertEquals("￥58.88 ￥200", text(main, R.id.tvSmileFund) + " " + text(main, R.id.tvBalance));

		// The same packet opened again starts no page; it shows a toast and the opened tag.
		OpenRedEnvelopeActivity again = Backend.launch(unopened);
		assertNull(open(again));
		toast("红包已经拆过了");
		assertTrue(again.findViewById(R.id.tv_open_red_tag).isShown());

		// closed while the envelope spins after a good answer: the log shows it opened, and no page opens
		Session.tapRow(log(screen, 3), 0);
		// Closing right after tapping open, before the answer arrives, still reloads the log with
		// packet 1 opened, and starts no detail page.
		OpenRedEnvelopeActivity closed = Backend.launch(shadowOf(screen).getNextStartedActivity());
		closed.findViewById(R.id.rl_open_red).performClick();
		closed.findViewById(R.id.iv_red_close).performClick();
		Backend.await("the reloaded log", () -> rows(list) == 3 && text(row(list, 0)).contains("5.00元"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Checks three packets: a shop's packet paid into the balance, a packet without location paid
	 * into the smile fund, and one with an advert.
	 */
	@Test
	public void detailShowsSenderAmountWhereItWentAndTheShop() {
		Session.start(null);
		// Packet 2 comes from a shop: it went into the balance and has no advert.
		RedPacketDetailActivity shop = Backend.launch(intent(RedPacketDetailActivity.class).putExtra("id", "2"));
		Backend.await("the packet", () -> text(shop, R.id.tvPrice).equals("10.00"));
		assertEquals("龙门快修保养中心 新年快乐,行车平安 已存入余额  可直接用于消费 龙门快修保养中心 洛龙区龙门大道与古城路交叉口", String.join(" ",
				text(shop, R.id.tvName), text(shop, R.id.tvGreet), text(shop, R.id.tvhbType), text(shop, R.id.tvShopName), text(shop, R.id.tvShopAddress)));
		assertEquals(View.GONE, shop.findViewById(R.id.layAdvert).getVisibility());
		// The shop row opens the map at the shop's coordinates. The call dialog has three items,
		// and item 0 dials the first number.
		shop.findViewById(R.id.layShopsDetail).performClick();
		Intent map = shadowOf(shop).getNextStartedActivity();
		assertEquals(MapActivity.class.getName() + " 112.495 34.628", map.getComponent().getClassName() + " " + map.getStringExtra("lng") + " "
				+ map.getStringExtra("lat"));
		shop.findViewById(R.id.layCallTel).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		ListView numbers = (ListView) call.findViewById(R.id.lvBook);
		assertEquals(3, numbers.getAdapter().getCount());
		numbers.performItemClick(numbers.getAdapter().getView(0, null, numbers), 0, 0);
		assertEquals("tel:13837900002", shadowOf(shop).getNextStartedActivity().getData().toString());

		// Packet 3 went into the smile fund. With no location, tapping the shop shows a toast
		// instead of the map.
		RedPacketDetailActivity platform = Backend.launch(intent(RedPacketDetailActivity.class).putExtra("id", "3"));
		Backend.await("the packet", () -> text(platform, R.id.tvPrice).equals("8.88"));
		assertEquals("已存入笑基金  可直接用于消费", text(platform, R.id.tvhbType));
		platform.findViewById(R.id.layShopsDetail).performClick();
		toast("没有可用的位置信息");

		// Only packet 1 has an advert, and its layout appears once loaded.
		RedPacketDetailActivity advert = Backend.launch(intent(RedPacketDetailActivity.class).putExtra("id", "1"));
		Backend.await("the advert", () -> advert.findViewById(R.id.layAdvert).getVisibility() == View.VISIBLE);
	}
}
