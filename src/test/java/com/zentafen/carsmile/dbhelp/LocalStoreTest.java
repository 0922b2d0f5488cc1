/*
 * Exercises the two SQLite stores against Robolectric's application context: MsgDBAdmin for
 * messages, and SqliteManager for a media list and a table of device names. setUp clears both
 * classes' static instance fields before each test, so a store cached for an earlier test's
 * context is not reused. Each test then inserts, queries, updates and deletes in one sequence, and
 * every assertion depends on the rows the steps before it left behind.
 */
package com.zentafen.carsmile.dbhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zentafen.carsmile.entity.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local stores on the tables that DBHelp creates. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Both fields are static, and Robolectric builds a new application for each test, so they
		// are nulled here rather than left holding an earlier test's store.
		MsgDBAdmin.instance = null;
		SqliteManager.sqliteManager = null;
	}

	/**
	 * Only the id and the title vary: value and content are derived from the id (id "2" gives
	 * value "v2"), and every message starts unread, with the string "false".
	 */
	private Message message(String id, String title) {
		Message msg = new Message();
		msg.setId(id);
		msg.setType("1");
		msg.setValue("v" + id);
		msg.setTitle(title);
		msg.setContent("内容" + id);
		msg.setIs_read("false");
		msg.setPost_time("2026-12-01 10:00");
		return msg;
	}

	@Test
	public void messagesAreStoredMarkedReadAndDeleted() {
		MsgDBAdmin store = MsgDBAdmin.getInstance(context);
		store.insert(message("1", "余额变动"));
		List<Message> more = new ArrayList<Message>();
		more.add(message("2", "订单"));
		more.add(message("3", "红包"));
		store.insert(more);

		// queryAll returns rows in insertion order, whether a row came from the single insert or
		// the list insert, so index 0 is message 1.
		List<Message> all = store.queryAll();
		assertEquals(3, all.size());
		assertEquals("余额变动", all.get(0).getTitle());
		assertEquals("2026-12-01 10:00", all.get(0).getPost_time());

		// update takes a message id and marks only that row read, as the string "true", so index 1
		// (id 2) changes and index 0 stays "false".
		store.update("2");
		assertEquals("true", store.queryAll().get(1).getIs_read());
		assertEquals("false", store.queryAll().get(0).getIs_read());

		// The remaining rows keep their order after the delete, so id 2 moves up to index 0.
		store.delete("1");
		all = store.queryAll();
		assertEquals(2, all.size());
		assertEquals("2", all.get(0).getId());

		store.deleteAll();
		assertTrue(store.queryAll().isEmpty());
	}

	@Test
	public void mediaListAndDeviceNamesAreKept() {
		SqliteManager store = SqliteManager.getInstance(context);
		// query(url) answers true when the URL is not stored yet, so it reads as "may insert":
		// true before the insert and false after it.
		assertTrue(store.query("http://a/1.mp3"));
		// The fourth argument comes back in parentheses after the name when the list is read, as
		// 歌(现场) below.
		store.insert("歌", "http://a/1.mp3", "http://a/1.png", "现场", "false");
		store.insert("曲", "http://a/2.mp3", "", "", "false");
		// a lookup that finds its row closes what it opened, as one that finds none does
		SQLiteDatabase db = store.sqliteHelp.getReadableDatabase();
		assertFalse(store.query("http://a/1.mp3"));
		assertFalse(db.isOpen());

		store.updateList("http://a/1.mp3", "true");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// query(list) adds one map per row, with keys such as name and isimage, to the caller's
		// list; the test clears the list before the second read so that rows are not counted
		// twice.
		store.query(list);
		assertEquals(2, list.size());
		assertEquals("歌(现场)", list.get(0).get("name"));
		assertEquals("true", list.get(0).get("isimage"));

		store.delete("http://a/2.mp3");
		list.clear();
		store.query(list);
		assertEquals(1, list.size());
		// delete() with no argument empties the media list, so the lookup again reports the URL as
		// absent.
		store.delete();
		assertTrue(store.query("http://a/1.mp3"));

		// queryUdn has the same inverted sense: true means no row for that device id yet.
		assertTrue(store.queryUdn("uuid-1"));
		store.insertUdn("uuid-1", "客厅");
		db = store.sqliteHelp.getReadableDatabase();
		assertFalse(store.queryUdn("uuid-1"));
		assertFalse(db.isOpen());
		store.update("uuid-1", "卧室");
		db = store.sqliteHelp.getReadableDatabase();
		assertEquals("卧室", store.queryUdnName("uuid-1"));
		assertFalse(db.isOpen());
		// An unknown device id yields the empty string, not null.
		assertEquals("", store.queryUdnName("uuid-2"));
	}
}
