/*
 * SQLiteOpenHelper for the pb.sqlite file, which holds one key/value table, system_config, at
 * schema version 1. It also acts as a DatabaseFactory.IDBFactory, supplying its own file name and
 * itself as the helper.
 */
package com.lanbevex.android.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConfigDB extends SQLiteOpenHelper implements DatabaseFactory.IDBFactory {
	// 数据库版本
	private static final int DB_VERSION_LAST = 1;
	public static String PB_DB = "pb.sqlite";

	// 删除参数表
	private final String SYSTEM_CONFIG_DROP = "DROP TABLE IF EXISTS system_config;";
	// 创建参数表
	private final String SYSTEM_CONFIG_CREATE = "CREATE TABLE system_config (_id INTEGER PRIMARY KEY AUTOINCREMENT,sys_key "
			+ "text, sys_value TEXT)";

	public ConfigDB(Context context) {
		super(context, PB_DB, null, DB_VERSION_LAST);
    }

	public String getDBName() {
		return PB_DB;
	}

	/**
	 * The table is dropped before it is created, so a run through onUpgrade rebuilds it empty.
	 */
	public void onCreate(SQLiteDatabase db) {
		// 执行建表语句
		db.execSQL(SYSTEM_CONFIG_DROP);
		db.execSQL(SYSTEM_CONFIG_CREATE);
	}

	/**
	 * Only a version 0 database is rebuilt; any other old version keeps its schema and rows.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 0) {
			onCreate(db);
		}
	}
	
	public SQLiteOpenHelper getSqliteHelper() {
		return this;
	}
}
