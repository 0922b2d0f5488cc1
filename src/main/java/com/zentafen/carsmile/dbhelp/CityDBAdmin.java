/*
 * Provides the city database. openDateBase looks for the file in DB_PATH, copies it from the app's
 * assets first if it is absent, and then opens it; closeDatabase releases it. The copy is written
 * to a temporary file that is renamed only after all bytes are written. Any failure in
 * openDateBase is only printed, and the database field is then not set by that call.
 */
package com.zentafen.carsmile.dbhelp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zentafen.carsmile.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 城市数据库:把 assets 中的 china_city_name.db 复制到 DB_PATH 后打开
 */
public class CityDBAdmin {

	private static final String DB_NAME = "china_city_name.db";
	/** 数据库所在目录(应用的 databases 目录) */
	public static final String DB_PATH = AppConfig.context != null
			? AppConfig.context.getDatabasePath(DB_NAME).getParent()
			: "/data/data/com.zentafen.carsmile/databases";

	private Context mContext;
	private SQLiteDatabase database;

	public CityDBAdmin(Context context) {
		mContext = context;
	}

	/**
	 * 数据库不存在时从 assets 复制,然后打开
	 */
	public void openDateBase() {
		File file = new File(DB_PATH, DB_NAME);
		try {
			if (!file.exists()) {
				copyFromAssets(file);
			}
			database = SQLiteDatabase.openOrCreateDatabase(file, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void copyFromAssets(File file) throws IOException {
		// Creates the target directory if needed, so the FileOutputStream below can create the
		// temporary file even before the databases directory exists.
		file.getParentFile().mkdirs();
		File tmp = new File(file.getPath() + ".tmp");
		InputStream in = mContext.getAssets().open(DB_NAME);
		OutputStream out = new FileOutputStream(tmp);
		try {
			byte[] buffer = new byte[8192];
			int count;
			// read returns -1 at end of stream, so the loop ends there and copies exactly the
			// asset's bytes.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} finally {
			// Both streams are closed even when a read or write throws. The exception still
			// reaches openDateBase, the rename is skipped and the final file stays absent, so the
			// next call copies again.
			out.close();
			in.close();
		}
		// 复制完整后再改名,避免留下半个文件
		tmp.renameTo(file);
	}

	public void closeDatabase() {
		// The null check and reset make a repeated call, or a call before opening, do nothing.
		if (database != null) {
			database.close();
			database = null;
		}
	}
}
