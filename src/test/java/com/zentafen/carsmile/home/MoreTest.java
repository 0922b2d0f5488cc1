/*
 * Exercises the main screen's fourth tab against the backend that setUp starts and tearDown stops:
 * the cache size label and clearing, the feedback form's checks and its refusal of a repeat, the
 * about page's version, web page and dial Intent, and the join page's back label. Each test first
 * calls moreTab, which builds MainActivity and clicks the tab. Rows are then opened through
 * openFromMore, which checks the started Intent's target before launching it through Backend.
 * Kit.toastsOn is called again before each step whose toast is checked.
 */
package com.zentafen.carsmile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zentafen.carsmile.Backend;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.AboutUsActivity;
import com.zentafen.carsmile.activity.JoinWorkActivity;
import com.zentafen.carsmile.activity.MainActivity;
import com.zentafen.carsmile.activity.SuggestionActivity;
import com.zentafen.carsmile.activity.WebActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The More tab: the cache, feedback, about us and the join page. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/**
	 * Set by moreTab and read by openFromMore and the cache test, so moreTab has to run first in
	 * each test or these calls hit a null field.
	 */
	private Activity main;

	@Before
	public void setUp() {
		// Started before any screen is built so that every screen a test opens can reach it.
		Backend.start();
		Kit.toastsOn();
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/** The main screen on its 更多 tab, the way a user gets there. */
	private Activity moreTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(3).performClick();
		return main;
	}

	/**
	 * Clicks the row, reads the Intent it started through Kit.started, and fails if it targets
	 * another class; only then is the screen built from that Intent by Backend.launch and
	 * returned.
	 */
	private Activity openFromMore(int row, Class<?> screen) {
		main.findViewById(row).performClick();
		Intent next = Kit.started();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Backend.launch(next);
	}

	@Test
	public void cacheSizeIsShownAndCleared() throws Exception {
		// One file of exactly 1024 × 1024 bytes in a subfolder of the cache dir; the label shows
		// it as "1.00MB", the size in megabytes with two decimals.
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img/a.png");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[1024 * 1024]);
		moreTab();
		TextView size = (TextView) main.findViewById(R.id.tvCacheSize);
		assertEquals("1.00MB", size.getText().toString());
		main.findViewById(R.id.layClearCache).performClick();
		assertEquals("缓存清除成功", Kit.toast());
		// After a successful clear, the label is empty and the file is deleted from disk, not only
		// hidden.
		assertEquals("", size.getText().toString());
		assertFalse(cached.exists());
		// Toast capture is reset here so the second click's message is checked, not the success
		// message from the first click.
		Kit.toastsOn();
		main.findViewById(R.id.layClearCache).performClick();
		assertEquals("没有缓存,不需要清除", Kit.toast());
	}

	private void submit(Activity form, String content, String phone) {
		// Toast capture is reset on every submit so the assertion after it checks this submit's
		// message.
		Kit.toastsOn();
		((EditText) form.findViewById(R.id.etContent)).setText(content);
		((EditText) form.findViewById(R.id.etPhone)).setText(phone);
		form.findViewById(R.id.btnSubmit).performClick();
	}

	@Test
	public void suggestionIsSentOnceAndEmptyOrBadInputIsRefused() {
		moreTab();
		final Activity form = openFromMore(R.id.laySuggest, SuggestionActivity.class);
		// The checks run in order: content of only spaces counts as empty, then an empty phone is
		// refused, then a five-digit number is refused as malformed, and only the last,
		// eleven-digit attempt reaches the backend.
		submit(form, "  ", "13900000000");
		assertEquals("请输入反馈内容", Kit.toast());
		submit(form, "希望增加夜间洗车", "");
		assertEquals("请输入联系电话", Kit.toast());
		submit(form, "希望增加夜间洗车", "12345");
		assertEquals("手机号码格式不正确", Kit.toast());
		submit(form, "希望增加夜间洗车", "13900000000");
		// The answer arrives asynchronously, so the test polls until the form finishes; it then
		// finishes with RESULT_OK.
		Backend.await("the answer", form::isFinishing);
		assertEquals("提交成功,感谢您的反馈", Kit.toast());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		// the backend keeps it: the same feedback again is refused and the form stays
		final Activity again = openFromMore(R.id.laySuggest, SuggestionActivity.class);
		// The same text and phone sent a second time; the refusal is also asynchronous, so
		// Backend.await polls for its toast.
		submit(again, "希望增加夜间洗车", "13900000000");
		Backend.await("the refusal", () -> "您已提交过相同的意见,我们正在处理".equals(Kit.toast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void aboutUsShowsTheVersionTheCompanyPageAndThePhone() {
		moreTab();
		Activity about = openFromMore(R.id.layAboutUs, AboutUsActivity.class);
		// The version label is the app name with "V1.0" appended.
		assertEquals(about.getString(R.string.app_name) + "V1.0", ((TextView) about.findViewById(R.id.tvAppinfo)).getText().toString());
		// On this page the layAboutUs row opens a WebActivity with a fixed page, while layJoin
		// starts a dial Intent rather than the join screen reached from the More tab.
		about.findViewById(R.id.layAboutUs).performClick();
		Intent page = Kit.started();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		Activity web = Backend.launch(page);
		assertEquals("http://api.app-host.example/pages/rules.html", shadowOf((WebView) web.findViewById(R.id.wvBrowse)).getLastLoadedUrl());
		about.findViewById(R.id.layJoin).performClick();
		Intent dial = Kit.started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010000000000", dial.getDataString());
	}

	@Test
	public void joinUsOpensAndGoesBack() {
		moreTab();
		Activity join = openFromMore(R.id.layJoin, JoinWorkActivity.class);
		// The back label carries the page title, and clicking it finishes the screen.
		assertEquals("我要合作", ((TextView) join.findViewById(R.id.tvNavBack)).getText().toString());
		join.findViewById(R.id.tvNavBack).performClick();
		assertTrue(join.isFinishing());
	}
}
