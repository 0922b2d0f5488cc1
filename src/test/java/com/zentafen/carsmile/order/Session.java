package com.zentafen.carsmile.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yobn.baselib.util.PreferencesUtils;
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
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts a test logged in as the seed's user (a seed copy whose user carries a token, the token in
 * preferences and LocSession) with five orders of hers, and the steps the order tests share.
 */
final class Session {
	/**
	 * The same token goes into the seed user's tokens, the preferences and LocSession, so the app
	 * and the backend agree on the user.
	 */
	static final String TOKEN = "0a1b2c3d4e5f60718293a4b5c6d7e8f9";
	/** Orders by state: unpaid 1002 x1, paid 1001 x2 (two unused codes), refunding 1013, used 1011, reviewed 1005. */
	static final String UNPAID = "20160111100000002", PAID = "20160110093000001", REFUNDING = "20160109080000005",
			USED = "20160108150000003", REVIEWED = "20160105120000004";
	/**
	 * This is lenient JSON with unquoted keys and single quotes, which Gson's parser accepts. The
	 * array order and descending datetimes match the all-orders list from top to bottom.
	 */
	private static final String ORDERS = "[{order_no:'" + UNPAID + "',user:'13800000000',goods_id:'1002',status:'1',datetime:'2016-01-11 10:00',count:1,amount:58},"
			+ "{order_no:'" + PAID + "',user:'13800000000',goods_id:'1001',status:'2',datetime:'2016-01-10 09:30',count:2,amount:50,"
			+ "tickets:[{ticket:'201601100001',status:1},{ticket:'201601100002',status:1}]},"
			+ "{order_no:'" + REFUNDING + "',user:'13800000000',goods_id:'1013',status:'8',datetime:'2016-01-09 08:00',count:1,amount:98,tickets:[{ticket:'201601090005',status:3}]},"
			+ "{order_no:'" + USED + "',user:'13800000000',goods_id:'1011',status:'3',datetime:'2016-01-08 15:00',count:1,amount:880,tickets:[{ticket:'201601080003',status:2}]},"
			+ "{order_no:'" + REVIEWED + "',user:'13800000000',goods_id:'1005',status:'4',datetime:'2016-01-05 12:00',count:1,amount:199,tickets:[{ticket:'201601050004',status:2}]}]";

	private Session() {
	}

	/** A backend on the seed with the token and orders, changed first by edit (the seed's root; may be null). */
	static void start(Consumer<JsonObject> edit) {
		try {
			// The backend.seed system property must name the seed file. Without it, Paths.get is
			// handed null and throws.
			JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed"))),
					StandardCharsets.UTF_8)).getAsJsonObject();
			JsonObject user = seed.getAsJsonArray("users").get(0).getAsJsonObject();
			user.add("tokens", JsonParser.parseString("['" + TOKEN + "']"));
			seed.add("orders", JsonParser.parseString(ORDERS));
			// The edit runs after the token and orders are added, so it can change those too.
			if (edit != null) {
				edit.accept(seed);
			}
			File file = File.createTempFile("seed", ".json");
			// The temp file is removed when the JVM exits.
			file.deleteOnExit();
			Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
			Backend.start(file.getPath());
		} catch (IOException e) {
			// Wrapping the exception means tests need no throws clause for seed I/O.
			throw new IllegalStateException(e);
		}
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getString(R.string.uCredentials), TOKEN);
		LocSession.userToken = TOKEN;
		// Cleared so mine() waits for this session's user and not one left by an earlier test.
		LocSession.userInfo = null;
		// Lets the first toast show at once.
		ReflectionHelpers.setStaticField(AppConfig.class, "preShowTime", 0L);
	}

	/** The main screen on its "我的" tab, once the user's data has loaded. */
	static Activity mine() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(2).performClick();
		// The wait ends once the user's data has loaded.
		Backend.await("the user's data", () -> LocSession.userInfo != null);
		return main;
	}

	/** Taps the view and builds the screen it starts. */
	static <T extends Activity> T open(Activity from, int id) {
		from.findViewById(id).performClick();
		return Backend.launch(Backend.nextStarted(from));
	}

	static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** Waits for the toast, then lets the next one show at once. */
	static void toast(String text) {
		Backend.await("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Cleared so a later wait for the same text needs a new toast.
		ShadowToast.reset();
		ReflectionHelpers.setStaticField(AppConfig.class, "preShowTime", 0L);
	}

	/** Row i of a list (its data index: the pull-to-refresh header row is skipped), bound afresh. */
	static View row(ListView list, int i) {
		// With no view to reuse, each call binds a fresh row.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static void tapRow(ListView list, int i) {
		// The click position counts the header, as the list's listener sees it.
		list.performItemClick(row(list, i), i + list.getHeaderViewsCount(), 0);
	}

	static int rows(ListView list) {
		// A list with no adapter yet counts as having no rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/**
	 * Sends the broadcast that reloads the list and runs the main looper one task at a time until the list's data is
	 * gone, before the reload answers; returns the rows the list then counts: those it lays out and lets a user tap.
	 */
	static int rowsWhileReloading(Activity a, String action, ListView list) {
		a.sendBroadcast(new Intent(action));
		// Stops after 100 tasks at most, so data that never clears ends the loop instead of
		// hanging it.
		for (int i = 0; i < 100 && rows(list) > 0; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// getCount is what the list has laid out, with headers and footers taken off.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Every text under the view, one a line. */
	static String text(View view) {
		return Backend.text(view);
	}
}
