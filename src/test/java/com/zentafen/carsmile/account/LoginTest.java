/*
 * Exercises the login screens from a freshly seeded backend with no token kept: password login,
 * SMS login with its invite-code row, three-step registration and the forgotten-password reset.
 * The login screen is built as the mine tab opens it, with from set to mine. Each linked screen
 * must be started for result with request code 1, and is then built from that intent. Outcomes are
 * read from toasts, result codes, the stored token and the SMS codes the backend prints. A child's
 * result is fed back with receiveResult to check how the login screen handles codes 1, 2 and 3.
 */
package com.zentafen.carsmile.account;

import static com.zentafen.carsmile.account.Accounts.tap;
import static com.zentafen.carsmile.account.Accounts.text;
import static com.zentafen.carsmile.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zentafen.carsmile.Backend;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.LoginActivity;
import com.zentafen.carsmile.activity.LoginQuickActivity;
import com.zentafen.carsmile.activity.RegisterActivity;
import com.zentafen.carsmile.activity.WebActivity;
import com.zentafen.carsmile.config.LocSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Password login, SMS login, registration and the forgotten password, as the mine tab opens them. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		Accounts.startBackend();
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	private LoginActivity login() {
		return Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", "mine")).setup().get();
	}

	/** The screen the login screen opens for a result with the tapped link. */
	private <T extends Activity> T link(LoginActivity login, int id, Class<T> expected) {
		login.findViewById(id).performClick();
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		assertEquals(expected.getName(), started.intent.getComponent().getClassName());
		// The screen is built from the started intent, so its extras, such as isForget, reach it.
		return Backend.launch(started.intent);
	}

	private void awaitFinish(final Activity a) {
		Backend.await("the screen to close", () -> a.isFinishing());
	}

	private void passwordLogin(String mobile, String password) {
		LoginActivity login = login();
		type(login, R.id.etLoginName, mobile);
		type(login, R.id.etPwd, password);
		login.findViewById(R.id.btnLogin).performClick();
		awaitFinish(login);
		// A login the backend accepts finishes the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	/** Sends the code request and reads the code the backend printed. */
	private String requestCode(Activity a, int button, String mobile) {
		assertTrue(a.findViewById(button).isEnabled());
		// The code printed before the request lets the wait below tell a new code from an older
		// one for the same number.
		String before = Backend.smsCode(mobile);
		assertTrue(tap(a, button).contains("验证码已发送"));
		Backend.await("the SMS", () -> Backend.smsCode(mobile) != null && !Backend.smsCode(mobile).equals(before));
		return Backend.smsCode(mobile);
	}

	@Test
	public void passwordLoginKeepsTheTokenAndReturnsOk() {
		passwordLogin("13800000000", "abc12345");
		// The kept token has 32 characters, the same length as the seed TOKEN.
		assertEquals(32, LocSession.userToken.length());
		assertEquals(LocSession.userToken, Accounts.savedToken());
		// the backend knows the token: the mine tab is filled from it
		assertEquals("CS8K2Q", text(Accounts.mine().get(), R.id.tvInviteCode).trim());

		LoginActivity login = login();
		// Each default given is the opposite of the value expected, so a missing extra fails: the
		// register link passes isForget false and the forgot link true.
		assertFalse(link(login, R.id.tvNavFinish, RegisterActivity.class).getIntent().getBooleanExtra("isForget", true));
		assertTrue(link(login, R.id.btnForgot, RegisterActivity.class).getIntent().getBooleanExtra("isForget", false));
		link(login, R.id.btnFastLogin, LoginQuickActivity.class);
	}

	@Test
	public void loginChecksItsFieldsFirstThenShowsTheRefusal() {
		LoginActivity login = login();
		// An empty phone, then an empty or 5-character password, are each refused. The 9-character
		// abc123456 passes the 6-to-16 check and gets the backend's reply.
		assertEquals("请输入手机号", tap(login, R.id.btnLogin));
		type(login, R.id.etLoginName, "13800000000");
		for (String pwd : new String[] { "", "abc12" }) {
			type(login, R.id.etPwd, pwd);
			assertEquals("请输入6-16位密码", tap(login, R.id.btnLogin));
		}
		type(login, R.id.etPwd, "abc123456");
		assertEquals("手机号或密码错误", tap(login, R.id.btnLogin));
		type(login, R.id.etLoginName, "1380000000x");
		assertEquals("手机号格式不正确", tap(login, R.id.btnLogin));
		assertFalse(login.isFinishing());
		// null means the token preference was never written by any of these refusals.
		assertEquals(null, Accounts.savedToken());
	}

	@Test
	public void smsLoginOpensANewAccountWithTheInviteCode() {
		LoginActivity login = login();
		LoginQuickActivity quick = link(login, R.id.btnFastLogin, LoginQuickActivity.class);
		View send = quick.findViewById(R.id.btnReGetVerify), go = quick.findViewById(R.id.btnLogin);
		type(quick, R.id.etLoginName, "1391111222");
		// Ten digits keep the send button disabled; eleven enable it.
		assertFalse(send.isEnabled());
		type(quick, R.id.etLoginName, "13911112222");
		String code = requestCode(quick, R.id.btnReGetVerify, "13911112222");
		// a number the backend does not know: the invite code row; the 60 s countdown runs
		assertEquals(View.VISIBLE, quick.findViewById(R.id.layInviteCode).getVisibility());
		// The label counts down from 60, so 重新获取(5 holds through the fifties while the button
		// stays disabled.
		Backend.await("the countdown", () -> text(send).startsWith("重新获取(5"));
		assertFalse(send.isEnabled());

		// Picks a code sure to differ from the real one: 654321 if the real code is 123456, else
		// 123456.
		type(quick, R.id.etPwd, code.equals("123456") ? "654321" : "123456");
		assertTrue(go.isEnabled());
		assertEquals("验证码错误", tap(quick, R.id.btnLogin));
		type(quick, R.id.etInviteCode, "NOCODE");
		type(quick, R.id.etPwd, code);
		// With the right code, an unknown invite code is refused; the seed's CS8K2Q is accepted.
		assertEquals("邀请码不存在", tap(quick, R.id.btnLogin));
		type(quick, R.id.etInviteCode, "CS8K2Q");
		quick.findViewById(R.id.btnLogin).performClick();
		awaitFinish(quick);
		// SMS login of a new number returns result code 3, and the login screen finishes with
		// RESULT_OK when it receives it.
		assertEquals(3, shadowOf(quick).getResultCode());
		assertEquals(LocSession.userToken, Accounts.savedToken());
		shadowOf(login).receiveResult(quick.getIntent(), 3, null);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());

		// the backend now knows the number: no invite code row the next time
		LoginQuickActivity again = Robolectric.buildActivity(LoginQuickActivity.class).setup().get();
		type(again, R.id.etLoginName, "13911112222");
		requestCode(again, R.id.btnReGetVerify, "13911112222");
		assertEquals(View.GONE, again.findViewById(R.id.layInviteCode).getVisibility());
	}

	@Test
	public void registrationTakesPhoneCodeAndPasswordThenLogsIn() {
		LoginActivity login = login();
		RegisterActivity reg = link(login, R.id.tvNavFinish, RegisterActivity.class);
		reg.findViewById(R.id.btnProtocol).performClick();
		// The protocol link opens a WebActivity.
		assertEquals(WebActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		type(reg, R.id.etPhone, "13911113333");
		// Unchecking the agreement disables sending the code; checking it again re-enables it.
		reg.findViewById(R.id.cbAgree).performClick();
		assertFalse(reg.findViewById(R.id.btnSendVerify).isEnabled());
		reg.findViewById(R.id.cbAgree).performClick();
		String code = requestCode(reg, R.id.btnSendVerify, "13911113333");
		// Sending a code moves the form to step 2, and a correct code moves it to step 3 once the
		// backend answers.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.layStep2).getVisibility());
		type(reg, R.id.etVerifyCode, code);
		reg.findViewById(R.id.btnSubmitVerify).performClick();
		Backend.await("step 3", () -> reg.findViewById(R.id.layStep3).getVisibility() == View.VISIBLE);
		type(reg, R.id.etPwd, "pass1234");
		type(reg, R.id.etRePwd, "pass1234");
		assertEquals("注册成功", tap(reg, R.id.btnConfirm));
		awaitFinish(reg);
		// Registration returns result code 1, which also makes the login screen finish.
		assertEquals(1, shadowOf(reg).getResultCode());
		assertEquals(LocSession.userToken, Accounts.savedToken());
		shadowOf(login).receiveResult(reg.getIntent(), 1, null);
		assertTrue(login.isFinishing());

		// The new account can then log in with its password.
		passwordLogin("13911113333", "pass1234");
	}

	@Test
	public void registrationRefusesKnownNumbersWrongCodesAndBadPasswords() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.etPhone, "13800000000");
		// A registered number is refused, and the form stays on step 1.
		assertEquals("该手机号已注册,请直接登录", tap(reg, R.id.btnSendVerify));
		assertEquals(View.VISIBLE, reg.findViewById(R.id.layStep1).getVisibility());
		type(reg, R.id.etPhone, "13911114444");
		String code = requestCode(reg, R.id.btnSendVerify, "13911114444");
		type(reg, R.id.etVerifyCode, "12");
		// A 2-digit code keeps the submit button disabled.
		assertFalse(reg.findViewById(R.id.btnSubmitVerify).isEnabled());
		type(reg, R.id.etVerifyCode, code.equals("123456") ? "654321" : "123456");
		assertEquals("验证码错误", tap(reg, R.id.btnSubmitVerify));
		assertEquals(View.VISIBLE, reg.findViewById(R.id.layStep2).getVisibility());
		type(reg, R.id.etVerifyCode, code);
		reg.findViewById(R.id.btnSubmitVerify).performClick();
		Backend.await("step 3", () -> reg.findViewById(R.id.layStep3).getVisibility() == View.VISIBLE);

		// Each case expects the first failing check: empty password, 7 characters against the
		// 8-to-20 range, an underscore, empty confirmation, then a mismatch.
		String[][] cases = { { "", "", "请输入密码" }, { "abc1234", "abc1234", "密码长度必须8-20位" },
				{ "abc_12345", "abc_12345", "密码必须是字母或数字" }, { "abc12345", "", "请输入确认密码" },
				{ "abc12345", "abc12346", "两次密码不一样" } };
		for (String[] c : cases) {
			type(reg, R.id.etPwd, c[0]);
			type(reg, R.id.etRePwd, c[1]);
			assertEquals(c[2], tap(reg, R.id.btnConfirm));
		}
		type(reg, R.id.etRePwd, "abc12345");
		// Once the password pair is valid, an unknown invite code is refused and the screen stays
		// open.
		type(reg, R.id.etInviteCode, "NOCODE");
		assertEquals("邀请码不存在", tap(reg, R.id.btnConfirm));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void forgottenPasswordHandsThePhoneBackToTheLoginForm() {
		LoginActivity login = login();
		RegisterActivity reg = link(login, R.id.btnForgot, RegisterActivity.class);
		// The forgot-password flow hides the protocol row and refuses unregistered numbers.
		assertEquals(View.GONE, reg.findViewById(R.id.layProtocol).getVisibility());
		type(reg, R.id.etPhone, "13911115555");
		assertEquals("该手机号未注册", tap(reg, R.id.btnSendVerify));
		type(reg, R.id.etPhone, "13800000000");
		type(reg, R.id.etVerifyCode, requestCode(reg, R.id.btnSendVerify, "13800000000"));
		reg.findViewById(R.id.btnSubmitVerify).performClick();
		Backend.await("step 3", () -> reg.findViewById(R.id.layStep3).getVisibility() == View.VISIBLE);
		type(reg, R.id.etPwd, "newpass88");
		type(reg, R.id.etRePwd, "newpass88");
		assertEquals("密码已重置,请重新登录", tap(reg, R.id.btnConfirm));
		awaitFinish(reg);
		// The reset returns result code 2 with an intent the login screen uses to fill the phone
		// and focus the password field, without storing a token.
		assertEquals(2, shadowOf(reg).getResultCode());
		shadowOf(login).receiveResult(reg.getIntent(), 2, shadowOf(reg).getResultIntent());
		assertEquals("13800000000", text(login, R.id.etLoginName).trim());
		assertTrue(login.findViewById(R.id.etPwd).hasFocus());
		assertEquals(null, Accounts.savedToken());

		// The old password now fails, and the new one logs in.
		type(login, R.id.etPwd, "abc12345");
		assertEquals("手机号或密码错误", tap(login, R.id.btnLogin));
		passwordLogin("13800000000", "newpass88");
		assertNotEquals(null, Accounts.savedToken());
	}
}
