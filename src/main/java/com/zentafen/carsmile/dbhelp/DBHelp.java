/*
 * Defines the app's local SQLite database through SQLiteOpenHelper. onCreate creates the three
 * tables. onUpgrade runs when DB_VERSION is higher than the version stored on the device; it drops
 * all three tables and recreates them, so every stored row is lost on an upgrade. Every column is
 * declared as text.
 */
package com.zentafen.carsmile.dbhelp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库:消息表 MsgList,列表 list,设备名称 udn
 */
public class DBHelp extends SQLiteOpenHelper {

	private static final String DB_NAME = "carsmile.db";
	/**
	 * Raising this number makes the next open call onUpgrade, which wipes all three tables.
	 */
	private static final int DB_VERSION = 1;

	public DBHelp(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 列的顺序即 MsgDBAdmin/SqliteManager 按位置插入和读取的顺序
		db.execSQL("create table if not exists MsgList(id text, type text, value text, title text, content text, is_read text, post_time text)");
		db.execSQL("create table if not exists list(name text, url text, imageUrl text, name2 text, isimage text)");
		db.execSQL("create table if not exists udn(udn text, name text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists MsgList");
		db.execSQL("drop table if exists list");
		db.execSQL("drop table if exists udn");
		// Recreating the tables after the drops leaves them with the current schema, which is
		// empty of data.
		onCreate(db);
	}
}
