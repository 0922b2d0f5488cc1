/*
 * Stores Message objects in the MsgList SQLite table through DBHelp, with single and batch
 * inserts, a full read, a mark-as-read update and deletes. One shared instance comes from
 * getInstance. Each method opens a database from the helper, runs its statement or loop, and
 * closes it before returning, so no connection is held between calls. The column order used by
 * INSERT_SQL and by the positional reads in queryAll must stay the same: id, type, value, title,
 * content, is_read, post_time.
 */
package com.zentafen.carsmile.dbhelp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentafen.carsmile.entity.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 本地数据库操作类
 * 
 */
public class MsgDBAdmin{
	/**
	 * No column list is given, so the table must have exactly seven columns in the order
	 * getInsertArgs binds them.
	 */
	private static final String INSERT_SQL = "insert into MsgList values(?,?,?,?,?,?,?);";

	DBHelp sqliteHelp;
	public static MsgDBAdmin instance;

	private MsgDBAdmin(Context context) {
		sqliteHelp = new DBHelp(context);
	}

	/**
	 * Lazy singleton without synchronization; only the context passed on the first call reaches
	 * DBHelp, and later contexts are ignored.
	 */
	public static MsgDBAdmin getInstance(Context context) {
		if (instance == null) {
			instance = new MsgDBAdmin(context);
		}
		return instance;
	}

	/**
	 * 
	 * 
	 * 数据插入
	 * 
	 * 
	 */
	private Object[] getInsertArgs(Message msg) {
		// String.valueOf turns a null reference field into the four-letter text "null" rather than
		// SQL NULL.
		return new Object[] { String.valueOf(msg.getId()), String.valueOf(msg.getType()),
				String.valueOf(msg.getValue()), String.valueOf(msg.getTitle()),
				String.valueOf(msg.getContent()), String.valueOf(msg.getIs_read()),
				String.valueOf(msg.getPost_time()) };
	}
	
	public void insert(Message msg) {
		SQLiteDatabase db = sqliteHelp.getWritableDatabase();
		db.execSQL(INSERT_SQL, getInsertArgs(msg));
		db.close();
	}

	/**
	 * Each row is its own execSQL with no transaction, so a failure partway leaves the earlier
	 * rows inserted.
	 */
	public void insert(List<Message> msgList) {
		SQLiteDatabase db = sqliteHelp.getWritableDatabase();
		for(int i=0;i<msgList.size();i++){
			db.execSQL(INSERT_SQL, getInsertArgs(msgList.get(i)));
		} 
		db.close();
	}
	
	
	/**
	 * 
	 * 
	 * 数据查询
	 * 
	 * 
	 */

	public List<Message> queryAll() {
		List<Message> msgList = new ArrayList<Message>();
		String sql = "select * from MsgList";
		SQLiteDatabase db = sqliteHelp.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		// An empty table gives an empty list, never null.
		while (cursor.moveToNext()) {
			Message msg = new Message();
			msg.setId(cursor.getString(0));
			msg.setType(cursor.getString(1));
			msg.setValue(cursor.getString(2));
			msg.setTitle(cursor.getString(3));
			msg.setContent(cursor.getString(4));
			msg.setIs_read(cursor.getString(5));
			msg.setPost_time(cursor.getString(6));
			msgList.add(msg);
		}
		cursor.close();
		db.close();
		return msgList;
	}

	

	
	
	/**
	 * 
	 * 
	 * 数据更新
	 * 
	 * 
	 */
	
	public void update(String id) {
		// is_read is stored as the text 'true'; an id with no matching row changes nothing.
		String sql = "update MsgList set is_read='true' where id=?";
		SQLiteDatabase db = sqliteHelp.getWritableDatabase();
		db.execSQL(sql, new Object[] { String.valueOf(id) });
		db.close();
	}

	
	/**
	 * 
	 * 删除
	 */
	
	public void delete(String id){
	
		String sql = "delete from MsgList where id=?";
		SQLiteDatabase db = sqliteHelp.getWritableDatabase();
		db.execSQL(sql, new Object[] { String.valueOf(id) });
		db.close();
		
	}
	
	public void deleteAll(){
		
		// Removes every row but keeps the table.
		String sql = "delete from MsgList ";
		SQLiteDatabase db = sqliteHelp.getWritableDatabase();
		db.execSQL(sql);
		db.close();
		
	}
	
	
	
}
