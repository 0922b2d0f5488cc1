/*
 * Keeps two SQLite tables through DBHelp: list, whose rows are name, url, imageUrl, name2 and
 * isimage and which is updated and deleted by url, and udn, which pairs a udn with a name. One
 * shared instance comes from getInstance, and each method opens a database, runs one statement and
 * closes it. query(String) and queryUdn return true when no row matches, so callers can check them
 * before inserting to avoid duplicate rows, since the inserts themselves do not check. query(List)
 * appends one map per row to a list the caller owns.
 */
package com.zentafen.carsmile.dbhelp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 本地数据库操作类
 * 
 */
public class SqliteManager{
	DBHelp sqliteHelp;
	public static SqliteManager sqliteManager;
	/**
	 * Reassigned to a new map for every row in query(List), so each list entry is a separate map;
	 * afterwards the field only holds the last one.
	 */
	HashMap<String, String> map;
	private SqliteManager(Context context) {
		sqliteHelp = new DBHelp(context);
	}
 
	public static SqliteManager getInstance(Context context) {
		if (sqliteManager == null) {
			sqliteManager = new SqliteManager(context);
		}
		return sqliteManager;
	}

	/**
	 * 
	 * 
	 * 数据插入
	 * 
	 * 
	 */
	public void insert(String name, String url, String imageUrl,String name2,String isimage) {
		// The five values are bound by position and must match the column order that query(List)
		// reads: 0 name, 1 url, 2 imageUrl, 3 name2, 4 isimage.
		String sql = "insert into list values(?,?,?,?,?);";
		SQLiteDatabase db = sqliteHelp.getWritableDatabase();
		db.execSQL(sql, new Object[] { String.valueOf(name), String.valueOf(url),
				String.valueOf(imageUrl), String.valueOf(name2), String.valueOf(isimage) });
		db.close();
	}
	
	
	
	public void insertUdn(String udn,String name) {
		String sql="insert into udn values(?,?);";
		SQLiteDatabase db = sqliteHelp.getWritableDatabase();
		db.execSQL(sql, new Object[] { String.valueOf(udn), String.valueOf(name) });
		db.close();	
	}
	
	

	/**
	 * 
	 * 
	 * 数据查询
	 * 
	 * 
	 */

	public boolean queryUdn(String udn) {
		// The sense is inverted: true means the udn is absent, and any matching row, duplicates
		// included, gives false.
		boolean flag=true;
		String sql = "select * from udn where udn=? ";
		SQLiteDatabase db = sqliteHelp.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(udn) });
		if(cursor.moveToNext()){
			flag=false;	
		}else{
			flag=true;	
		} 
		cursor.close();
		db.close();
		return flag;
	}
	public String queryUdnName(String udn) {
		// Returns the empty string when the udn is not found, otherwise column 1 (name) of the
		// first matching row.
		String str="";
		String sql = "select * from udn where udn=? ";
		SQLiteDatabase db = sqliteHelp.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(udn) });
		if(cursor.moveToNext()){
			str=cursor.getString(1);
		}
		cursor.close();
		db.close();
		return str;
	}
	/**
	 * 
	 * 
	 * 数据更新
	 * 
	 * 
	 */
	
	public void update(String udn,String name) { 
		
		// The parameters are bound name first, then udn, the reverse of the method's argument
		// order.
		String sql = "update udn set name=? where udn=?";
		SQLiteDatabase db = sqliteHelp.getWritableDatabase();
		db.execSQL(sql, new Object[] { String.valueOf(name), String.valueOf(udn) });
		db.close();
	
		
	}
	
	public void updateList(String url,String isimage) { 
		
		// Changes only the isimage column, on every row with that url.
		String sql = "update list set isimage=? where url=?";
		SQLiteDatabase db = sqliteHelp.getWritableDatabase();
		db.execSQL(sql, new Object[] { String.valueOf(isimage), String.valueOf(url) });
		db.close();
	
		
	}
	
	public void query(List<Map<String, String>> playList) {
		String sql = "select * from list ";
		SQLiteDatabase db = sqliteHelp.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) { 
			// Prints column 0 of each row to standard output.
			System.out.println(cursor.getString(0));
			
			map = new HashMap<String, String>();
			// The display name joins column 0 with column 3 in parentheses; for example "Hall" and
			// "Dev1" give "Hall(Dev1)", while the plain column 3 is also kept under "name2".
			map.put("name", cursor.getString(0) + "(" + cursor.getString(3) + ")");
			map.put("url", cursor.getString(1));
			map.put("name2", cursor.getString(3));
			map.put("imageUrl", cursor.getString(2));
			map.put("isimage", cursor.getString(4));
			// Rows are appended, so entries already in playList are kept; calling this twice lists
			// every row twice.
			playList.add(map);
			
		}
		cursor.close();
		db.close();
	}
	
	public boolean query(String url) {
		// Returns true when the url is not yet stored.
		boolean flag=true;
		String sql = "select * from list where url=? ";
		SQLiteDatabase db = sqliteHelp.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(url) });
		if(cursor.moveToNext()){
			flag=false;	
		}else{
			flag=true;	
		} 
		cursor.close();
		db.close();
		return flag;
	}
	
	/**
	 * 
	 * 删除
	 */
	
	public void delete(String url){
	
		String sql = "delete from list where url=? ";
		SQLiteDatabase db = sqliteHelp.getWritableDatabase();
		db.execSQL(sql, new Object[] { String.valueOf(url) });
		db.close();
		
	}
	
	public void delete(){
		
		// Empties the list table only; udn rows stay.
		String sql = "delete from list ";
		SQLiteDatabase db = sqliteHelp.getWritableDatabase();
		db.execSQL(sql);
		db.close();
		
	}
	
	
	
}
