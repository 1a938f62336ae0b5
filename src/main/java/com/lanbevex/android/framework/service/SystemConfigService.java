/*
 * Keeps application settings as string key/value rows in the "system_config" table (sys_key,
 * sys_value) and adds typed getters with defaults on top of that table. The service is a
 * process-wide singleton: initialize(Context) must be called exactly once before getInstance().
 * The two static helpers are unrelated to the table; they store or read one Java-serialized object
 * in an app-private file.
 */
package com.lanbevex.android.framework.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanbevex.android.framework.db.ConfigDB;
import com.lanbevex.android.framework.db.DataBase;
import com.lanbevex.android.framework.db.DatabaseFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SystemConfigService {
	private DataBase db;

	private SystemConfigService(Context context) {
		// The database handle comes from DatabaseFactory.recreate around a ConfigDB and is shared
		// by every getter and setter.
		db = DatabaseFactory.recreate(new ConfigDB(context));
	}

	private static SystemConfigService systemConfigService = null;

	public static SystemConfigService getInstance() {
		if (systemConfigService == null) {
			throw new IllegalStateException(
					"Did you call SystemConfigService.initialize()?");
		}
		return systemConfigService;
	}

	/**
	 * A second call throws instead of replacing the instance, so every caller of getInstance()
	 * sees the same database handle.
	 */
	public static void initialize(Context context)
			throws IllegalStateException {
		if (systemConfigService != null) {
			throw new IllegalStateException(
					"You already called SystemConfigService.initialize(Context context)!");
		}
		
		systemConfigService = new SystemConfigService(context);
	}

	/**
	 * Serializes obj into a MODE_PRIVATE file, which overwrites any earlier file of that name. It
	 * returns a success message, or a failure message if opening, writing or closing fails; the
	 * message is text for the caller, not an error code.
	 */
	public static String saveDataToLocate(Context ctx, String name, Object obj) {
		String msg = "保存成功";
		FileOutputStream fOut = null;
		ObjectOutputStream oOut = null;
		try {
			fOut = ctx.openFileOutput(name, Context.MODE_PRIVATE);
			oOut = new ObjectOutputStream(fOut);
			oOut.writeObject(obj);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			msg = "没有数据";
		} catch (IOException ioException) {
			ioException.printStackTrace();
			msg = "没有数据";
		} finally {
			try {
				// The object stream is closed before the file stream so buffered bytes are flushed
				// to the file first.
				if (oOut != null)
					oOut.close();
				if (fOut != null)
					fOut.close();
			} catch (IOException ioException) {
				ioException.printStackTrace();
				msg = "没有数据";
			}
		}

		return msg;
	}

	/**
	 * Returns the deserialized object, or null when the file is missing, unreadable or holds a
	 * class that cannot be loaded. Callers must cast the result and check it for null.
	 */
	public static Object loadDataFromLocate(Context ctx, String name) {
		Object rst = null;
		FileInputStream fIn = null;
		ObjectInputStream oIn = null;
		try {
			fIn = ctx.openFileInput(name);
			oIn = new ObjectInputStream(fIn);
			rst = oIn.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			try {
				if (oIn != null)
					oIn.close();
				if (fIn != null)
					fIn.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return rst;
	}

	public String getValue(String key) {
		return (String) db.query("system_config",
				new String[] { "sys_value" }, "sys_key = ?",
				new String[] { key }, null, null, null, new DataBase.QueryCall() {

					@Override
					public Object queryCall(SQLiteDatabase db, Cursor cursor) {
						// Only the first matching row is read, so duplicate keys resolve to
						// whichever row the cursor returns first.
						if (cursor.moveToNext()) {
							String value = cursor.getString(cursor
									.getColumnIndex("sys_value"));
							return value;
						}
						return null;
					}

				});
	}

	/**
	 * A missing key gives 0, but a stored value that is not an integer throws
	 * NumberFormatException.
	 */
	public int getIntValue(String key) {
		String value = getValue(key);
		if (value == null) {
			return 0;
		}
		return Integer.parseInt(value);
	}

	public long getLongValue(String key) {
		String value = getValue(key);
		if (value == null) {
			return 0;
		}
		return Long.parseLong(value);
	}
	

	public long getLongValue(String key, long defaultValue) {
		String value = getValue(key);
		if (value == null) {
			return defaultValue;
		}
		return Long.parseLong(value);
	}

	public String getValue(String key, String defaultValue) {
		String value = getValue(key);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * Works as an upsert: it updates the existing row first and inserts only when no row matched.
	 * For example, setting "a" to "1" on an empty table updates 0 rows, so a new row ("a","1") is
	 * inserted.
	 */
	public void setValue(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("sys_value", value);
		int count = db.update("system_config", "sys_key = ? ",
				new String[] { key }, values);
		if (count == 0) {
			values.put("sys_key", key);
			db.insert("system_config", "", values);
		}

	}
}
