/*
 * Exercises the search screen. It checks the hot keywords the backend supplies in pages, and the
 * history kept in preferences under "KeyWord". It also checks the ShopWithGoodsActivity Intent
 * that each keyword opens. keywordOpens verifies that Intent's keyword, its "search" action and
 * the selected area, and returns it. kept reads the stored history as a JSON array string. The
 * first test starts the backend through Kit.startWith. The second calls Backend.start itself and
 * clears LocSession.AreaSelect, so the area is expected as 全城.
 */
package com.zentafen.carsmile.home;

import static com.zentafen.carsmile.home.Kit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.yobn.baselib.util.PreferencesUtils;
import com.yobn.baselib.view.pullrefresh.PullToRefreshListView;
import com.zentafen.carsmile.Backend;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.MainActivity;
import com.zentafen.carsmile.activity.SearchActivity;
import com.zentafen.carsmile.activity.ShopWithGoodsActivity;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.entity.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Search: hot keywords from the backend, the history kept on the device, and the search list. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * No backend is started here because each test starts its own; tearDown stops whichever one
	 * ran.
	 */
	@Before
	public void setUp() {
		Kit.toastsOn();
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/**
	 * The three extras are joined with "|" so one assertion compares them all, for example
	 * "洗车|search|洛龙区".
	 */
	private Intent keywordOpens(String keyword, String selCity) {
		Intent next = Kit.started();
		assertEquals(ShopWithGoodsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(keyword + "|search|" + selCity, next.getStringExtra("typeName") + "|" + next.getStringExtra("action") + "|" + next.getStringExtra("selCity"));
		return next;
	}

	@Test
	public void hotKeywordsComeInPagesOfNineAndOpenTheSearchList() throws Exception {
		Kit.startWith("\"道路救援\"]", "\"道路救援\", \"年检代办\", \"钣金喷漆\"]");
		final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home screen keeps laySearch disabled until it has loaded, so the test waits before
		// clicking it.
		Backend.await("the home", () -> main.findViewById(R.id.laySearch).isEnabled());
		main.findViewById(R.id.laySearch).performClick();
		final Activity search = Backend.launch(Kit.started());
		final ViewPager pages = (ViewPager) search.findViewById(R.id.myviewpager);
		// The adapter is set only once the hot keywords arrive; the assertions then expect two
		// pages and two indicator dots.
		Backend.await("the hot keywords", () -> pages.getAdapter() != null);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) search.findViewById(R.id.viewGroup)).getChildCount());
		pages.setCurrentItem(1);
		// Idling the main looper lets the newly selected page lay out its views before Kit.tap
		// looks for the keyword's text.
		ShadowLooper.idleMainLooper();
		Kit.tap(pages, "钣金喷漆");
		keywordOpens("钣金喷漆", "洛龙区");
		pages.setCurrentItem(0);
		ShadowLooper.idleMainLooper();
		Kit.tap(pages, "洗车");

		Activity list = Backend.launch(keywordOpens("洗车", "洛龙区"));
		// btnC1 is hidden when the list is opened from a search.
		assertEquals(View.GONE, list.findViewById(R.id.btnC1).getVisibility());
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		Backend.await("the search results", () -> text(rows).contains("洛阳车之美洗车中心"));
		StringBuilder names = new StringBuilder();
		// Only Store items add a name; any other item in the adapter adds an empty string, so the
		// expected text lists the stores in the order they are shown.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			names.append(rows.getAdapter().getItem(i) instanceof Store ? ((Store) rows.getAdapter().getItem(i)).getName() + "," : "");
		}
		assertEquals("洛阳车之美洗车中心,开元精致洗车,瀍河汽车服务站,洛阳东风本田4S店,", names.toString());
	}

	private void search(Activity screen, String typed) {
		((EditText) screen.findViewById(R.id.etSearch)).setText(typed);
		screen.findViewById(R.id.tvSearch).performClick();
	}

	@Test
	public void historyKeepsTenNewestFirstRefusesEmptyAndClears() {
		Backend.start();
		// With an empty area selection, keywordOpens expects 全城 as the city.
		LocSession.AreaSelect = ""; // the whole city
		Activity search = Kit.open(SearchActivity.class);
		ListView history = (ListView) search.findViewById(R.id.lvHistorySearch);
		assertEquals(View.GONE, search.findViewById(R.id.tvHistorySearch).getVisibility());
		// Eleven searches, each typed with a leading and trailing space; the stored keywords are
		// trimmed, and the eleventh pushes the first out, leaving ten, newest first.
		for (int i = 1; i <= 11; i++) {
			search(search, " 洗车" + i + " ");
			keywordOpens("洗车" + i, "全城");
		}
		// The adapter counts one footer row, the clear-history row tapped later, so one is
		// subtracted.
		assertEquals(10, history.getAdapter().getCount() - 1); // less the footer
		assertEquals("[\"洗车11\",\"洗车10\",\"洗车9\",\"洗车8\",\"洗车7\",\"洗车6\",\"洗车5\",\"洗车4\",\"洗车3\",\"洗车2\"]", kept());
		// Searching a stored keyword again moves it to the front with no duplicate; the stored
		// list then has nine entries, because 洗车2, the oldest, is dropped as well.
		search(search, "洗车5");
		keywordOpens("洗车5", "全城");
		assertEquals("[\"洗车5\",\"洗车11\",\"洗车10\",\"洗车9\",\"洗车8\",\"洗车7\",\"洗车6\",\"洗车4\",\"洗车3\"]", kept());
		// A keyword of only spaces starts nothing and leaves the history as it was.
		search(search, "   ");
		assertNull(Kit.started());

		// A new screen reads the history back from preferences, so the history header is now
		// visible and the first rows are the newest two.
		search = Kit.open(SearchActivity.class);
		history = (ListView) search.findViewById(R.id.lvHistorySearch);
		assertEquals(View.VISIBLE, search.findViewById(R.id.tvHistorySearch).getVisibility());
		assertEquals("洗车5\n洗车11\n", text(history.getChildAt(0)) + text(history.getChildAt(1)));
		// Position 1 is the second row, 洗车11, which opens with that keyword.
		history.performItemClick(history.getChildAt(1), 1, 0);
		keywordOpens("洗车11", "全城");
		// Scrolling to the last item, the footer, and idling the main looper lays it out so
		// Kit.tap can find its text.
		history.setSelection(history.getAdapter().getCount() - 1);
		ShadowLooper.idleMainLooper();
		Kit.tap(history, "清除历史记录");
		assertEquals(0, history.getAdapter().getCount() - 1);
		assertEquals(View.GONE, search.findViewById(R.id.tvHistorySearch).getVisibility());
		// Reopening confirms that clearing also emptied the stored history.
		search = Kit.open(SearchActivity.class);
		assertEquals(View.GONE, search.findViewById(R.id.tvHistorySearch).getVisibility());
	}

	private static String kept() {
		return PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "KeyWord");
	}
}
