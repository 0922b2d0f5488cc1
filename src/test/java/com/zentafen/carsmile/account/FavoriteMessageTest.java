/*
 * Covers the favourites screen with its two tabs, the message centre with the home tab's unread
 * badge, and pass-through push messages, all against the seeded backend with the seed token kept.
 * setUp waits for the home tab's banner pager to get an adapter before any test reads that tab.
 * Screens are opened from mine-tab rows, and lists are read once their rows appear. Each started
 * screen is checked by its intent's short class name and extras. Pushes are sent as broadcasts,
 * and a shadowed running task decides whether the app counts as on top.
 */
package com.zentafen.carsmile.account;

import static com.zentafen.carsmile.account.Accounts.mineTab;
import static com.zentafen.carsmile.account.Accounts.open;
import static com.zentafen.carsmile.account.Accounts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.zentafen.carsmile.Backend;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.BalanceLogActivity;
import com.zentafen.carsmile.activity.FavoriteActivity;
import com.zentafen.carsmile.activity.MainActivity;
import com.zentafen.carsmile.activity.MessageTypeActivity;
import com.zentafen.carsmile.config.LocSession;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** 收藏 with its two tabs, the message centre with the unread count, and push messages. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteMessageTest {
	/**
	 * The main screen from setUp; its home and mine tabs are looked up in its pager on each use
	 * rather than kept.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		Accounts.startBackend();
		Accounts.keepToken(Accounts.TOKEN);
		main = Accounts.mine();
		// The home tab is the pager child holding lvStores; within() is used because the tabs
		// share some ids.
		final View home = Accounts.within(Accounts.pager(main.get()), R.id.lvStores);
		Backend.await("the home data", () -> ((ViewPager) home.findViewById(R.id.myviewpager)).getAdapter() != null);
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/** The home tab's unread badge ("" when hidden). */
	private String homeBadge() {
		View home = Accounts.within(Accounts.pager(main.get()), R.id.lvStores);
		// A hidden badge reads as "", so tests can compare against "" once every message is read.
		return home.findViewById(R.id.layMsgCount).getVisibility() == View.VISIBLE ? text(home.findViewById(R.id.tvMsgCount)).trim() : "";
	}

	private static String startedBy(Activity a) {
		// getNextStartedActivity consumes the intent, so each call sees the next screen started
		// since the last one, and "" means none.
		Intent next = shadowOf(a).getNextStartedActivity();
		// The short class name loses ".activity.", so GoodsDetailActivity with goodsID 1002 gives
		// GoodsDetailActivityBundle[{goodsID=1002}].
		return next == null ? "" : next.getComponent().getShortClassName().replace(".activity.", "") + next.getExtras();
	}

	/** The favourites list whose rows show the text (both tabs' lists share one id). */
	private static ListView favourites(FavoriteActivity fav, final String rowText) {
		// A one-element array lets the lambda hand the matching view back out.
		final View[] found = new View[1];
		Backend.await("the list with " + rowText, () -> {
			for (int i = 0; i < Accounts.pager(fav).getChildCount(); i++) {
				View pull = Accounts.pager(fav).getChildAt(i).findViewById(R.id.pull_refresh_list);
				// Idling the main looper lets pending list updates land before the text is read.
				ShadowLooper.idleMainLooper();
				if (text(pull).contains(rowText)) {
					found[0] = pull;
				}
			}
			return found[0] != null;
		});
		// Passing 0 waits only until the adapter holds more than the pull header.
		return Accounts.rows(found[0], 0);
	}

	private static void longPressAndDelete(ListView list, int position) {
		// The long-click listener is called directly, with the row's position also passed as its
		// id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// 删除 is the negative button; it is checked before it is tapped.
		assertEquals("删除", confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void favouritesListBothTabsOpenTheDetailAndDeleteOnLongPress() {
		FavoriteActivity fav = open(main.get(), mineTab(main.get()), R.id.layFavor);
		String tabs = text(fav.findViewById(R.id.indicator));
		// The tab labels carry the seed's counts: one goods and two shops.
		assertTrue(tabs, tabs.contains("商品(1)") && tabs.contains("商家(2)"));
		// The goods list is told apart by 已售 in its rows, and the shops list by 人评价.
		ListView goods = favourites(fav, "已售");
		assertTrue(text(goods).contains("精致洗车+内饰吸尘"));
		// Row 0 is the pull header, so row 1 is the first item.
		goods.performItemClick(goods.getChildAt(1), 1, 0);
		assertEquals("GoodsDetailActivityBundle[{goodsID=1002}]", startedBy(fav));

		final ListView shops = favourites(fav, "人评价");
		// Three rows: the header plus two shops.
		assertEquals(3, shops.getCount());
		assertTrue(text(shops.getChildAt(2)).contains("洛阳车之美洗车中心"));
		shops.performItemClick(shops.getChildAt(2), 2, 0);
		assertEquals("ShopDetailActivityBundle[{storeID=1}]", startedBy(fav));
		// A shop is removed by long press and its confirmation, a goods row by its drag handle;
		// each wait passes once its list has lost one row.
		longPressAndDelete(shops, 2);
		Backend.await("the row to go", () -> shops.getCount() == 2);
		assertTrue(!text(shops).contains("洛阳车之美洗车中心"));
		goods.getChildAt(1).findViewById(R.id.drag_handle).performClick();
		Backend.await("the goods row to go", () -> goods.getCount() == 1);

		main.pause().resume();
		// The mine tab's favourite count goes from three (one goods and two shops) to 1 after the
		// two deletes, read after a resume.
		Backend.await("the new count", () -> text(mineTab(main.get()).findViewById(R.id.tvFavor)).trim().equals("1"));
		LocSession.userToken = "0000";
		// With a rejected token the delete shows the refusal, and the list keeps both rows.
		assertEquals("登录已失效,请重新登录", Accounts.toast(() -> longPressAndDelete(shops, 1)));
		assertEquals(2, shops.getCount());
	}

	@Test
	public void messagesShowUnreadDotsAndOpenTheirTargetsAsTheyAreRead() {
		// The seed's unread messages give a badge of 3 before any is read.
		assertEquals("3", homeBadge());
		MessageTypeActivity messages = open(main.get(), mineTab(main.get()), R.id.layRight);
		final ListView list = Accounts.rows(messages.findViewById(R.id.pull_refresh_list_sideslip), 5);
		String titles = "";
		// Rows 1 to 5 are joined as title plus * for an unread dot, e.g. 验证成功*.
		for (int i = 1; i <= 5; i++) {
			titles += text(list.getChildAt(i).findViewById(R.id.contact_book_name)).trim()
					+ (list.getChildAt(i).findViewById(R.id.ivRedPonit).getVisibility() == View.VISIBLE ? "*" : "") + ",";
		}
		assertEquals("验证成功*,系统通知*,春季养车节*,您收到一个红包,余额变动,", titles);

		// Each tap holds the row, the screen it should start ("" for none), and the badge after it
		// is read. Row 5 was already read, so the badge stays at 1; reading row 2 hides the badge.
		String[][] taps = { { "3", "WebActivityBundle[{domainUrl=http://m.shop.example/pages/spring.html}]", "2" },
				{ "1", "OrderDetailActivityBundle[{orderNo=201601051000}]", "1" },
				{ "5", "BalanceLogActivityBundle[{action=" + BalanceLogActivity.ACTION_BALANCE + "}]", "1" }, { "2", "", "" } };
		for (String[] t : taps) {
			final int position = Integer.parseInt(t[0]);
			list.performItemClick(list.getChildAt(position), position, 0);
			assertEquals(t[1], startedBy(messages));
			Backend.await("the message read", () -> list.getChildAt(position).findViewById(R.id.ivRedPonit).getVisibility() == View.GONE);
			assertEquals(t[2], homeBadge());
		}

		// Rows 4 and 5 are deleted by their drag handles; only the second delete's toast is
		// checked.
		list.getChildAt(4).findViewById(R.id.drag_handle).performClick();
		assertEquals("删除成功", Accounts.toast(() -> list.getChildAt(5).findViewById(R.id.drag_handle).performClick()));
		Backend.await("both rows to go", () -> list.getCount() == 4);
		assertTrue(!text(list).contains("您收到一个红包") && !text(list).contains("余额变动") && text(list).contains("春季养车节"));
		// tvNavFinish opens the clear-all confirmation. Its negative button empties the inbox,
		// leaving only the header row and the 暂无数据 tip.
		messages.findViewById(R.id.tvNavFinish).performClick();
		assertEquals("消息已清空", Accounts.toast(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()));
		assertEquals(1, list.getCount());
		assertEquals("暂无数据", text(messages, R.id.app_loading_tip).trim());

		// Reopening from the mine tab shows the clearing reached the backend.
		final MessageTypeActivity again = open(main.get(), mineTab(main.get()), R.id.layRight);
		Backend.await("the empty inbox", () -> text(again, R.id.app_loading_tip).trim().equals("暂无数据"));
	}

	@Test
	public void listsShowTheRefusalOfARejectedToken() {
		// Both lists load after the token is replaced, so each shows the refusal in its loading
		// tip.
		LocSession.userToken = "0000";
		Activity[] screens = { open(main.get(), mineTab(main.get()), R.id.layRight), open(main.get(), mineTab(main.get()), R.id.layWallet) };
		for (final Activity a : screens) {
			Backend.await("the refusal", () -> text(a, R.id.app_loading_tip).trim().equals("登录已失效,请重新登录"));
		}
	}

	/** The XG service delivers a pass-through message, the app being on top or not. */
	private static void push(boolean foreground, String type, String value) {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		// The top task's package decides whether the app counts as on top; any other package puts
		// it in the background.
		top.topActivity = new ComponentName(foreground ? RuntimeEnvironment.getApplication().getPackageName() : "com.android.launcher", "Top");
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		// The broadcast is limited to the app's package. custom_content carries the type and a raw
		// JSON value, so strings come quoted and the red envelope comes as an object.
		app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName())
				.putExtra("title", "标题" + type).putExtra("content", "内容" + type)
				.putExtra("custom_content", "{\"type\":\"" + type + "\",\"value\":" + value + "}"));
		// Idling delivers the broadcast and runs whatever the receiver posts to the main looper.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pushOpensItsPageOnTopOrPostsANotificationAndCountsUnread() {
		Application app = RuntimeEnvironment.getApplication();
		String hb = "{\"id\":\"1\",\"greetings\":\"恭喜发财\",\"price\":\"5.00\",\"name\":\"洗车中心\",\"img_url\":\"\"}";
		// Each push holds the type, the value, the screen opened, one extra as name=value, and the
		// badge after it. The four counted pushes take the badge from 3 to 7.
		String[][] pushes = { { "1", "\"\"", "BalanceLogActivity", "action=1", "4" }, { "2", hb, "OpenRedEnvelopeActivity", "hongbaoInfo=" + hb, "5" },
				{ "3", "\"201601051000\"", "OrderDetailActivity", "orderNo=201601051000", "6" },
				{ "100", "\"http://m.shop.example/a.html\"", "WebActivity", "domainUrl=http://m.shop.example/a.html", "7" } };
		for (String[] p : pushes) {
			push(true, p[0], p[1]);
			Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals("com.zentafen.carsmile.activity." + p[2], opened.getComponent().getClassName());
			// The extra is split at its first = only, because the red envelope's JSON could
			// contain more.
			String[] extra = p[3].split("=", 2);
			assertEquals(extra[1], String.valueOf(opened.getExtras().get(extra[0])));
			assertEquals(p[4], homeBadge());
		}
		// At least one of these pushes also sent the intent_broadcast_verify_success broadcast.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getAction().equals("intent_broadcast_verify_success")));
		// Type 101 on top starts no screen and leaves the badge at 7.
		push(true, "101", "\"\"");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("7", homeBadge());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		push(false, "100", "\"http://m.shop.example/b.html\"");
		push(false, "101", "\"\"");
		// In the background no screen starts; both pushes post a notification instead.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(2, posted.size());
		String targets = "";
		for (Notification n : posted) {
			Intent target = shadowOf(n.contentIntent).getSavedIntent();
			int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
			// Only these five flags are compared, so any other flag on the intent does not affect
			// the check.
			assertEquals(flags, target.getFlags() & flags);
			targets += n.extras.getString(Notification.EXTRA_TITLE) + ":" + target.getComponent().getShortClassName() + target.getStringExtra("domainUrl") + ",";
		}
		// Type 100 targets WebActivity with its URL, and type 101 targets the main screen with no
		// URL.
		assertTrue(targets, targets.contains("标题100:.activity.WebActivityhttp://m.shop.example/b.html,")
				&& targets.contains("标题101:.activity.MainActivitynull,"));
		// The two background pushes raise the badge by one, from 7 to 8.
		assertEquals("8", homeBadge());

		// With no token kept, a push on top leaves the badge at 8.
		Accounts.keepToken("");
		push(true, "1", "\"\"");
		assertEquals("8", homeBadge());
	}
}
