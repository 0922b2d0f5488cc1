/*
 * Robolectric tests of the Mine tab of MainActivity and of the screens its rows open: my info with
 * its growth tasks and avatar, the member, balance, smile fund and points logs, and the invite
 * code. A backend is started before each test and stopped after it. Logged-in tests store
 * Accounts.TOKEN through Accounts.keepToken before the main screen is built. The assertions check
 * visible texts, the intents the screen starts, toast texts and the static fields of LocSession.
 * Some tests also write LocSession.userInfo directly, to reach the top grade or to force the
 * profile to load again.
 */
package com.zentafen.carsmile.account;

import static com.zentafen.carsmile.account.Accounts.mineTab;
import static com.zentafen.carsmile.account.Accounts.open;
import static com.zentafen.carsmile.account.Accounts.tap;
import static com.zentafen.carsmile.account.Accounts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zentafen.carsmile.Backend;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.BalanceLogActivity;
import com.zentafen.carsmile.activity.InviteCodeActivity;
import com.zentafen.carsmile.activity.LoginActivity;
import com.zentafen.carsmile.activity.MainActivity;
import com.zentafen.carsmile.activity.MineDetailActivity;
import com.zentafen.carsmile.activity.ModifyNickActivity;
import com.zentafen.carsmile.activity.MyVipActivity;
import com.zentafen.carsmile.config.Constant;
import com.zentafen.carsmile.config.LocSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The "我的" tab, my info with its growth tasks and avatar, the member, balance and points logs, the invite code. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
	/** Each row of the tab, the screen it opens and an extra it passes ("" = none). */
	private static final Object[][] ROWS = { { R.id.layRight, "MessageTypeActivity", "" }, { R.id.laySet, "MyAccountActivity", "" },
			{ R.id.layUserMore, "MineDetailActivity", "" }, { R.id.layMoments, "MyTicketListActivity", "" },
			{ R.id.layComment, "MyCommentListActivity", "" }, { R.id.layFavor, "FavoriteActivity", "favShopCount=2" },
			{ R.id.layAllOrder, "AllOrderActivity", "" }, { R.id.layNoPay, "OrderListActivity", "orderState=1" },
			{ R.id.layPayed, "OrderListActivity", "orderState=2" }, { R.id.layUsed, "OrderListActivity", "orderState=3" },
			{ R.id.layRefund, "OrderListActivity", "orderState=8" }, { R.id.layWallet, "BalanceLogActivity", "action=1" },
			{ R.id.layRedPacket, "RedPacketLogActivity", "" }, { R.id.laySmileFund, "BalanceLogActivity", "action=3" },
			{ R.id.layCarOwner, "ModifyNickActivity", "action=car_owner" }, { R.id.layCarType, "ModifyNickActivity", "action=car_brand" },
			{ R.id.layCarPrice, "ModifyNickActivity", "action=car_price" }, { R.id.layInviteCode, "InviteCodeActivity", "inviteCode=CS8K2Q" } };

	@Before
	public void setUp() {
		Accounts.startBackend();
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/**
	 * Casts the found view to TextView, so the id must name a TextView in root; a missing id gives
	 * a NullPointerException rather than a failed assertion.
	 */
	private static String shown(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The token is stored before Accounts.mine() builds the main screen, so the tab is built with
	 * that token already saved.
	 */
	private static ActivityController<MainActivity> loggedIn() {
		Accounts.keepToken(Accounts.TOKEN);
		return Accounts.mine();
	}

	@Test
	public void loggedOutEveryRowLeadsToLogin() {
		// No token is stored in this test, so the tab shows the logged-out name and hides the
		// unpaid dot.
		Activity main = Accounts.mine().get();
		View mine = mineTab(main);
		assertEquals("你还没有登录~", shown(mine, R.id.tvUserName));
		assertEquals(View.GONE, mine.findViewById(R.id.layNoPayPoint).getVisibility());
		// Robolectric's getNextStartedActivity removes the intent it returns, so each pass of the
		// loop sees only the intent started by its own click, and every row must lead to
		// LoginActivity with from set to mine.
		for (Object[] row : ROWS) {
			mine.findViewById((Integer) row[0]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("mine", next.getStringExtra("from"));
		}
	}

	@Test
	public void loggedInTheUserCenterFillsTheTabAndEachRowOpensItsScreen() {
		Activity main = loggedIn().get();
		View mine = mineTab(main);
		// Each pair is a view id name and its expected text. tvCarPrice is expected to be empty,
		// and the unpaid count is expected as the capped text "99+".
		String[][] expected = { { "tvBalance", "￥200" }, { "tvIntegral", "1" }, { "tvComment", "2" }, { "tvFavor", "3" },
				{ "tvRedPacket", "3 个" }, { "tvSmileFund", "￥50" }, { "tvCarOwner", "王先生" }, { "tvCarType", "大众朗逸" },
				{ "tvCarPrice", "" }, { "tvInviteCode", "CS8K2Q" }, { "tvMsgCount", "3" }, { "tvNoPayCount", "99+" }, { "tvPayedCount", "1" } };
		for (String[] e : expected) {
			// The id is looked up by its name, and that name is the assertion message, so a
			// failure names the view that differs.
			assertEquals(e[0], e[1], shown(mine, main.getResources().getIdentifier(e[0], "id", main.getPackageName())));
		}
		assertEquals(View.VISIBLE, mine.findViewById(R.id.layNoPayPoint).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.layUsedPoint).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.layRefundPoint).getVisibility());
		// The drawable shadow records the resource the image was built from, which is how the
		// grade-2 icon is identified.
		assertEquals(R.drawable.img_user_grade2,
				shadowOf(((android.widget.ImageView) mine.findViewById(R.id.ivUserGrade)).getDrawable()).getCreatedFromResId());
		// Filling the tab also sets the static unread count, matching tvMsgCount above.
		assertEquals(3, LocSession.unMsgCount);

		// The same table as the logged-out test, now expecting the row's own screen. Extras are
		// compared through String.valueOf, so an int extra such as orderState 8 matches the text
		// "8" after "orderState=8" is split on "=".
		for (Object[] row : ROWS) {
			mine.findViewById((Integer) row[0]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals("com.zentafen.carsmile.activity." + row[1], next.getComponent().getClassName());
			if (!row[2].equals("")) {
				String[] kv = ((String) row[2]).split("=");
				assertEquals(kv[1], String.valueOf(next.getExtras().get(kv[0])));
			}
		}
	}

	@Test
	public void aRejectedTokenLogsOutLocally() {
		// Stores a token other than Accounts.TOKEN, which this test expects the backend to reject.
		Accounts.keepToken("0000");
		// A one-element array lets the lambda hand back the activity, because a lambda can only
		// capture effectively final locals.
		final Activity[] main = new Activity[1];
		assertEquals("登录已失效,请重新登录", Accounts.toast(() -> main[0] = Accounts.mine().get()));
		assertEquals("你还没有登录~", shown(mineTab(main[0]), R.id.tvUserName));
		// Local logout clears three things: the saved token, the token in LocSession, and
		// LocSession.userInfo.
		assertEquals("", Accounts.savedToken());
		assertEquals("", LocSession.userToken);
		assertNull(LocSession.userInfo);
	}

	/** The growth task rows of my info (built by GrowthTaskAdapter). */
	private static View task(Activity detail, int index) {
		// Idles the main looper for 100 ms, then waits for nine rows. getChildAt counts only
		// laid-out children, so index must be below nine.
		final ListView tasks = (ListView) detail.findViewById(R.id.lvGrowthTask);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Backend.await("the task rows", () -> tasks.getChildCount() == 9);
		return tasks.getChildAt(index);
	}

	/** Saves an edit on the editor the task opened, then returns to my info. */
	private static void edit(ActivityController<MineDetailActivity> detail, int task, String action, String value) {
		// Clicks the task row and launches the editor it started. Then it checks the action extra,
		// types the value, saves, and waits for the editor to finish. Pausing and resuming the
		// detail controller runs its onResume again before the rows are read.
		task(detail.get(), task).performClick();
		final ModifyNickActivity editor = Backend.launch(Backend.nextStarted(detail.get()));
		assertEquals(action, editor.getIntent().getStringExtra("action"));
		Accounts.type(editor, R.id.etOldPWD, value);
		editor.findViewById(R.id.btnEditPWD).performClick();
		Backend.await("the edit", () -> editor.isFinishing());
		detail.pause().resume();
	}

	@Test
	public void myInfoShowsTheLevelAndItsGrowthTasksOpenTheirEditors() {
		Activity main = loggedIn().get();
		mineTab(main).findViewById(R.id.layUserMore).performClick();
		ActivityController<MineDetailActivity> detail = Robolectric.buildActivity(MineDetailActivity.class, Backend.nextStarted(main)).setup();
		MineDetailActivity d = detail.get();
		// Growth is 260 and the next level needs 300, so the remaining amount is 300 - 260 = 40
		// and the bar maximum is shown as /300.
		assertEquals("我的成长值:260", Accounts.text(d, R.id.tvGrowth).trim());
		assertEquals("我的积分:320", Accounts.text(d, R.id.tvPoint).trim());
		assertEquals("距离下个等级还需40成长值", Accounts.text(d, R.id.tvRequeryExp).trim());
		assertEquals("/300", Accounts.text(d, R.id.tvMaxProgress).trim());
		// Builds one character per row, "+" for a completed row and "-" otherwise. "+++--+++-"
		// leaves rows 3, 4 and 8 open, and those are exactly the rows the edits below complete.
		String states = "";
		for (int i = 0; i < 9; i++) {
			states += text(task(d, i)).contains("已完成") ? "+" : "-";
		}
		assertEquals("+++--+++-", states);
		// performClick returns false when no click listener is set, so a completed row is not
		// clickable.
		assertFalse(task(d, 0).performClick());

		edit(detail, 4, "nick_name", "小笑");
		assertTrue(text(task(d, 4)), text(task(d, 4)).contains("已完成"));
		edit(detail, 3, "car_price", "12");
		assertTrue(text(task(d, 3)).contains("已完成"));
		task(d, 8).performClick();
		Dialog birthday = ShadowDialog.getLatestDialog();
		// Confirms the birthday dialog with its preset date by pressing the button whose text is
		// "确定".
		assertEquals("修改成功", Accounts.toast(() -> Accounts.clickText(birthday.getWindow().getDecorView(), "确定")));
		assertTrue(text(task(d, 8)).contains("已完成"));

		// the backend logged each first setting as +10 growth
		MyVipActivity vip = open(d, R.id.layMyVip);
		final View records = vip.findViewById(R.id.layGrowthRecord);
		Backend.await("the growth log", () -> text(records).contains("完善个人资料"));
		String log = text(records);
		// The birthday was set last and heads the log, so the growth log is expected newest first.
		assertTrue(log, log.startsWith("初次设置生日\n") && log.contains("初次设置车辆价格") && log.contains("初次设置昵称"));
		assertTrue(log.contains("+10成长值") && log.contains("+250成长值"));
		// Pulling up on the last page gives the no-more-data toast.
		assertEquals("没有更多数据了", Accounts.toast(() -> Accounts.pull(vip.findViewById(R.id.pull_refresh_scrollview), true)));

		BalanceLogActivity points = open(d, R.id.tvPoint);
		assertEquals("积分记录", Accounts.text(points, R.id.tvNavBack).trim());
		assertTrue(text(Accounts.rows(points.findViewById(R.id.pull_refresh_list), 2)).contains("每日签到"));

		// the highest grade has no next one: nothing more is needed, the bar is full
		LocSession.userInfo.setExp("5300");
		LocSession.userInfo.setGrade("10");
		// Built without an intent, the new screen reads the static userInfo changed just above. At
		// grade 10 with 5300 growth it shows 0 still needed and /5300.
		MineDetailActivity top = Robolectric.buildActivity(MineDetailActivity.class).setup().get();
		assertEquals("距离下个等级还需0成长值", Accounts.text(top, R.id.tvRequeryExp).trim());
		assertEquals("/5300", Accounts.text(top, R.id.tvMaxProgress).trim());
	}

	/** Picks an avatar from the camera (0) or the gallery (1) and waits for it to be saved. */
	private static String avatar(MineDetailActivity detail, int source) throws IOException {
		// Keeps the old URL so the upload can be shown to have changed it. In the dialog, item 0
		// is the camera and item 1 is the gallery.
		String before = LocSession.userInfo.getImg_url();
		detail.findViewById(R.id.ivUserPic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		// The camera writes to the file named by the EXTRA_OUTPUT uri of its intent. The gallery
		// image is placed under the app's external files dir.
		File photo = source == 0 ? new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(detail.getExternalFilesDir(null), "DCIM/car.jpg");
		assertEquals(source == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(source == 0 ? null : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// The parent folders are created first because FileOutputStream fails when the directory
		// is missing.
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// Writes a real 1600x1200 JPEG at quality 90, so the screen has an actual image file
			// to read.
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// A camera result has no data intent, since the image is already at EXTRA_OUTPUT; a
		// gallery result carries the file uri.
		final Intent data = source == 0 ? null : new Intent().setData(Uri.fromFile(photo));
		assertEquals("修改成功", Accounts.toast(() -> shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, data)));
		String url = LocSession.userInfo.getImg_url();
		// The saved URL must differ from the one before, so two calls in a row check that both
		// sources upload.
		assertNotEquals(before, url);
		assertTrue(url, url.matches("http://api\\.backend\\.example/upload/\\d{6}/thumb_[0-9a-f]+\\.jpg"));
		return url;
	}

	/** The device's media scanner, which Android asks about a camera's file:// output (it answers with the file itself). */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any call with a Bundle whose EXTRA_STREAM is a file uri built from arg as a
		 * path. method and extras are ignored, and a null arg would make new File throw.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle found = new Bundle();
			found.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return found;
		}

		// @formatter:off
		@Override public boolean onCreate() { return true; }
		/**
		 * query returns null, so a content uri at this authority cannot be resolved to a file
		 * path; the no-path case in the avatar test depends on this.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		// @formatter:on
	}

	@Test
	public void avatarFromTheCameraOrTheGalleryIsUploadedAndSaved() throws IOException {
		// External storage is marked mounted before any picking, because the gallery file is
		// written under the external files dir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaScanner under MediaStore.AUTHORITY, so requests to that authority reach
		// the stub above.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ActivityController<MainActivity> main = loggedIn();
		MineDetailActivity detail = open(main.get(), mineTab(main.get()), R.id.layUserMore);
		avatar(detail, 0);
		// Kept from the gallery upload, the last successful one, to compare after the failed pick.
		String url = avatar(detail, 1);
		// a picked image whose provider gives no file path
		detail.findViewById(R.id.ivUserPic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		// A media uri whose query gets a null cursor from MediaScanner, so no path is found.
		Intent noPath = new Intent().setData(Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media/7"));
		assertEquals("选择图片失败", Accounts.toast(() -> shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, noPath)));
		// Clearing userInfo and resuming the main screen makes it load the profile again. The
		// failed pick must have left the gallery URL in place.
		LocSession.userInfo = null;
		main.pause().resume();
		Backend.await("the profile", () -> LocSession.userInfo != null);
		assertEquals(url, LocSession.userInfo.getImg_url());
	}

	@Test
	public void balanceAndSmileFundLogsArePaged() {
		Activity main = loggedIn().get();
		// Opened from the wallet row, the balance log shows ten rows on its first page.
		BalanceLogActivity balance = open(main, mineTab(main), R.id.layWallet);
		assertEquals("账户余额记录", Accounts.text(balance, R.id.tvNavBack).trim());
		final View pull = balance.findViewById(R.id.pull_refresh_list);
		final ListView list = Accounts.rows(pull, 10);
		// The list count is one more than the ten rows asked for.
		assertEquals(11, list.getCount());
		assertTrue(text(list), text(list).contains("红包存入余额") && text(list).contains("余额:200.00"));
		// Pulling up loads page 2, which takes the count from 11 to 14. A second pull up gives the
		// no-more-data toast, and pulling down reloads page 1 back to 11.
		Accounts.pull(pull, true);
		Backend.await("page 2", () -> list.getCount() == 14);
		assertEquals("没有更多数据了", Accounts.toast(() -> Accounts.pull(pull, true)));
		Accounts.pull(pull, false);
		Backend.await("page 1 again", () -> list.getCount() == 11);

		BalanceLogActivity smile = open(main, mineTab(main), R.id.laySmileFund);
		assertEquals("笑基金记录", Accounts.text(smile, R.id.tvNavBack).trim());
		String rows = text(Accounts.rows(smile.findViewById(R.id.pull_refresh_list), 1));
		// The smile fund log has only its own entries: the registration gift and a 50.00 balance,
		// with no red packet rows.
		assertTrue(rows, rows.contains("注册赠送笑基金") && rows.contains("余额:50.00") && !rows.contains("红包"));
	}

	@Test
	public void inviteCodeIsShownAndCopied() {
		Activity main = loggedIn().get();
		InviteCodeActivity invite = open(main, mineTab(main), R.id.layInviteCode);
		assertEquals("车主笑了邀请码:CS8K2Q", Accounts.text(invite, R.id.tvInviteCode).trim());
		// tap returns the toast text. The clipboard must then hold exactly the text shown in
		// tvInviteCode.
		assertEquals("邀请码复制成功,你可以粘贴分享给好友", tap(invite, R.id.layInviteCode));
		ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("车主笑了邀请码:CS8K2Q", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
