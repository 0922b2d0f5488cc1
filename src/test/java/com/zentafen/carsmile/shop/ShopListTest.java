/*
 * Drives the app's shop-list screens under Robolectric against a backend started fresh for each
 * test, and checks what they show and where taps lead. Each test builds an activity (the main
 * screen with its nearby tab, or a shop or goods list launched by intent) and waits with
 * Backend.await until the list holds the expected rows. It then works filter panels, pulls,
 * adverts and taps through the Screens helpers. Finally it asserts labels, ordered store names and
 * the extras of the next started activity. Every expected list depends on the logged-out session
 * in the fallback district that located() sets before each test.
 */
package com.zentafen.carsmile.shop;

import static com.zentafen.carsmile.shop.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.yobn.baselib.view.imgautoslip.GuideGallery;
import com.yobn.baselib.view.pullrefresh.PullToRefreshListView;
import com.zentafen.carsmile.Backend;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.FromAdvertGoodsListActivity;
import com.zentafen.carsmile.activity.FromAdvertShopListActivity;
import com.zentafen.carsmile.activity.GoodsDetailActivity;
import com.zentafen.carsmile.activity.MainActivity;
import com.zentafen.carsmile.activity.SearchActivity;
import com.zentafen.carsmile.activity.ShopDetailActivity;
import com.zentafen.carsmile.activity.ShopWithGoodsActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The nearby tab, the shop lists (category, 4S, search) with their filters and adverts, and the advert lists. */
@RunWith(RobolectricTestRunner.class)
public class ShopListTest {

	@Before
	public void setUp() {
		// The backend comes up first, then located() resets the static session, filter lists and
		// toast timer that an earlier test may have changed.
		Backend.start();
		located();
	}

	@After
	public void tearDown() {
		// Stopping here means each test's setUp starts its own backend.
		Backend.stop();
	}

