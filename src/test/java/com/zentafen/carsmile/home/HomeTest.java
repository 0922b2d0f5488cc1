/*
 * Covers MainActivity's home tab against the test backend: the device location and the LocSession
 * fields it fills, the district popup, the city picker, the category pager, advert and banner
 * routing, the guess-you-like list, the message badge and the forced update download. A Geocoder
 * shadow returns whatever Address deviceAt last set, and setUp clears it together with
 * LocSession.userInfo so no test inherits a location or a login. home() builds MainActivity and
 * waits until guess-you-like has rows, which is where most tests begin. Started screens are read
 * through Kit in the order the app sent them, each read taking one.
 */
package com.zentafen.carsmile.home;

import static com.zentafen.carsmile.home.Kit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.yobn.baselib.util.PreferencesUtils;
import com.zentafen.carsmile.activity.GoodsDetailActivity;
import com.zentafen.carsmile.activity.LoginActivity;
import com.zentafen.carsmile.activity.MapSearchCity;
import com.zentafen.carsmile.activity.MessageTypeActivity;
import com.zentafen.carsmile.activity.MoreTypeActivity;
import com.zentafen.carsmile.activity.ShopWithGoodsActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.Constant;
import com.zentafen.carsmile.entity.CityModel;
import com.zentafen.carsmile.entity.Goods;
import com.zentafen.carsmile.entity.Store;
import com.yobn.baselib.view.pullrefresh.PullToRefreshListView;
import com.zentafen.carsmile.service.UpdateVersionService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zentafen.carsmile.Backend;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.MainActivity;
import com.zentafen.carsmile.config.LocSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The home tab: location, districts, switching city, categories, adverts, guess-you-like, messages, version check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.CityGeocoder.class)
public class HomeTest {

	/** The device's geocoder: the Baidu stand-in makes a new Geocoder per fix, so the address is kept here. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Null makes every lookup return an empty list, as for a device without a known address;
		 * setUp resets it before each test.
		 */
		static Address address;

