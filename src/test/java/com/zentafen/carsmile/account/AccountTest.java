/*
 * Drives the account screens in Robolectric against a seeded backend. Each test starts the
 * backend, stores the seed token the way a login would, and opens the main screen on its mine tab.
 * From there it reaches MyAccountActivity through the settings row. Edits are made by typing into
 * the editor screens and tapping their buttons, and each outcome is read from the toast the tap
 * shows. The result is then checked again on the account screen after a pause and resume, and on
 * the mine tab after the cached profile is cleared and reloaded.
 */
package com.zentafen.carsmile.account;

import static com.zentafen.carsmile.account.Accounts.mineTab;
import static com.zentafen.carsmile.account.Accounts.open;
import static com.zentafen.carsmile.account.Accounts.tap;
import static com.zentafen.carsmile.account.Accounts.text;
import static com.zentafen.carsmile.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zentafen.carsmile.Backend;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.LoginActivity;
import com.zentafen.carsmile.activity.MainActivity;
import com.zentafen.carsmile.activity.ModifyNickActivity;
import com.zentafen.carsmile.activity.ModifyPWDActivity;
import com.zentafen.carsmile.activity.MyAccountActivity;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.whellpick.view.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** 我的账号: the profile fields and the safety level, each editor, the pickers and logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The main screen built in setUp; account() and reloadedMineTab() both work from it, so a
	 * test's edits and reloads share one mine tab.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		// startBackend also resets the session fields, so it runs first. The token must then be
		// stored before mine() builds MainActivity, which reads it at start.
		Accounts.startBackend();
		Accounts.keepToken(Accounts.TOKEN);
		main = Accounts.mine();
	}

	@After
	public void tearDown() {
		// Stops the backend each setUp started, so the next test's startBackend begins again from
		// the seed.
		Backend.stop();
	}

	private ActivityController<MyAccountActivity> account() {
		mineTab(main.get()).findViewById(R.id.laySet).performClick();
		// Builds the activity from the intent the settings row started, through setup, so the
		// screen is created, started and resumed before its fields are read.
		return Robolectric.buildActivity(MyAccountActivity.class, Backend.nextStarted(main.get())).setup();
	}

	/** The profile as user_center now gives it, read by the mine tab on its next resume. */
	private View reloadedMineTab() {
		// Clearing the cached profile makes the wait below hold until a fresh user_center answer
		// arrives, instead of passing on the old profile.
		LocSession.userInfo = null;
		main.pause().resume();
		Backend.await("the profile", () -> LocSession.userInfo != null);
		return mineTab(main.get());
	}

	/** Wheel i of the picker dialog on screen (its bar above, the wheels below). */
	private static WheelView wheel(int i) {
		// The dialog's content frame holds one root; its child 1 is the group of wheels, and i
		// indexes into that group.
		ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		return (WheelView) ((ViewGroup) root.getChildAt(1)).getChildAt(i);
	}

	@Test
	public void accountShowsTheProfileAndEachFieldIsEdited() {
		ActivityController<MyAccountActivity> controller = account();
		MyAccountActivity account = controller.get();
		// The seed profile shows the phone masked, and the safety level is 中 before any edits.
		assertEquals("138****0000", text(account, R.id.tvPhone).trim());
		assertEquals("男", text(account, R.id.tvSex).trim());
		assertEquals("xiaoxiao@mail.example", text(account, R.id.tvEmail).trim());
		assertEquals("中", text(account, R.id.tvSafeLevel).trim());

		// Each row holds the row tapped, the action extra the editor gets, the label it shows, the
		// value it is preset with, and the new value typed. Empty presets are fields the seed
		// leaves blank, such as the nickname startBackend clears.
		Object[][] edits = { { R.id.layUserName, "nick_name", "用户名", "", "小笑" },
				{ R.id.layEmail, "email", "邮箱地址", "xiaoxiao@mail.example", "me@mail.example" },
				{ R.id.layCarOwner, "car_owner", "车辆所有人", "王先生", "李四" },
				{ R.id.layCarType, "car_brand", "车辆品牌及型号", "大众朗逸", "丰田卡罗拉" },
				{ R.id.layAddress, "address", "收货地址", "洛龙区开元大道1号", "西工区中州路2号" },
				{ R.id.layCarPrice, "car_price", "车辆价格(万)", "", "15" } };
		for (Object[] e : edits) {
			ModifyNickActivity editor = open(account, (Integer) e[0]);
			assertEquals(e[1], editor.getIntent().getStringExtra("action"));
			assertEquals(e[2], text(editor, R.id.tvPWD).trim());
			assertEquals(e[3], text(editor, R.id.etOldPWD).trim());
			type(editor, R.id.etOldPWD, (String) e[4]);
			// A save shows 修改成功 and closes the editor; this is checked on every pass, so the first
			// field that fails stops the loop there.
			assertEquals("修改成功", tap(editor, R.id.btnEditPWD));
			assertTrue(editor.isFinishing());
		}
		// The new nickname and price are read only after a pause and resume of the account screen.
		controller.pause().resume();
		assertEquals("小笑", text(account, R.id.tvUserName).trim());
		assertEquals("15万", text(account, R.id.tvCarPrice).trim());
		// With every field filled, the safety level reads 高 and its row is hidden.
		assertEquals("高", text(account, R.id.tvSafeLevel).trim());
		assertEquals(View.GONE, account.findViewById(R.id.laySafeLevel).getVisibility());

		View mine = reloadedMineTab();
		assertEquals("李四", text(mine.findViewById(R.id.tvCarOwner)).trim());
		assertEquals("15万", text(mine.findViewById(R.id.tvCarPrice)).trim());
		assertEquals("西工区中州路2号", LocSession.userInfo.getAddress());
		assertEquals("me@mail.example", LocSession.userInfo.getEmail());
		// getTask().getNick_name() reads "true" once a nickname has been set.
		assertEquals("true", LocSession.userInfo.getTask().getNick_name());
	}

	@Test
	public void editorsCheckTheirInputAndShowTheRefusal() {
		MyAccountActivity account = account().get();
		ModifyNickActivity email = open(account, R.id.layEmail);
		// A blank email is refused with the nickname's message, and a malformed one with the
		// format message.
		type(email, R.id.etOldPWD, " ");
		assertEquals("请输入用户名", tap(email, R.id.btnEditPWD));
		type(email, R.id.etOldPWD, "me-at-mail");
		assertEquals("邮箱格式不正确", tap(email, R.id.btnEditPWD));
		ModifyNickActivity price = open(account, R.id.layCarPrice);
		type(price, R.id.etOldPWD, "十五");
		assertEquals("请输入正确的车辆价格", tap(price, R.id.btnEditPWD));
		// A token the backend does not hold makes it refuse a well-formed price; the refusal is
		// shown and both editors stay open.
		LocSession.userToken = "0000";
		type(price, R.id.etOldPWD, "15");
		assertEquals("登录已失效,请重新登录", tap(price, R.id.btnEditPWD));
		assertFalse(email.isFinishing() || price.isFinishing());
		// The cached profile still holds the seed's empty price, so no refused edit reached it.
		assertEquals("", LocSession.userInfo.getCar_price());
	}

	@Test
	public void passwordChangeChecksItsFieldsThenTheOriginal() {
		ModifyPWDActivity pwd = open(account().get(), R.id.layPwd);
		// Each case fills the old, new and confirm fields and expects the first failing check. The
		// checks run from the original's presence, to the new password's presence, length (7
		// characters is below the minimum of 8) and letters-or-digits rule, then the confirmation.
		// Only a well-formed form gets the backend's 原密码错误.
		String[][] cases = { { "", "", "", "请输入原密码" }, { "abc12345", "", "", "请输入新密码" },
				{ "abc12345", "abc1234", "", "新密码长度必须8-20位" }, { "abc12345", "abc_12345", "", "新密码必须是字母或数字" },
				{ "abc12345", "newpass88", "", "请输入确认密码" }, { "abc12345", "newpass88", "newpass89", "新密码与确认密码必须相同" },
				{ "abc99999", "newpass88", "newpass88", "原密码错误" } };
		for (String[] c : cases) {
			type(pwd, R.id.etOldPWD, c[0]);
			type(pwd, R.id.etNewPWD, c[1]);
			type(pwd, R.id.etConfirmPWD, c[2]);
			assertEquals(c[3], tap(pwd, R.id.btnEditPWD));
		}
		type(pwd, R.id.etOldPWD, "abc12345");
		type(pwd, R.id.etNewPWD, "newpass88");
		type(pwd, R.id.etConfirmPWD, "newpass88");
		assertEquals("修改成功", tap(pwd, R.id.btnEditPWD));
		assertTrue(pwd.isFinishing());

		// the backend now takes the new password
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A login that finishes with the new password shows the change reached the backend.
		type(login, R.id.etLoginName, Accounts.MOBILE);
		type(login, R.id.etPwd, "newpass88");
		login.findViewById(R.id.btnLogin).performClick();
		Backend.await("the login", () -> login.isFinishing());
	}

	@Test
	public void birthdaySexAndRegionPickersSaveTheProfile() {
		ActivityController<MyAccountActivity> controller = account();
		MyAccountActivity account = controller.get();
		// The seed region presets the region picker used below.
		assertEquals("河南省,洛阳市,洛龙区", text(account, R.id.tvCity).trim());
		account.findViewById(R.id.layBirthday).performClick();
		// The saved date 1990-05-01 comes from year item 40, month item 4 and day item 0, so the
		// year wheel starts at 1950 and the month and day wheels count from zero.
		wheel(0).setCurrentItem(40);
		wheel(1).setCurrentItem(4);
		wheel(2).setCurrentItem(0);
		// clickText walks the dialog's views to tap the 确定 button, and the toast confirms the
		// save.
		assertEquals("修改成功", Accounts.toast(() -> Accounts.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定")));
		assertEquals("1990-05-01", text(account, R.id.tvBirthday).trim());

		account.findViewById(R.id.laySex).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView choices = (ListView) ((ViewGroup) popup).getChildAt(1);
		// The seed sex 男 is item 0 and is checked when the popup opens; picking item 1 saves 女.
		assertEquals(0, choices.getCheckedItemPosition());
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		assertEquals("修改成功", Accounts.toast(() -> Accounts.clickText(popup, "确定")));
		// The sex label is read after a resume, whereas the birthday and region labels are read
		// straight after saving.
		controller.pause().resume();
		assertEquals("女", text(account, R.id.tvSex).trim());

		account.findViewById(R.id.layCity).performClick();
		// preset from the profile: 河南省, 洛阳市, 洛龙区; the district wheel moves to 西工区
		assertEquals(6, wheel(2).getCurrentItem());
		wheel(2).setCurrentItem(1);
		assertEquals("修改成功", Accounts.toast(() -> Accounts.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定")));
		assertEquals("河南省,洛阳市,西工区", text(account, R.id.tvCity).trim());

		// Reloading the profile confirms all three pickers saved to the backend, not only to the
		// screen.
		reloadedMineTab();
		assertEquals("1990-05-01", LocSession.userInfo.getBirthday());
		assertEquals("女", LocSession.userInfo.getSex());
		assertEquals("河南省,洛阳市,西工区", LocSession.userInfo.getPca());
	}

	@Test
	public void logoutEndsTheSessionHereAndAtTheBackend() {
		MyAccountActivity account = account().get();
		// Logout shows its toast, closes the account screen, and empties the stored token, the
		// session token and the unread count.
		assertEquals("退出成功", tap(account, R.id.btnLogout));
		assertTrue(account.isFinishing());
		assertEquals("", Accounts.savedToken());
		assertEquals("", LocSession.userToken);
		assertEquals(0, LocSession.unMsgCount);

		// Storing the old token again and reopening the main screen shows the backend no longer
		// accepts it.
		Accounts.keepToken(Accounts.TOKEN);
		assertEquals("登录已失效,请重新登录", Accounts.toast(() -> Accounts.mine()));
	}
}
