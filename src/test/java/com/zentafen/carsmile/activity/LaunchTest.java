/*
 * Robolectric tests of start-up: which screen the welcome screen opens, MainActivity's tabs and
 * back key, and the first backend data on the home and nearby tabs. Each test starts a backend and
 * zeroes AppConfig's static preShowTime by reflection. Later tests can restart the backend from an
 * edited seed file.
 */
package com.zentafen.carsmile.activity;

import static com.zentafen.carsmile.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.yobn.baselib.util.PreferencesUtils;
import com.zentafen.carsmile.Backend;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.config.AppConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Launch, the main screen's tabs and back key, and the home and nearby tabs' first data. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() {
		Backend.start();
		// preShowTime is a static field, so it is set through reflection before any activity is
		// built.
		ReflectionHelpers.setStaticField(AppConfig.class, "preShowTime", 0L);
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/**
	 * Back is ignored on the welcome screen. Fetching the next started intent comes before the
	 * screen is finishing, and the target class is loaded from the intent's component name.
	 */
	private Class<?> screenAfterWelcome() throws ClassNotFoundException {
		Activity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		welcome.onBackPressed();
		assertFalse(welcome.isFinishing());
		Intent next = Backend.nextStarted(welcome);
		assertTrue(welcome.isFinishing());
		return Class.forName(next.getComponent().getClassName());
	}

	@Test
	public void welcomeOpensGuideFirstThenAdvertOrMain() throws Exception {
		// With fresh preferences the guide is not marked as shown, so the guide opens first.
		assertEquals(FirstInstallActivity.class, screenAfterWelcome());

		// Once GuideShown is true, the welcome screen opens the advert and passes the launch image
		// from the backend.
		PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "GuideShown", true);
		Activity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		Intent advert = Backend.nextStarted(welcome);
		assertEquals(ADActivity.class.getName(), advert.getComponent().getClassName());
		assertEquals("http://img.shop.example/launch.png", advert.getStringExtra("imageUrl"));

		// Copies the seed named by the backend.seed system property and blanks its launch image
		// value. The backend is restarted from that copy, and then the welcome screen goes to
		// MainActivity.
		File seed = File.createTempFile("seed", ".json");
		String json = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed"))), StandardCharsets.UTF_8);
		Files.write(seed.toPath(), json.replace("\"http://img.shop.example/launch.png\"", "\"\"").getBytes(StandardCharsets.UTF_8));
		Backend.start(seed.getPath());
		assertEquals(MainActivity.class, screenAfterWelcome());
		seed.delete();
	}

	@Test
	public void mainTabsSwitchAndBackTwiceLeaves() {
		// recreated, as after a configuration change: back closes the popup of the home tab shown
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		final View popup = main.findViewById(R.id.lay_pop);
		main.findViewById(R.id.btnCurArea).performClick();
		Backend.await("the district popup", () -> popup.getVisibility() == View.VISIBLE);
		main.onBackPressed();
		assertEquals(View.GONE, popup.getVisibility());
		assertFalse(main.isFinishing());
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.indicator);
		String[] titles = { "首页", "附近", "我的", "更多" };
		assertEquals(4, tabs.getChildCount());
		// The loop goes from the last tab to the first, starting on page 0, so every click changes
		// the pager's page.
		for (int i = 3; i >= 0; i--) {
			assertTrue(text(tabs.getChildAt(i)).contains(titles[i]));
			tabs.getChildAt(i).performClick();
			assertEquals(i, pager.getCurrentItem());
		}
		// On the Mine tab, the first back press only shows the exit toast and the second one
		// finishes.
		tabs.getChildAt(2).performClick();
		main.onBackPressed();
		assertFalse(main.isFinishing());
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeAndNearbyTabsShowTheBackendsData() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView guessLike = (ListView) main.findViewById(R.id.lvStores);
		// Waits until the guess-you-like list has an adapter with at least one row.
		Backend.await("guess you like", () -> guessLike.getAdapter() != null && guessLike.getAdapter().getCount() > 0);
		// the device has no location: the code's own fallback district
		assertEquals("洛龙区", ((TextView) main.findViewById(R.id.btnCurArea)).getText().toString());

		ViewPager categories = (ViewPager) main.findViewById(R.id.myviewpager);
		assertEquals(2, categories.getAdapter().getCount());
		String firstPage = text(categories.getChildAt(0));
		assertTrue(firstPage, firstPage.contains("洗车") && firstPage.contains("4S店专场"));
		assertTrue(((ViewGroup) main.findViewById(R.id.layAdvert)).getChildCount() > 0);
		View banner = main.findViewById(R.id.lay4sAdviert);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(((AdapterView<?>) banner.findViewById(R.id.gallery)).getAdapter().getCount() > 0);
		// The home list holds at most 15 shops.
		assertTrue(guessLike.getAdapter().getCount() <= 15);
		assertTrue(text(guessLike).contains("洛阳车之美洗车中心"));

		final View nearby = main.findViewById(R.id.pull_refresh_list);
		// The nearby list is filled separately, so the test waits for its review-count text.
		Backend.await("nearby shops", () -> text(nearby).contains("人评价"));
		assertTrue(text(nearby).contains("洛阳车之美洗车中心"));
	}
}