		/**
		 * Empty, because the shadow keeps no state per instance: every answer comes from the
		 * static address.
		 */
		@Implementation
		protected void __constructor__(Context context, Locale locale) {
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// At most one result, whatever the coordinates or maxResults passed.
			List<Address> found = new ArrayList<Address>();
			if (address != null) {
				found.add(address);
			}
			return found;
		}
	}

	private Activity main;

	@Before
	public void setUp() {
		Backend.start();
		Kit.toastsOn();
		// Both are static, so they are cleared here to keep a location or a logged-in profile from
		// carrying over from the previous test.
		CityGeocoder.address = null;
		LocSession.userInfo = null;
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/** The main screen as the app starts it, waiting for the home tab's guess-you-like rows. */
	private Activity home() {
		// setup() runs create, start and resume, so the home fragments send their requests; the
		// wait ends as soon as the list has any row.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.await("guess you like", () -> likes().getAdapter().getCount() > 0);
		return main;
	}

	private ListView likes() {
		return (ListView) main.findViewById(R.id.lvStores);
	}

	private String area() {
		return ((TextView) main.findViewById(R.id.btnCurArea)).getText().toString();
	}

	private void deviceAt(double latitude, double longitude, String province, String city, String district) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		// The fix goes to the shadowed LocationManager as a network-provider fix stamped with the
		// current time; the address set just after is what the geocoder shadow returns for it.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		CityGeocoder.address = new Address(Locale.CHINA);
		CityGeocoder.address.setAdminArea(province);
		CityGeocoder.address.setLocality(city);
		CityGeocoder.address.setSubLocality(district);
	}

	/** A finger pulling the home page down (pull to refresh). */
	private void pullDown() {
		View pull = main.findViewById(R.id.pull_refresh_scrollview);
		long t = SystemClock.uptimeMillis();
		// A drag from y 100 to 900 in moves 20 ms apart, then a lift at 900: 800 px down, far
		// enough that the view refreshes, as the waits after each pull show.
		int[] ys = { 100, 140, 400, 900 };
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
	}

	@Test
	public void deviceLocationSetsTheSessionAndAnUnservedCityHasNoDistricts() {
		deviceAt(34.6700, 112.4550, "河南省", "洛阳市", "西工区");
		home();
		assertEquals("西工区", area());
		// The session joins province, city and the selected district from the geocoded address
		// with no separators.
		assertEquals("河南省洛阳市西工区", LocSession.Province + LocSession.City + LocSession.AreaSelect);
		// the nearest goods first: the shop at the device's very spot
		View first = likes().getChildAt(0);
		assertEquals("牡丹汽车美容会所", ((TextView) first.findViewById(R.id.tvGoodsName)).getText().toString());
		assertEquals("0m", ((TextView) first.findViewById(R.id.tvDistance)).getText().toString());
		openDistricts(); // caches Luoyang's districts
		main.findViewById(R.id.btnCurArea).performClick();

		deviceAt(34.7972, 114.3076, "河南省", "开封市", "鼓楼区");
		// A second MainActivity, built after the new fix, must show the newly located district;
		// the wait covers the asynchronous location and geocoding.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.await("the located district", () -> area().equals("鼓楼区"));
		// The toast throttle is reset just before the tap so that the unserved-city toast is not
		// dropped.
		Kit.toastsOn();
		main.findViewById(R.id.btnCurArea).performClick();
		// For a city with no districts the popup is hidden instead of being shown empty, and the
		// toast says why.
		Backend.await("the empty district list", () -> main.findViewById(R.id.lay_pop).getVisibility() == View.GONE);
		assertEquals("当前城市尚未开通业务,如果您有需求请与我们联系,谢谢!", Kit.toast());
		assertEquals(0, likes().getAdapter().getCount());
	}

	@Test
	public void withoutLocationTheFallbackCityOfflineTheFailureAndPullRelocates() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see the device as offline, so locating fails.
		shadowOf(cm).setActiveNetworkInfo(null);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView tip = (TextView) main.findViewById(R.id.app_loading_tip_middle);
		Backend.await("the failure text", () -> tip.getText().toString().startsWith("定位失败"));
		assertEquals("定位中", area());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast sent, not the first, is the one checked, since the app may have sent
		// others before the failure.
		assertEquals("intent_broadcast_location_fail", sent.get(sent.size() - 1).getAction());

		// back online, a pull relocates: no device fix, so the code's own city
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		pullDown();
		Backend.await("guess you like", () -> likes().getAdapter().getCount() > 0);
		// With no device fix the home falls back to 河南省洛阳市 and the district 洛龙区.
		assertEquals("洛龙区", area());
		// The loading overlay is gone once data has loaded.
		assertEquals(View.GONE, main.findViewById(R.id.app_loading).getVisibility());
		assertEquals("河南省洛阳市", LocSession.Province + LocSession.City);
	}

	/** The advert tiles, in the order the backend sent them. */
	private List<View> adverts() {
		List<View> tiles = new ArrayList<View>();
		// Tiles are the clickable children of the row groups directly under layAdvert; views
		// between rows and children without a click listener are skipped, so the order is row by
		// row as sent.
		ViewGroup lay = (ViewGroup) main.findViewById(R.id.layAdvert);
		for (int i = 0; i < lay.getChildCount(); i++) {
			if (lay.getChildAt(i) instanceof ViewGroup) {
				ViewGroup row = (ViewGroup) lay.getChildAt(i);
				for (int j = 0; j < row.getChildCount(); j++) {
					if (row.getChildAt(j).hasOnClickListeners()) {
						tiles.add(row.getChildAt(j));
					}
				}
			}
		}
		return tiles;
	}

	private ViewGroup openDistricts() {
		final ViewGroup areas = (ViewGroup) main.findViewById(R.id.lay_area);
		main.findViewById(R.id.btnCurArea).performClick();
		// Visible alone is not enough: 切换城市 only appears once the district list has been filled.
		Backend.await("the districts", () -> areas.getVisibility() == View.VISIBLE && text(areas).contains("切换城市"));
		return areas;
	}

	@Test
	public void districtPopupReloadsTheHomeForThePickAndKeepsTheList() {
		home();
		// Seven adverts for the starting district 洛龙区; the whole city gets six.
		assertEquals(7, adverts().size());
		ViewGroup areas = openDistricts();
		assertTrue(text(areas), text(areas).startsWith("全城\n洛龙区\n西工区\n老城区\n涧西区\n瀍河回族区\n吉利区\n孟津区\n偃师区\n当前城市:\n洛阳市\n"));
		Kit.tap(areas, "全城");
		// Tapping 全城 closes the popup, shows the city name and sets AreaSelect to the empty
		// string.
		assertEquals(View.GONE, main.findViewById(R.id.lay_pop).getVisibility());
		assertEquals("洛阳市", area());
		assertEquals("", LocSession.AreaSelect);
		Backend.await("the whole city's adverts", () -> adverts().size() == 6);

		Backend.stop(); // the district list is kept: it opens offline
		main.findViewById(R.id.btnCurArea).performClick();
		// With the backend stopped the popup still opens, so the district list came from the cache
		// filled when it was first opened.
		assertEquals(View.VISIBLE, areas.getVisibility());
		Backend.start();
		Kit.tap(areas, "洛龙区");
		assertEquals("洛龙区", area());
		Backend.await("the district's adverts", () -> adverts().size() == 7);
	}

	/** The letter windows over the screens (the city picker adds one once its list has loaded). */
	private static int letterWindows(Activity screen) {
		int n = 0;
		// Counts the TextViews added straight to the window manager; the picker's letter overlay
		// is such a window, so a non-zero count means one was added.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
			n += v instanceof TextView ? 1 : 0;
		}
		return n;
	}

	private ShadowActivity.IntentForResult pickCity() {
		openDistricts();
		// layTop in the open popup starts MapSearchCity for a result; the request is taken from
		// the shadow here so that it can be replayed later.
		main.findViewById(R.id.layTop).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MapSearchCity.class.getName(), request.intent.getComponent().getClassName());
		return request;
	}

	@Test
	public void switchCityPicksFromTheListOrTheHotCitiesAndReloadsTheHome() throws Exception {
		home();
		ShadowActivity.IntentForResult request = pickCity();
		// the current city tapped before the list has loaded: the left picker gets no letter window
		ActivityController<MapSearchCity> left = Robolectric.buildActivity(MapSearchCity.class, request.intent).create();
		left.get().findViewById(R.id.tvCurCity).performClick();
		left.destroy();
		// Polls up to 100 times, 20 ms apart (about two seconds), idling the looper each time, so
		// that a late letter window from the destroyed picker has time to appear before the count
		// is checked.
		for (int i = 0; i < 100 && letterWindows(main) == 0; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals(0, letterWindows(main));
		// A second picker, launched normally from the same request.
		Activity picker = Backend.launch(request.intent);
		assertEquals("洛阳", ((TextView) picker.findViewById(R.id.tvCurCity)).getText().toString());
		// The hot cities, the current city first.
		assertEquals("洛阳\n深圳\n北京\n上海\n广州\n天津\n成都\n\n", text(picker.findViewById(R.id.lyContainer)));
		final ListView cities = (ListView) picker.findViewById(R.id.city_list);
		Backend.await("the city list", () -> cities.getVisibility() == View.VISIBLE);
		// The first row carries the A section header above its city; the second row has no header.
		assertEquals("A\n安庆\n", text(cities.getChildAt(0)));
		assertEquals("鞍山\n", text(cities.getChildAt(1)));
		// the letter bar: touching L jumps to the L cities and shows the letter over the list
		View letters = picker.findViewById(R.id.cityLetterListView);
		// L is letter 12 of 26 (index 11), and 11.5/26 of the bar's height is the middle of its
		// slot.
		float y = letters.getHeight() * 11.5f / 26;
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		TextView overlay = null;
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(picker.getWindowManager())).getViews()) {
			// The last TextView window is the one taken as the overlay.
			overlay = v instanceof TextView ? (TextView) v : overlay;
		}
		assertEquals("L", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// Idling two seconds of looper time runs the delayed hide of the overlay.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.GONE, overlay.getVisibility());
		// The touch moved the selection to the first L city, 洛阳.
		assertEquals("洛阳", ((CityModel) cities.getItemAtPosition(cities.getSelectedItemPosition())).CityName);
		// the search box filters the list and hides the hot cities; text deleted with the keyboard brings all back
		int all = cities.getAdapter().getCount();
		EditText search = (EditText) picker.findViewById(R.id.etSearch);
		search.setText("郑");
		assertEquals(View.GONE, picker.findViewById(R.id.scContainer).getVisibility());
		// 郑 leaves exactly one city, and the hot cities are hidden while the box has text.
		assertEquals(1, cities.getAdapter().getCount());
		search.setText("");
		assertEquals(all, cities.getAdapter().getCount());
		search.setText("郑");
		// Idling lets the filtered list lay out its row before the click.
		ShadowLooper.idleMainLooper();
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		assertTrue(picker.isFinishing());
		// The shadow does not deliver results between activities, so the picker's result code and
		// intent are handed to main by hand.
		shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("郑州市", area());
		assertEquals("郑州市", LocSession.City);
		// 郑州 is not served, so guess-you-like ends up empty.
		Backend.await("the unserved city's empty home", () -> likes().getAdapter().getCount() == 0);

		request = pickCity(); // the districts are the new city's
		String districts = text(main.findViewById(R.id.lay_area));
		assertTrue(districts, districts.startsWith("全城\n中原区\n二七区\n管城回族区\n金水区\n上街区\n惠济区\n"));
		picker = Backend.launch(request.intent);
		Kit.tap(picker.findViewById(R.id.lyContainer), "洛阳");
		shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("洛阳市", area());
		// Picking a city rather than a district loads the whole city: 15 goods and the six
		// whole-city adverts.
		Backend.await("the whole city", () -> likes().getAdapter().getCount() == 15 && adverts().size() == 6);
		districts = text(openDistricts());
		assertTrue(districts, districts.startsWith("全城\n洛龙区\n西工区\n"));
	}

	private Intent started(Class<?> cls) {
		// Takes the next started screen from the queue, so each call consumes one intent.
		Intent next = Kit.started();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void categoryPagerOpensTheShopListAllCategoriesOrSaysComingSoon() {
		home();
		ViewPager pager = (ViewPager) main.findViewById(R.id.myviewpager);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.viewGroup);
		assertEquals(2, pager.getAdapter().getCount());
		// One dot per pager page.
		assertEquals(2, dots.getChildCount());
		pager.setCurrentItem(1);
		int selected = main.getResources().getColor(R.color.titleBack);
		// After moving to page 1 only the second dot takes the titleBack colour.
		assertEquals(selected, ((GradientDrawable) ((ImageView) dots.getChildAt(1)).getDrawable()).getColor().getDefaultColor());
		assertFalse(selected == ((GradientDrawable) ((ImageView) dots.getChildAt(0)).getDrawable()).getColor().getDefaultColor());

		Kit.tap(pager, "加油");
		assertEquals("敬请期待", Kit.toast());
		// 加油 only toasts; no screen is queued.
		assertNull(Kit.started());
		Kit.tap(pager, "全部分类");
		started(MoreTypeActivity.class);
		Kit.tap(pager, "洗车");
		Intent shops = started(ShopWithGoodsActivity.class);
		assertEquals("1|洗车|洛龙区", shops.getStringExtra("typeId") + "|" + shops.getStringExtra("typeName") + "|" + shops.getStringExtra("selCity"));
		final Activity list = Backend.launch(shops);
		// getRefreshableView returns the ListView inside the pull-to-refresh wrapper.
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		Backend.await("the car wash shops", () -> text(rows).contains("洛阳车之美洗车中心"));
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Only Store items are named; other items in the adapter add nothing to the string.
			names.append(rows.getAdapter().getItem(i) instanceof Store ? ((Store) rows.getAdapter().getItem(i)).getName() + "," : "");
		}
		assertEquals("洛阳车之美洗车中心,开元精致洗车,牡丹汽车美容会所,瀍河汽车服务站,", names.toString());
	}

	@Test
	public void advertsAndThe4sBannerRouteByTargetType() {
		home();
		// Each row holds the screen, the extra's key and its expected value, in the order
		// adverts() returns the tiles: tile i must open row i.
		String[][] tiles = { { "WebActivity", "domainUrl", "http://m.shop.example/pages/spring.html" }, { "ShopDetailActivity", "storeID", "1" },
				{ "GoodsDetailActivity", "goodsID", "1002" }, { "FromAdvertShopListActivity", "shopIDs", "1,3,4" },
				{ "FromAdvertGoodsListActivity", "goodsIDs", "1001,1005,1013,1014" }, { "ShopWithGoodsActivity", "typeId", "83" },
				{ "ShopDetailActivity", "storeID", "2" } };
		List<View> views = adverts();
		for (int i = 0; i < tiles.length; i++) {
			views.get(i).performClick();
			assertOpens(tiles[i]);
		}
		String[][] banner = { { "ShopDetailActivity", "storeID", "8" }, { "GoodsDetailActivity", "goodsID", "1024" },
				{ "FromAdvertShopListActivity", "shopIDs", "8,9,10,11" } };
		AdapterView<?> gallery = (AdapterView<?>) main.findViewById(R.id.gallery);
		assertEquals(View.VISIBLE, main.findViewById(R.id.lay4sAdviert).getVisibility());
		for (int i = 0; i < banner.length; i++) {
			// Positions 3, 4 and 5 are clicked; with three banners the gallery wraps, so position
			// i + 3 opens banner i.
			gallery.performItemClick(null, i + banner.length, 0);
			assertOpens(banner[i]);
		}
		main.findViewById(R.id.layLimitTimeSale).performClick();
		// The 限时 banner opens the 4S category (id 83) and also passes the action label and the
		// current district.
		Intent fours = assertOpens(new String[] { "ShopWithGoodsActivity", "typeId", "83" });
		assertEquals("4S店专场|洛龙区", fours.getStringExtra("action") + "|" + fours.getStringExtra("selCity"));
	}

	private Intent assertOpens(String[] screenKeyValue) {
		Intent next = Kit.started();
		// Only the simple class name is given; the package prefix is added here, and one extra is
		// checked.
		assertEquals("com.zentafen.carsmile.activity." + screenKeyValue[0], next.getComponent().getClassName());
		assertEquals(screenKeyValue[2], next.getStringExtra(screenKeyValue[1]));
		return next;
	}

	@Test
	public void guessYouLikeShowsFifteenNearestOpensGoodsAndSlidesOneAway() {
		home();
		ListView list = likes();
		// Fifteen goods, nearest first.
		assertEquals(15, list.getAdapter().getCount());
		assertEquals("洛阳车之美洗车中心", ((TextView) list.getChildAt(0).findViewById(R.id.tvGoodsName)).getText().toString());
		assertEquals("普通洗车(5座轿车)", ((TextView) list.getChildAt(0).findViewById(R.id.tvGoodsDesc)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("1001", started(GoodsDetailActivity.class).getStringExtra("goodsID"));
		// The drag handle removes the row from the adapter, leaving 14 with the next goods first.
		list.getChildAt(0).findViewById(R.id.drag_handle).performClick();
		assertEquals(14, list.getAdapter().getCount());
		assertEquals("精致洗车+内饰吸尘", ((Goods) list.getAdapter().getItem(0)).getTitle());
		pullDown();
		// A pull reloads the list from the backend, bringing it back to 15.
		Backend.await("the reloaded list", () -> likes().getAdapter().getCount() == 15);
	}

	@Test
	public void messageBadgeShowsUnreadAndOpensMessagesOrLogin() throws Exception {
		// The seed's user gains a tokens list holding home-token, so that credential is recognised
		// once the app sends it.
		Kit.startWith("\"mobile\": \"13800000000\",", "\"mobile\": \"13800000000\", \"tokens\": [\"home-token\"],");
		home();
		assertEquals(View.GONE, main.findViewById(R.id.layMsgCount).getVisibility());
		main.findViewById(R.id.layRight).performClick();
		// With no stored credential the badge stays hidden and the message button opens login,
		// marked as coming from home.
		assertEquals("home", started(LoginActivity.class).getStringExtra("from"));

		// Stores the token under the uCredentials preference key, so the next home() starts logged
		// in.
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getString(R.string.uCredentials), "home-token");
		home();
		final View badge = main.findViewById(R.id.layMsgCount);
		// Waits for both the badge and the profile, as they arrive separately.
		Backend.await("the badge and the profile", () -> badge.getVisibility() == View.VISIBLE && LocSession.userInfo != null);
		assertEquals("2", ((TextView) main.findViewById(R.id.tvMsgCount)).getText().toString());
		main.findViewById(R.id.layRight).performClick();
		started(MessageTypeActivity.class);
	}

	@Test
	public void aNewerVersionAsksToUpdateAndTheServiceDownloadsTheInstaller() throws Exception {
		// Raises the seed's version to 2 with update set to 1, along with a description that
		// becomes the dialog's message.
		Kit.startWith("\"versionCode\": 1, \"update\": 0, \"description\": \"\"", "\"versionCode\": 2, \"update\": 1, \"description\": \"修复已知问题\"");
		home();
		Backend.await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility()); // forced: no 取消
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming closes the dialog and starts the download service.
		assertFalse(dialog.isShowing());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateVersionService.class.getName(), service.getComponent().getClassName());

		// The shadow records the service start but does not run it, so the service is built and
		// started here with the captured intent and start id 1.
		Robolectric.buildService(UpdateVersionService.class, service).create().startCommand(0, 1);
		final Intent[] install = new Intent[1];
		// The array lets the lambda keep the intent it polls for, since a captured local must be
		// effectively final.
		Backend.await("the installer", () -> (install[0] = Kit.started()) != null);
		File apk = new File(Constant.downLoadPath, "carsmile.apk");
		// The file is expected under carsmile/carsmile_download on the absolute download path.
		assertTrue(apk.getPath(), apk.isAbsolute() && apk.getPath().endsWith("/carsmile/carsmile_download/carsmile.apk"));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals(Uri.fromFile(apk), install[0].getData());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		ZipFile zip = new ZipFile(apk);
		// The file is read as a zip: its version.txt starting with versionCode=2 shows that the
		// bytes came from the backend's package.
		String version = new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(), StandardCharsets.UTF_8);
		zip.close();
		assertTrue(version, version.startsWith("versionCode=2\n"));

		// a package the backend does not have (404): the failure shows right after "正在下载新版本..."
		service.putExtra("url", service.getStringExtra("url").replace("carsmile.apk", "missing.apk"));
		// The same intent with its url pointing at a missing file, under start id 2.
		Robolectric.buildService(UpdateVersionService.class, service).create().startCommand(0, 2);
		Backend.await("the failure", () -> "下载失败,请稍后重试".equals(Kit.toast()));
	}
}