	/**
	 * Joins each own row's store name with a trailing comma, e.g. "A,B,", so a test checks the
	 * whole order with one string; an empty list gives "".
	 */
	private static String names(ListView list) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < rows(list).getCount(); i++) {
			all.append(((TextView) row(list, i).findViewById(R.id.tvStoreName)).getText()).append(',');
		}
		return all.toString();
	}

	/** The nearby tab's own view in the main screen. */
	private static View nearbyTab(Activity main) {
		// Climbing from the tab's filter button to the ViewPager's direct child yields the tab's
		// page, so later id lookups stay inside that tab.
		View v = main.findViewById(R.id.btnC1);
		while (!(v.getParent() instanceof ViewPager)) {
			v = (View) v.getParent();
		}
		return v;
	}

	@Test
	public void nearbyTabWaitsForTheLocationAndOffersARetry() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the first location attempt fails, which this test expects to
		// raise the 定位失败 dialog; the real info is kept for the retry.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Only created, so the nearby tab can be chosen before start and resume begin locating.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		Activity main = controller.get();
		// the user opens the nearby tab while the app is still locating
		((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(1).performClick();
		controller.start().resume().visible();
		View tab = nearbyTab(main);
		Backend.await("the location failure dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// While unlocated, the tab disables its first filter button and its search entry.
		assertFalse(tab.findViewById(R.id.btnC1).isEnabled());
		assertFalse(tab.findViewById(R.id.tvNavFinish).isEnabled());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("定位失败", shadowOf(dialog).getMessage().toString());

		// The network must be back before the positive button is tapped, so that the retry
		// succeeds and the tab loads a first page of 10 with the located area on btnC2.
		shadowOf(cm).setActiveNetworkInfo(network);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView list = list(tab);
		awaitRows(list, 10);
		assertTrue(tab.findViewById(R.id.btnC1).isEnabled());
		assertEquals("洛龙区", label(tab, R.id.btnC2));
		assertTrue(names(list).startsWith("洛阳车之美洗车中心,"));
	}

	@Test
	public void nearbyShopsPageShowTwoGoodsUntilExpandedAndOpenTheirDetails() {
		// setup() runs create, start, resume and visible in one call.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(1).performClick();
		View tab = nearbyTab(main);
		PullToRefreshListView pull = (PullToRefreshListView) tab.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		awaitRows(list, 10);

		// The first pull up adds a 2-row second page (10 + 2 = 12); the next finds nothing and
		// only toasts, leaving 12; a pull down reloads just the first page of 10.
		pull(pull, true);
		awaitRows(list, 12);
		pull(pull, true);
		awaitToast("没有更多数据了");
		assertEquals(12, rows(list).getCount());
		pull(pull, false);
		awaitRows(list, 10);

		View shop = row(list, 0);
		ListView goods = (ListView) shop.findViewById(R.id.lvGoods);
		// Row 0 shows 2 goods entries while its shop has 3, so the second entry reads "other 1" (3
		// - 2 = 1) and expanding it lists all 3.
		assertEquals(2, goods.getAdapter().getCount());
		View second = goods.getAdapter().getView(1, null, goods);
		assertEquals("查看其他1条团购", label(second, R.id.tvRestCount));
		second.findViewById(R.id.ilayMore).performClick();
		// Row 0 is bound again so its goods list reflects the expanded state.
		goods = (ListView) row(list, 0).findViewById(R.id.lvGoods);
		assertEquals(3, goods.getAdapter().getCount());
		View third = goods.getAdapter().getView(2, null, goods);
		assertEquals("全车打蜡套餐", label(third, R.id.tvName));
		assertEquals("￥128.00", label(third, R.id.tvPrice));

		third.performClick();
		assertEquals("1003", next(main, GoodsDetailActivity.class).getStringExtra("goodsID"));
		shop.findViewById(R.id.layShopsDetail).performClick();
		assertEquals("1", next(main, ShopDetailActivity.class).getStringExtra("storeID"));
		tab.findViewById(R.id.tvNavFinish).performClick();
		next(main, SearchActivity.class);

		filter(tab, R.id.btnC1, 4, "保养", "小保养");
		assertEquals("龙门快修保养中心,瀍河汽车服务站,洛阳一汽大众4S店,洛阳东风本田4S店,", names(list));
		// back closes an open panel and leaves the list usable; it redraws and scrolls while a new sort loads
		tab.findViewById(R.id.btnC3).performClick();
		main.onBackPressed();
		assertEquals(View.GONE, tab.findViewById(R.id.lay_pop).getVisibility());
		assertTrue(list.isEnabled());
		// The sort is picked, the looper idles 100 ms so the reload starts, and the list is
		// scrolled while it is loading, before the 4 sorted rows are awaited.
		tab.findViewById(R.id.btnC3).performClick();
		pick((ListView) tab.findViewById(R.id.order_list_view), "价格最低");
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		list.scrollListBy(list.getHeight());
		awaitRows(list, 4);
		district(tab, "涧西区", 4);
	}

	/** Opens the filter panel behind the button and taps the entries in turn, then waits for the reloaded first page. */
	private static void filter(View screen, int button, int rows, String... entries) {
		screen.findViewById(button).performClick();
		// btnC1 opens the category list and its sub-category list, btnC2 the distance list and its
		// child list, and any other button the sort list. entries[i] is tapped in lists[i], so
		// more entries than lists would overrun the array. For example, filter(view, R.id.btnC2,
		// 1, "西工区") taps only the distance list.
		int[] lists = button == R.id.btnC1 ? new int[] { R.id.type_name_list_view, R.id.type_name_chd_list_view }
				: button == R.id.btnC2 ? new int[] { R.id.distance_list_view, R.id.distance_chl_list_view }
				: new int[] { R.id.order_list_view };
		// The panel must be showing once the button is tapped, and gone after the last pick.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lay_pop).getVisibility());
		for (int i = 0; i < entries.length; i++) {
			pick((ListView) screen.findViewById(lists[i]), entries[i]);
		}
		assertEquals(View.GONE, screen.findViewById(R.id.lay_pop).getVisibility());
		awaitRows(list(screen), rows);
	}

	/** Picks a district in the 4th panel (the :81 list): it relabels its own button, reloads, and is the one highlighted next time. */
	private static void district(View screen, String name, int rows) {
		screen.findViewById(R.id.btnC4).performClick();
		final ListView districts = (ListView) screen.findViewById(R.id.filter_list_view);
		// Waits until all 9 districts have loaded, so the pick does not run against an empty or
		// partial adapter.
		Backend.await("the districts", () -> districts.getAdapter() != null && districts.getAdapter().getCount() == 9);
		pick(districts, name);
		assertEquals(name, label(screen, R.id.btnC4));
		awaitRows(list(screen), rows);
		screen.findViewById(R.id.btnC4).performClick();
		// On reopening, each district row must be orange exactly when its text is the picked name;
		// the row text serves as the failure message.
		int orange = screen.getResources().getColor(R.color.orange);
		for (int i = 0; i < districts.getAdapter().getCount(); i++) {
			TextView row = (TextView) districts.getAdapter().getView(i, null, districts).findViewById(R.id.local_type_chd_text);
			assertEquals(row.getText().toString(), row.getText().toString().equals(name), row.getCurrentTextColor() == orange);
		}
		// A third tap on the same button closes the panel again.
		screen.findViewById(R.id.btnC4).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.lay_pop).getVisibility());
	}

	@Test
	public void categoryListFromHomeFiltersByEachPanel() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tiles = main.findViewById(R.id.myviewpager);
		// The home tiles load from the backend, so the test waits for the 洗车 tile before tapping
		// it.
		Backend.await("home categories", () -> find(tiles, "洗车") != null);
		tap(tiles, "洗车");
		// The tile's started intent is launched as its own activity, which opens with 4 rows and
		// its buttons labelled with the category and the located area.
		Activity screen = Backend.launch(Backend.nextStarted(main));
		View view = screen.getWindow().getDecorView();
		awaitRows(list(screen), 4);
		assertEquals("洗车", label(screen, R.id.btnC1));
		assertEquals("洛龙区", label(screen, R.id.btnC2));
		assertEquals("洛阳车之美洗车中心,开元精致洗车,牡丹汽车美容会所,瀍河汽车服务站,", names(list(screen)));

		// Each panel relabels its button. Sorting by price only reorders the same 4 shops; the
		// sub-category then narrows them to 2, and 500米 narrows them to 1. A single pick of 西工区 in
		// the distance list gives a different single shop.
		filter(view, R.id.btnC3, 4, "价格最低");
		assertEquals("价格最低", label(screen, R.id.btnC3));
		assertEquals("瀍河汽车服务站,洛阳车之美洗车中心,开元精致洗车,牡丹汽车美容会所,", names(list(screen)));
		filter(view, R.id.btnC1, 2, "洗车", "内饰清洗");
		assertEquals("内饰清洗", label(screen, R.id.btnC1));
		assertEquals("洛阳车之美洗车中心,牡丹汽车美容会所,", names(list(screen)));
		filter(view, R.id.btnC2, 1, "附近", "500米");
		assertEquals("500米", label(screen, R.id.btnC2));
		assertEquals("洛阳车之美洗车中心,", names(list(screen)));
		filter(view, R.id.btnC2, 1, "西工区");
		assertEquals("牡丹汽车美容会所,", names(list(screen)));

		district(view, "老城区", 1);
	}

	/** The shop list as a home tile, the 4S tile or the search screen opens it. */
	private static Activity shopList(String typeId, String typeName, String action) {
		// selCity always matches the district located() sets. typeId is left out for a search, and
		// action is added only when given.
		Intent intent = intent(ShopWithGoodsActivity.class).putExtra("typeName", typeName).putExtra("selCity", "洛龙区");
		if (typeId != null) {
			intent.putExtra("typeId", typeId);
		}
		return Backend.launch(action == null ? intent : intent.putExtra("action", action));
	}

	/** Taps advert i of the list's header and returns what it opened. */
	private static Intent advert(Activity screen, int i, Class<?> opens) {
		GuideGallery gallery = (GuideGallery) screen.findViewById(R.id.gallery);
		// Waits for at least one advert; the item click passes no view, with position and id both
		// i.
		Backend.await("the adverts", () -> gallery.getAdapter() != null && gallery.getAdapter().getCount() > 0);
		gallery.performItemClick(null, i, i);
		return next(screen, opens);
	}

	@Test
	public void fourSAndSearchListsAndTheAdvertHeaderRoutes() {
		// In the 4S list the category button is hidden, and its adverts route to a shop detail, a
		// goods detail or an advert shop list.
		Activity fours = shopList("83", "4S店专场", "4S店专场");
		awaitRows(list(fours), 4);
		assertEquals(View.GONE, fours.findViewById(R.id.btnC1).getVisibility());
		assertEquals("洛阳一汽大众4S店,洛阳广汽丰田4S店,洛阳上汽别克4S店,洛阳东风本田4S店,", names(list(fours)));
		assertEquals("8", advert(fours, 0, ShopDetailActivity.class).getStringExtra("storeID"));
		assertEquals("1024", advert(fours, 1, GoodsDetailActivity.class).getStringExtra("goodsID"));
		// Position 5 lands on the third advert (5 % 3 = 2).
		Intent opened = advert(fours, 5, FromAdvertShopListActivity.class); // the header loops over its three adverts
		assertEquals("8,9,10,11", opened.getStringExtra("shopIDs"));
		assertEquals("4S店保养特惠", opened.getStringExtra("title"));
		fours.findViewById(R.id.tvNavFinish).performClick();
		next(fours, SearchActivity.class);

		Activity search = shopList(null, "洗车", "search");
		awaitRows(list(search), 4);
		assertEquals(View.GONE, search.findViewById(R.id.btnC1).getVisibility());
		assertEquals("洛阳车之美洗车中心,开元精致洗车,瀍河汽车服务站,洛阳东风本田4S店,", names(list(search)));
		search.findViewById(R.id.tvNavFinish).performClick();
		// In search mode the nav search entry finishes the screen instead of opening the search
		// screen.
		assertTrue(search.isFinishing());

		Activity none = shopList(null, "喷泉", "search");
		// A search with no match leaves the loading panel visible with the empty tip.
		Backend.await("an empty first page", () -> label(none, R.id.app_loading_tip).equals("暂无数据"));
		assertEquals(View.VISIBLE, none.findViewById(R.id.app_loading).getVisibility());
	}

	@Test
	public void advertListsPageTheirShopsAndGoods() {
		Activity washing = shopList("1", "洗车", null);
		// The first advert of the washing list opens a goods list carrying the three goods ids,
		// titled by the advert.
		Intent opened = advert(washing, 0, FromAdvertGoodsListActivity.class);
		assertEquals("1001,1008,1016", opened.getStringExtra("goodsIDs"));
		Activity goods = Backend.launch(opened);
		assertEquals("洗车套餐", label(goods, R.id.tvNavBack));
		awaitRows(list(goods), 3);
		assertTrue(text(row(list(goods), 2)).contains("瀍河汽车服务站"));
		// ListView positions count header rows, but row() does not, so the click position is
		// shifted, e.g. to 2 for own row 1 when there is one header.
		int second = 1 + list(goods).getHeaderViewsCount();
		list(goods).performItemClick(row(list(goods), 1), second, list(goods).getAdapter().getItemId(second));
		assertEquals("1008", next(goods, GoodsDetailActivity.class).getStringExtra("goodsID"));
		// All three ids fit on the first page, so a pull up only toasts and leaves 3 rows.
		pull((PullToRefreshListView) goods.findViewById(R.id.pull_refresh_list), true);
		awaitToast("没有更多数据了");
		assertEquals(3, rows(list(goods)).getCount());

		assertEquals("3", advert(washing, 1, ShopDetailActivity.class).getStringExtra("storeID"));

		// The shops list in the order of the given ids; the last row opens store 11.
		Activity shops = Backend.launch(intent(FromAdvertShopListActivity.class).putExtra("title", "4S店保养特惠").putExtra("shopIDs", "8,9,10,11"));
		awaitRows(list(shops), 4);
		assertEquals("洛阳一汽大众4S店,洛阳广汽丰田4S店,洛阳上汽别克4S店,洛阳东风本田4S店,", names(list(shops)));
		row(list(shops), 3).findViewById(R.id.layShopsDetail).performClick();
		assertEquals("11", next(shops, ShopDetailActivity.class).getStringExtra("storeID"));
	}

	@Test
	public void advertListsShowAnEmptyPageAndAFailedAnswersMsg() {
		// goods no longer sold: an empty first page, told in the panel rather than as "no more"
		Activity goods = Backend.launch(intent(FromAdvertGoodsListActivity.class).putExtra("title", "往期").putExtra("goodsIDs", "1004,1018"));
		Backend.await("an empty first page", () -> label(goods, R.id.app_loading_tip).equals("暂无数据"));
		// No toast appears, because an empty first page is reported in the panel.
		assertEquals(null, toast());
		// an advert without shops: the backend's msg
		Activity shops = Backend.launch(intent(FromAdvertShopListActivity.class).putExtra("title", ""));
		Backend.await("the failure", () -> label(shops, R.id.app_loading_tip).equals("广告内容为空"));
		assertEquals("商家列表", label(shops, R.id.tvNavBack));
	}
}
