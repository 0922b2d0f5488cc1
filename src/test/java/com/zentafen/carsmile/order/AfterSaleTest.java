/*
 * Exercises the after-sale screens against the backend that Session.start brings up. These are the
 * order review with its picture grid, the refund form and its progress, the ticket list and
 * detail, and the user's comment list. Orders are named by Session.USED and Session.PAID, and
 * screens on the user's page are opened through Session.open. pickPictures drives the image
 * picker, and slot reads a grid item's map, whose "url" and "localUrl" show a picture's upload
 * state. The review and refund tests then read their changes back through another screen.
 */
package com.zentafen.carsmile.order;

import static com.zentafen.carsmile.order.Session.intent;
import static com.zentafen.carsmile.order.Session.row;
import static com.zentafen.carsmile.order.Session.rows;
import static com.zentafen.carsmile.order.Session.text;
import static com.zentafen.carsmile.order.Session.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.yobn.baselib.view.pullrefresh.PullToRefreshListView;
import com.zentafen.carsmile.Backend;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.GoodsDetailActivity;
import com.zentafen.carsmile.activity.MainActivity;
import com.zentafen.carsmile.activity.MallImageActivity;
import com.zentafen.carsmile.activity.MyCommentListActivity;
import com.zentafen.carsmile.activity.MyTicketDetailActivity;
import com.zentafen.carsmile.activity.MyTicketListActivity;
import com.zentafen.carsmile.activity.OrderEvaluateActivity;
import com.zentafen.carsmile.activity.RefundActivity;
import com.zentafen.carsmile.activity.RefundDetailActivity;
import com.zentafen.carsmile.activity.ShopDetailActivity;
import com.zentafen.carsmile.config.Constant;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** After the purchase: the review with its pictures, the refund and its progress, the tickets and the user's comments. */
@RunWith(RobolectricTestRunner.class)
public class AfterSaleTest {

	/**
	 * Runs after every test; the review test also stops the backend halfway through and starts it
	 * again.
	 */
	@After
	public void tearDown() {
		Backend.stop();
	}

