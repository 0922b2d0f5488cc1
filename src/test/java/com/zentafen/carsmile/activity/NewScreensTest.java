/*
 * Robolectric tests that build activities directly, with the extras their callers pass: the
 * advert, the map, the image pager, the WeChat pay callback, the first-install guide and the shop
 * album. Each test checks the screen's views, the activity it starts next, or the broadcasts it
 * sends. The WeChat tests set a shared pay error code on WXAPIFactory, and tearDown puts it back
 * to -2 after every test.
 */
package com.zentafen.carsmile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.config.Constant;
import com.zentafen.carsmile.entity.StoreAlbums;
import com.zentafen.carsmile.wxapi.WXPayEntryActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The screens the first commit lacked, each opened the way its caller opens it. */
@RunWith(RobolectricTestRunner.class)
public class NewScreensTest {

	@After
	public void tearDown() {
		// Resets the shared static error code to -2, the value used for the cancelled answer
		// below.
		WXAPIFactory.setPayErrCode(-2);
	}

	private Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/**
	 * Pops the next started intent, so each call can check one start only.
	 */
	private String startedClass(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void advertShowsThenOpensMainAndIgnoresBack() {
		Activity ad = Robolectric.buildActivity(ADActivity.class,
				intent(ADActivity.class).putExtra("imageUrl", "http://img.shop.example/ad.png")).setup().get();
		ad.onBackPressed();
		assertFalse(ad.isFinishing());
		assertTrue(ad.findViewById(R.id.ivAD).isShown());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), startedClass(ad));
		assertTrue(ad.isFinishing());
	}

	@Test
	public void mapCentresOnTheGivenPointWithAMarker() {
		// The coordinates are passed as strings. The map center is compared to them within 1e-9,
		// and exactly one marker is expected.
		Activity map = Robolectric.buildActivity(MapActivity.class,
				intent(MapActivity.class).putExtra("lng", "112.45").putExtra("lat", "34.62")).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.mapView);
		assertEquals(112.45, mapView.getMap().getCenter().longitude, 1e-9);
		assertEquals(34.62, mapView.getMap().getCenter().latitude, 1e-9);
		assertEquals(1, mapView.getMap().getMarkers().size());
		assertEquals("地图", ((TextView) map.findViewById(R.id.tvNavBack)).getText().toString());
	}

	@Test
	public void imagePagerStartsAtTheIndexAndShowsEachDescription() {
		// Index 1 shows "2/3" with an empty description; moving to page 2 shows "3/3" and that
		// page's description.
		Intent intent = intent(MallImageActivity.class)
				.putExtra("imageUrls", new ArrayList<String>(Arrays.asList("http://i/1.png", "http://i/2.png", "http://i/3.png")))
				.putExtra("imageUrlDescs", new ArrayList<String>(Arrays.asList("门店", "", "洗车区")))
				.putExtra("imageIndex", 1);
		Activity images = Robolectric.buildActivity(MallImageActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) images.findViewById(R.id.pager);
		TextView tvIndex = (TextView) images.findViewById(R.id.tvIndex);
		TextView tvDesc = (TextView) images.findViewById(R.id.tvDesc);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", tvIndex.getText().toString());
		assertEquals("", tvDesc.getText().toString());
		pager.setCurrentItem(2);
		assertEquals("3/3", tvIndex.getText().toString());
		assertEquals("洗车区", tvDesc.getText().toString());
	}

	/**
	 * Sets the error code, sends a pay request from a plain activity, idles the looper, and
	 * returns the intent that activity started. That intent is then used to build
	 * WXPayEntryActivity.
	 */
	private Intent wechatAnswer(int errCode) {
		WXAPIFactory.setPayErrCode(errCode);
		Activity payer = Robolectric.buildActivity(Activity.class).setup().get();
		WXAPIFactory.createWXAPI(payer, "YOUR_WECHAT_APP_ID", false).sendReq(new PayReq());
		ShadowLooper.idleMainLooper();
		return shadowOf(payer).getNextStartedActivity();
	}

	@Test
	public void wechatCallbackBroadcastsOnlyAPaidOrder() {
		Activity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class, wechatAnswer(-2)).setup().get();
		assertTrue(cancelled.isFinishing());
		// Robolectric keeps every broadcast in one list. An empty list after the cancel and a size
		// of one after the payment show that only the paid order broadcast.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

		Activity paid = Robolectric.buildActivity(WXPayEntryActivity.class, wechatAnswer(0)).setup().get();
		assertTrue(paid.isFinishing());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals(Constant.INTENT_BROADCAST_ORDER_PAY_SUCCESS, sent.get(0).getAction());
	}

	@Test
	public void guideLastPageEntersMainAndRemembersIt() {
		Activity guide = Robolectric.buildActivity(FirstInstallActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		// The guide has three pages, and the enter button is hidden on the first one.
		assertEquals(3, pager.getAdapter().getCount());
		View enter = pager.getChildAt(0).findViewById(R.id.btnEnter);
		assertEquals(View.GONE, enter.getVisibility());
		pager.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		enter = null;
		// ViewPager keeps neighbouring pages as children in no guaranteed page order, so the test
		// searches for the one visible enter button instead of picking a child by index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.btnEnter);
			if (button.getVisibility() == View.VISIBLE) {
				enter = button;
			}
		}
		enter.performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(guide).getBoolean("GuideShown", false));
		assertEquals(MainActivity.class.getName(), startedClass(guide));
	}

	@Test
	public void albumTabsSplitByTypeAndOpenTheTappedPicture() {
		// Gson accepts the unquoted keys. The album has two items of type 1 and one of type 2.
		List<StoreAlbums> albums = new Gson().fromJson("[{type:'1',original_path:'http://i/e1.png',remark:'门头'},"
				+ "{type:'2',original_path:'http://i/o1.png',remark:'休息区'},{type:'1',original_path:'http://i/e2.png',remark:'车间'}]",
				new TypeToken<List<StoreAlbums>>() {}.getType());
		Activity album = Robolectric.buildActivity(ShopAlbumActivity.class,
				intent(ShopAlbumActivity.class).putExtra("albums", (Serializable) albums)).setup().get();
		ViewPager pager = (ViewPager) album.findViewById(R.id.pager);
		pager.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		GridView all = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.gvAlbum);
			// The grid with three items shows all pictures; the other grids hold the type 1 pair
			// or the single type 2 item.
			if (grid.getAdapter().getCount() == 3) {
				all = grid;
			} else {
				assertTrue(grid.getAdapter().getCount() == 2 || grid.getAdapter().getCount() == 1);
			}
		}
		// Clicking position 2 of the full grid opens the image pager at index 2, with the
		// descriptions in their original order.
		all.performItemClick(all, 2, 2);
		Intent opened = shadowOf(album).getNextStartedActivity();
		assertEquals(MallImageActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(2, opened.getIntExtra("imageIndex", -1));
		assertEquals(Arrays.asList("门头", "休息区", "车间"), opened.getStringArrayListExtra("imageUrlDescs"));
	}
}
