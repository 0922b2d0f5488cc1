package com.zentafen.carsmile.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yobn.baselib.util.PreferencesUtils;
import com.yobn.baselib.view.pullrefresh.PullToRefreshListView;
import com.zentafen.carsmile.Backend;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.entity.Filter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the shop and goods tests share: the located session, login, and reading and working the screens. */
final class Screens {
	/**
	 * Written into the seeded user's tokens and stored as the saved credential, so the app and
	 * backend agree on the same login.
	 */
	static final String TOKEN = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";

	private Screens() {
	}

	/** The session as the home tab leaves it when the device has no fix (its fallback city), logged out. */
	static void located() {
		// The session fields are static and outlive each test, so every field is set here and the
		// filter lists are replaced with empty ones rather than cleared.
		LocSession.Longitude = 112.504803;
		LocSession.Latitude = 34.632774;
		LocSession.Province = "河南省";
		LocSession.City = "洛阳市";
		LocSession.Area = "洛龙区";
		LocSession.AreaSelect = "洛龙区";
		// Clears any token a previous loggedIn left behind.
		LocSession.userToken = "";
		LocSession.CHD_AREA = new ArrayList<String>();
		LocSession.CAGEGORY_FILTER = new ArrayList<Filter>();
		LocSession.AREA_FILTER = new ArrayList<Filter>();
		LocSession.SORT_FILTER = new ArrayList<Filter>();
		// Without this, an alert within 2 s of a toast from an earlier test would be dropped.
		quietToasts();
	}

	/** Starts a backend whose seed user 13800000000 holds TOKEN, and keeps that token as a login does. */
	static void loggedIn() throws IOException {
		// The changed seed goes into a temporary copy so the file named by backend.seed is never
		// modified.
		File seed = File.createTempFile("seed", ".json");
		seed.deleteOnExit();
		// The backend.seed system property must be set; without it this throws before the backend
		// starts.
		String json = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed"))), StandardCharsets.UTF_8);
		// Only an exact match of this text, spacing included, gains the token. Every user with
		// that password line gets it, and if nothing matches, the seed loads without any token.
		Files.write(seed.toPath(), json.replace("\"password\": \"abc12345\",", "\"password\": \"abc12345\", \"tokens\": [\"" + TOKEN + "\"],")
				.getBytes(StandardCharsets.UTF_8));
		Backend.start(seed.getPath());
		// Stored under the same preference key a login uses, and also in the session field below,
		// so both the stored and the in-memory login hold the token.
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getString(R.string.uCredentials), TOKEN);
		LocSession.userToken = TOKEN;
	}

	/** Lets the next AppConfig.alert show (it drops toasts within 2 s of the last one). */
	static void quietToasts() {
		// This sets a field by name, so renaming preShowTime in AppConfig breaks this at run time
		// rather than at compile time.
		ReflectionHelpers.setStaticField(AppConfig.class, "preShowTime", 0L);
		ShadowToast.reset();
	}

	/** The latest toast's text, then lets the next one show. */
	static String toast() {
		// Null if no toast was shown since the last reset.
		String text = ShadowToast.getTextOfLatestToast();
		quietToasts();
		return text;
	}

	/** Waits for the toast, then lets the next one show. */
	static void awaitToast(final String text) {
		// Only the latest toast is checked. The reset afterwards stops the same text from
		// satisfying the next wait.
		Backend.await(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		quietToasts();
	}

	static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** The screen's pulled list. */
	static ListView list(View screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	static ListView list(Activity screen) {
		return list(screen.getWindow().getDecorView());
	}

	static String label(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String label(Activity screen, int id) {
		return label(screen.getWindow().getDecorView(), id);
	}

	/** The next screen the activity started, which must be of the class. */
	static Intent next(Activity screen, Class<?> expected) {
		// This takes the intent from the queue, so calling it twice checks two different starts.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Every text under the view, one per line. */
	static String text(View view) {
		return Backend.text(view);
	}

	/** Taps the view showing the text (or the first clickable view around it). */
	static void tap(View root, String label) {
		// The search is depth-first and the first match wins; the view's text is trimmed, the
		// label is not.
		View v = find(root, label);
		if (v == null) {
			throw new AssertionError("no \"" + label + "\" in " + text(root));
		}
		// The walk stops at the root. If nothing on the way has a listener, the root's click does
		// nothing and the tap passes without effect.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	static TextView find(View view, String label) {
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString().trim())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list's own rows (without header rows). */
	static Adapter rows(ListView list) {
		Adapter a = list.getAdapter();
		// A pull list wraps its adapter to add its header row, so the wrapper's positions are one
		// or more higher than the list's own rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Row i of the list's own rows, bound as the list binds it. */
	static View row(ListView list, int i) {
		// A fresh view is bound each time (no convert view), so it reflects the adapter's current
		// state but is not the view on screen.
		return rows(list).getView(i, null, list);
	}

	/** Waits until the list holds n rows of its own. */
	static void awaitRows(final ListView list, final int n) {
		// The adapter is null until the first page arrives. Idling afterwards runs work the
		// adapter change posted.
		Backend.await(n + " rows", () -> list.getAdapter() != null && rows(list).getCount() == n);
		ShadowLooper.idleMainLooper();
	}

	/** Taps the entry with the label in a list (a filter panel, a dialog's list). */
	static void pick(AdapterView<?> list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Positions are the adapter's own, so this suits lists without header rows.
			View v = list.getAdapter().getView(i, null, list);
			if (find(v, label) != null) {
				list.performItemClick(v, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no \"" + label + "\" in the list");
	}

	/** Pulls the list down from its top (up = false) or up from its end, as a finger does. */
	static void pull(PullToRefreshListView view, boolean up) {
		ListView list = view.getRefreshableView();
		list.setSelection(up ? list.getCount() - 1 : 0);
		// Lets the selection take effect before the drag starts.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// the first row is the pull list's blank header, which a selection skips: scroll to it
		for (int i = 0; !up && i < 50 && list.getFirstVisiblePosition() > 0; i++) {
			list.scrollListBy(-list.getHeight());
		}
		// A negative direction drags upward, which loads the next page at the end of the list.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f, dir = up ? -1 : 1;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// There are 12 moves of 40 px, 10 ms apart: 480 px over 120 ms, and the finger lifts at
		// 200 ms at that same 480 px.
		for (int i = 1; i <= 12; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dir * 40 * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dir * 480, 0));
	}
}