	/** Picks the device's first n pictures in the picker the review screen opens, and hands them back. */
	private void pickPictures(OrderEvaluateActivity review, int n) {
		GridView grid = (GridView) review.findViewById(R.id.gvImage);
		// Slot 0, the "add" slot when picking starts, opens the picker for a result, and the
		// request must cap the selection at nine.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		ShadowActivity.IntentForResult picking = shadowOf(review).getNextStartedActivityForResult();
		assertEquals(9, picking.intent.getIntExtra("max_select_count", 0));
		// The picker is built from the very Intent the review screen sent, so it sees the same
		// extras.
		Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, picking.intent).setup().get();
		// Children are reached by position: the file list is the root's second child and the
		// confirm button is the second child of the first. A change to the picker's layout order
		// would break these lookups.
		ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		ListView files = (ListView) root.getChildAt(1);
		for (int i = 0; i < n; i++) {
			files.performItemClick(files.getAdapter().getView(i, null, files), i, i);
		}
		((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
		// Delivers the picker's result code and Intent to the review screen as if the picker had
		// returned.
		shadowOf(review).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> slot(GridView grid, int i) {
		return (Map<String, String>) grid.getAdapter().getItem(i);
	}

	@Test
	public void reviewRatesWritesUploadsPicturesAndSendsIt() throws Exception {
		Session.start(null);
		// The picker lists files from external storage, so storage is marked mounted and nine
		// small PNGs are written to the public pictures folder. Each file's first pixel is
		// 0x102030 times its position plus one.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		for (int i = 0; i < 9; i++) {
			BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, 0x102030 * (i + 1));
			ImageIO.write(image, "png", new File(pictures, "car" + i + ".png"));
		}
		OrderEvaluateActivity review = Backend.launch(intent(OrderEvaluateActivity.class).putExtra("orderNo", Session.USED));
		GridView grid = (GridView) review.findViewById(R.id.gvImage);
		// with the network down each picked picture fails in turn, marked 请重试, and an "add" slot stays; ✕ clears them
		Backend.stop();
		pickPictures(review, 2);
		// Two failed pictures plus an "add" slot make three items; the test waits until the second
		// one is marked with url "false".
		Backend.await("two failed uploads", () -> grid.getAdapter().getCount() == 3 && "false".equals(slot(grid, 1).get("url")));
		// The first slot shows the retry label with url "false", and the third, the "add" slot,
		// has an empty localUrl, so the expected text ends in a space.
		assertEquals("请重试 false ", text(grid.getAdapter().getView(0, null, grid)).trim() + " " + slot(grid, 0).get("url") + " "
				+ slot(grid, 2).get("localUrl"));
		// Each removal shifts the next picture into position 0, so clicking slot 0's ✕ twice
		// removes both failed pictures.
		for (int i = 0; i < 2; i++) {
			grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivDel).performClick();
		}
		// The backend is back, so the next uploads succeed.
		Session.start(null);
		pickPictures(review, 9);
		// Nine pictures fill all nine slots with no "add" slot; the last upload is complete once
		// its url starts with "http".
		Backend.await("nine uploaded pictures", () -> grid.getAdapter().getCount() == 9 && slot(grid, 8).get("url").startsWith("http"));
		for (int i = 0; i < 9; i++) {
			assertEquals(View.GONE, grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvState).getVisibility());
		}
		// ✕ on the first of nine pictures removes that one and leaves an "add" slot last
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < 9; i++) {
			urls.add(slot(grid, i).get("url"));
		}
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivDel).performClick();
		// The count stays nine because removing a picture from a full grid brings back an "add"
		// slot at the end; the other eight shift left by one.
		assertEquals(9, grid.getAdapter().getCount());
		for (int i = 0; i < 8; i++) {
			assertEquals(urls.get(i + 1), slot(grid, i).get("url"));
		}
		assertEquals("", slot(grid, 8).get("localUrl"));
		assertEquals(View.GONE, grid.getAdapter().getView(8, null, grid).findViewById(R.id.ivDel).getVisibility());

		((RadioGroup) review.findViewById(R.id.radgPay)).check(R.id.rad5);
		// Choosing rad5 sets the overall rating bar to 5 and shows layTotalComment.
		assertEquals(5f, ((RatingBar) review.findViewById(R.id.ratBarEvaluate)).getRating(), 0);
		assertTrue(review.findViewById(R.id.layTotalComment).isShown());
		((EditText) review.findViewById(R.id.etEvaluate)).setText("镀晶很亮");
		// Four characters typed give "4/100" in one counter and 4 in the other.
		assertEquals("4/100 已输入4个字", text(review, R.id.tvInputCount) + " " + text(review, R.id.tvInputCount2));
		review.findViewById(R.id.tvNavFinish).performClick();
		// The first send is refused because the position rating is still unset.
		toast("请为位置评分");
		((RatingBar) review.findViewById(R.id.ratBarPosition)).setRating(4);
		((RatingBar) review.findViewById(R.id.ratBarService)).setRating(5);
		((RatingBar) review.findViewById(R.id.ratBarEnviron)).setRating(3);
		((CheckBox) review.findViewById(R.id.cbAnonymous)).setChecked(true);
		// With position, service and environment rated and anonymous checked, the send succeeds
		// and returns to MainActivity.
		review.findViewById(R.id.tvNavFinish).performClick();
		toast("评价成功,红包已放入红包记录");
		assertEquals(MainActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());

		// the backend keeps it: the user's newest comment, anonymous, with the first five of its eight pictures
		MyCommentListActivity mine = Session.open(Session.mine(), R.id.layComment);
		// The count is 3, one more than the two comments the comment-list test starts from.
		assertEquals("评价:3", text(mine, R.id.tvGrowth));
		ListView comments = comments(mine, 3);
		assertTrue(text(row(comments, 0)).startsWith("牡丹汽车美容会所\n匿名评价\n"));
		// Eight pictures were uploaded (nine minus the one removed), but the row shows only five
		// thumbnails.
		assertEquals(5, ((ViewGroup) row(comments, 0).findViewById(R.id.layImgs)).getChildCount());
	}

	private static ListView comments(MyCommentListActivity screen, int count) {
		// The list is the first child of the listview container, and the caller gets it only once
		// it has exactly count rows.
		ListView list = (ListView) ((ViewGroup) screen.findViewById(R.id.listview)).getChildAt(0);
		Backend.await(count + " comments", () -> rows(list) == count);
		return list;
	}

	@Test
	public void refundTakesReasonsThenShowsItsProgress() {
		Session.start(null);
		RefundActivity refund = Backend.launch(intent(RefundActivity.class).putExtra("orderNo", Session.PAID));
		ListView tickets = (ListView) refund.findViewById(R.id.lvTickets);
		Backend.await("the refund", () -> rows(tickets) == 2);
		// The PAID order has two tickets worth 50.00 in all.
		assertEquals("50.00元", text(refund, R.id.tvRefundPrice));
		assertEquals("密码:\n2016 0110 0002\n", text(row(tickets, 1)));
		refund.findViewById(R.id.btnRefund).performClick();
		// Sending with no reason chosen or typed is refused.
		toast("请选择或输入你的退款理由");

		ListView reasons = (ListView) refund.findViewById(R.id.lvReason);
		// Ten preset reasons; rows 0 and 6 are chosen, and the typed reason is added after them.
		assertEquals(10, rows(reasons));
		Session.tapRow(reasons, 0);
		Session.tapRow(reasons, 6);
		((EditText) refund.findViewById(R.id.etOtherReason)).setText("临时出差");
		refund.findViewById(R.id.btnRefund).performClick();
		toast("退款申请已提交,请等待商家审核");
		assertEquals(MainActivity.class.getName(), shadowOf(refund).getNextStartedActivity().getComponent().getClassName());

		RefundDetailActivity progress = Backend.launch(intent(RefundDetailActivity.class).putExtra("orderNo", Session.PAID));
		ListView steps = (ListView) progress.findViewById(R.id.lvRefundProgress);
		// The progress list has three steps; the first repeats the reasons joined by commas in the
		// order chosen.
		Backend.await("the progress", () -> rows(steps) == 3);
		assertEquals("50.00元", text(progress, R.id.tvRefundMoney));
		assertEquals(View.GONE, progress.findViewById(R.id.layRefundSmile).getVisibility());
		assertNotEquals("", text(progress, R.id.tvRefundTime));
		assertTrue(text(row(steps, 0)).startsWith("提交退款申请\n退款理由:预约不上,计划有变,没时间消费,临时出差\n"));
		assertTrue(text(row(steps, 1)).startsWith("商家审核\n"));

		// The refund just made changed the order, so opening a refund for it again is refused.
		Backend.launch(intent(RefundActivity.class).putExtra("orderNo", Session.PAID));
		toast("该订单不能申请退款");
	}

	@Test
	public void ticketsListTheUnusedOnesAndTheirDetail() {
		Session.start(null);
		// The layMoments row on the user's page opens the ticket list, which holds one row for the
		// paid order.
		MyTicketListActivity list = Session.open(Session.mine(), R.id.layMoments);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		Backend.await("the tickets", () -> rows(rows) == 1);
		assertEquals("普通洗车(5座轿车)\n有效期至:2016-04-09\n", text(row(rows, 0)));
		Session.tapRow(rows, 0);
		MyTicketDetailActivity detail = Backend.launch(shadowOf(list).getNextStartedActivity());
		LinearLayout codes = (LinearLayout) detail.findViewById(R.id.layTickets);
		// The detail lists the two ticket codes of that order.
		Backend.await("the codes", () -> codes.getChildCount() == 2);
		assertEquals("密码:\n2016 0110 0001\n密码:\n2016 0110 0002\n", text(codes));
		assertEquals("普通洗车(5座轿车) 有效期至:2016-04-09", text(detail, R.id.tvGoodsName) + " " + text(detail, R.id.tvDate));
		detail.findViewById(R.id.layGoodsDetail).performClick();
		Intent goods = shadowOf(detail).getNextStartedActivity();
		// The goods row opens GoodsDetailActivity with goodsID "1001".
		assertEquals(GoodsDetailActivity.class.getName() + " 1001", goods.getComponent().getClassName() + " " + goods.getStringExtra("goodsID"));

		// the tickets go back in a refund; the verify broadcast closes the detail and reloads the list
		RefundActivity refund = Backend.launch(intent(RefundActivity.class).putExtra("orderNo", Session.PAID));
		// A typed reason alone is enough for this refund to be accepted.
		Backend.await("the refund", () -> rows((ListView) refund.findViewById(R.id.lvTickets)) == 2);
		((EditText) refund.findViewById(R.id.etOtherReason)).setText("不想要了");
		refund.findViewById(R.id.btnRefund).performClick();
		// Reads the Intent the refund screen starts once the refund is accepted.
		Backend.nextStarted(refund);
		// The broadcast goes out with the action the detail and list screens react to; the list
		// reloads and shows its empty message, and the detail finishes.
		detail.sendBroadcast(new Intent("intent_broadcast_verify_success"));
		Backend.await("the empty list", () -> text(list, R.id.app_loading_tip).equals("暂无数据"));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void myCommentsShowTheUsersHeaderAndComments() {
		Session.start(null);
		MyCommentListActivity screen = Session.open(Session.mine(), R.id.layComment);
		// The header gives the user's name, two comments and 320 likes.
		assertEquals("笑笑车主 评价:2 赞:320", text(screen, R.id.tvUserName) + " " + text(screen, R.id.tvGrowth) + " " + text(screen, R.id.tvPoint));
		ListView list = comments(screen, 2);
		assertTrue(text(row(list, 0)).startsWith("牡丹汽车美容会所\n笑笑车主\n2016-01-08 18:05\n镀晶效果很亮,值这个价"));
		assertTrue(text(row(list, 1)).startsWith("洛阳车之美洗车中心\n笑笑车主\n2016-01-06 15:20\n"));
		ViewGroup pictures = (ViewGroup) row(list, 0).findViewById(R.id.layImgs);
		assertEquals(3, pictures.getChildCount());
		// Clicking the second thumbnail opens MallImageActivity at imageIndex 1 with the row's
		// image URLs.
		pictures.getChildAt(1).performClick();
		Intent image = shadowOf(screen).getNextStartedActivity();
		assertEquals(MallImageActivity.class.getName() + " 1 http://img.shop.example/cmt_5_2.jpg", image.getComponent().getClassName() + " "
				+ image.getIntExtra("imageIndex", -1) + " " + image.getStringArrayListExtra("imageUrls").get(1));
		// The shop area of the second row opens ShopDetailActivity with storeID "1".
		row(list, 1).findViewById(R.id.layShopDetail).performClick();
		Intent shop = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName() + " 1", shop.getComponent().getClassName() + " " + shop.getStringExtra("storeID"));
	}
}
