package com.zentafen.carsmile.account;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yobn.baselib.util.PreferencesUtils;
import com.yobn.baselib.view.pullrefresh.PullToRefreshBase;
import com.yobn.baselib.view.pullrefresh.PullToRefreshListView;
import com.zentafen.carsmile.Backend;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.MainActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The account tests' shared steps: a backend whose seed user 13800000000 holds a live token (and,
 * for the badges and paged logs, 100 unpaid orders, one paid, 13 balance entries, an order message
 * and no nickname), logging in through the preferences as MainActivity reads them, and the
 * screens' texts and toasts.
 */
final class Accounts {
	/**
	 * TOKEN is the seed user's live token; startBackend writes it into that user's tokens.
	 */
	static final String MOBILE = "13800000000", TOKEN = "5eed0000000000000000000000000001";

	static void startBackend() {
		try {
			// The seed named by the backend.seed system property is read and edited in memory,
			// then written to a temporary copy, so the seed file itself never changes.
			JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed"))),
					StandardCharsets.UTF_8)).getAsJsonObject();
			// The first user is the one logged in as MOBILE.
			JsonObject user = seed.getAsJsonArray("users").get(0).getAsJsonObject();
			JsonArray tokens = new JsonArray();
			tokens.add(TOKEN);
			user.add("tokens", tokens);
			// A blank nickname makes the nickname editor open empty.
			user.addProperty("nick_name", "");
			// Eleven balance entries, amounts 199.00 down to 189.00.
			for (int i = 1; i <= 11; i++) {
				user.getAsJsonArray("logs").add(JsonParser.parseString("{type:'2',remark:'消费" + i + "',add_time:'2015-12-" + (10 + i)
						+ " 10:00',value:'-1.00',amount:'" + (200 - i) + ".00'}"));
			}
			JsonArray orders = new JsonArray();
			// 101 orders, i = 0..100: order_no 201601051000 up to 201601051100; only i == 0 has
			// status "2", the one the order message points at.
			for (int i = 0; i <= 100; i++) {
				orders.add(JsonParser.parseString("{order_no:'20160105" + (1000 + i) + "',user:'" + MOBILE + "',goods_id:'1001',status:'"
						+ (i == 0 ? "2" : "1") + "',datetime:'2016-01-05 12:00',count:1,amount:25,tickets:[{ticket:'8800" + i + "',status:1}]}"));
			}
			seed.add("orders", orders);
			// An unread message of type 3 whose value is order 201601051000.
			seed.getAsJsonArray("messages").add(JsonParser.parseString("{id:'5',user:'" + MOBILE
					+ "',type:'3',value:'201601051000',title:'验证成功',content:'您的笑券已验证',post_time:'2016-01-09 10:00'}"));
			// The copy is deleted when the JVM exits.
			File file = File.createTempFile("seed", ".json");
			file.deleteOnExit();
			Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
			Backend.start(file.getPath());
		} catch (IOException e) {
			// A seed that cannot be read or written fails the test.
			throw new AssertionError(e);
		}
		// These statics outlive a test in the same JVM, so each test starts logged out; keepToken
		// must come after this.
		LocSession.userToken = "";
		LocSession.userInfo = null;
		LocSession.unMsgCount = 0;
	}

	/** The token as a login leaves it, for MainActivity to read at start. */
	static void keepToken(String token) {
		// Stored under the uCredentials string resource, the key MainActivity reads.
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getString(R.string.uCredentials), token);
		LocSession.userToken = token;
	}

	static String savedToken() {
		return PreferencesUtils.getString(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getString(R.string.uCredentials));
	}

	/** The main screen on its "我的" tab, once user_center has answered (logged in) or at once. */
	static ActivityController<MainActivity> mine() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		((ViewGroup) main.get().findViewById(R.id.indicator)).getChildAt(2).performClick();
		final TextView balance = (TextView) main.get().findViewById(R.id.tvBalance);
		// The balance shows "正在加载" until the mine tab has its data.
		Backend.await("the mine tab", () -> !balance.getText().toString().startsWith("正在加载"));
		return main;
	}

	/** Taps the view and builds the screen it starts. */
	static <T extends Activity> T open(Activity from, int id) {
		return open(from, from.getWindow().getDecorView(), id);
	}

	static <T extends Activity> T open(Activity from, View root, int id) {
		root.findViewById(id).performClick();
		return Backend.launch(Backend.nextStarted(from));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	/** Every text under the view (for a list: its rows), one per line. */
	static String text(View view) {
		return Backend.text(view);
	}

	/** The toast the action shows (the app's 2 s throttle reset first). */
	static String toast(Runnable action) {
		// Zeroing preShowTime lets a toast within 2 s of the last one show; resetting ShadowToast
		// keeps an earlier toast from being returned.
		ReflectionHelpers.setStaticField(AppConfig.class, "preShowTime", 0L);
		ShadowToast.reset();
		action.run();
		// The action may answer only after the backend replies, so the toast is awaited.
		Backend.await("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the text (a dialog's or popup's button) under the view. */
	static void clickText(View root, String text) {
		// Depth-first; every view with that text is clicked, not only the first.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				clickText(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	static String tap(final Activity a, final int id) {
		return toast(() -> a.findViewById(id).performClick());
	}

	/** The list under a pull-to-refresh view once it shows rows (row 0 is the pull header). */
	static ListView rows(View pullView, int atLeast) {
		final ListView list = ((PullToRefreshListView) pullView).getRefreshableView();
		// More than atLeast, because row 0 is the pull header: atLeast 5 waits for 5 data rows.
		Backend.await(atLeast + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > atLeast);
		return list;
	}

	/** The view under root whose subtree holds the id (the main screen's tabs share some ids). */
	static View within(View root, int id) {
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				// Returns the first direct child, a page, whose subtree has the id; null when none
				// has it.
				if (((ViewGroup) root).getChildAt(i).findViewById(id) != null) {
					return ((ViewGroup) root).getChildAt(i);
				}
			}
		}
		return null;
	}

	/** The "我的" tab's view. */
	static View mineTab(Activity main) {
		return within(pager(main), R.id.laySet);
	}

	/** A finger pulls the list or scroll view down (refresh) or, at its end, up (more). */
	static void pull(View pull, boolean up) {
		View inner = ((PullToRefreshBase<?>) pull).getRefreshableView();
		if (inner instanceof ListView) {
			// Twenty scrolls of 1000 px bring the list to its end before the pull.
			for (int i = 0; i < 20; i++) {
				((ListView) inner).scrollListBy(up ? 1000 : -1000);
			}
		} else {
			inner.scrollTo(0, up ? 100000 : 0);
		}
		// Lets the scroll settle before the touch starts.
		ShadowLooper.idleMainLooper();
		// Ten moves of 40 px drag the finger 400 px from the view's centre, down for refresh, up
		// for more.
		int x = pull.getWidth() / 2, y = pull.getHeight() / 2, dy = up ? -40 : 40;
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * dy, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 10 * dy, 0));
	}

	static ViewPager pager(Activity a) {
		return (ViewPager) a.findViewById(R.id.pager);
	}
}
