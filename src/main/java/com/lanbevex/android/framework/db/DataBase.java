/*
 * Wraps one SQLiteOpenHelper with two styles of access. Each overload without a DataBase argument
 * locks the helper, opens the writable database, delegates to the matching overload on itself and
 * closes the helper in finally, so each call stands alone. The overloads that take a DataBase use
 * that object's db field as it is and neither open nor close it, which suits work between
 * beginTransaction and endTransaction. query and rawCount follow the stand-alone pattern, and
 * query hands its cursor to a callback.
 */
package com.lanbevex.android.framework.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lanbevex.android.utils.LogUtils;

public class DataBase {

    /**
     * Receives the open database and the query cursor, and its return value becomes query's
     * result. The cursor is closed right after the callback returns, so the callback must read
     * everything it needs before then.
     */
    public interface QueryCall {
        public Object queryCall(SQLiteDatabase sdb, Cursor c);
    }

    /**
     * Cached handle set by open(). It is null until the first open and may point at a closed
     * database after close().
     */
    private SQLiteDatabase db;

    public SQLiteOpenHelper DBHelper;

    protected DataBase(SQLiteOpenHelper helper) {
        DBHelper = helper;
    }

    /**
     * Uses the cached handle without opening it, so open() must be called first. The stand-alone
     * methods close the helper, so inside a transaction use the overloads that take a DataBase.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    /**
     * Closes the helper's database; the next open() then finds isOpen() false and fetches a fresh
     * handle.
     */
    public void close() {
        DBHelper.close();
    }

    /**
     * 删除表数据
     * 
     * @param where
     *            删除条件
     * @param whereArgs
     *            可用"?"占位符代表where中每个参数。
     * @param tableName
     *            表名
     * @return 返回删除行数
     */
    public int delete(String where, String[] whereArgs, String tableName) {
        // Locks the shared helper so that open, write and close from different threads don't
        // interleave. The lock is reentrant, so the inner overload's own synchronized block
        // doesn't block.
        synchronized (DBHelper) {
            try {
                open();
                return DataBase.this.delete(this, where, whereArgs, tableName);
            } finally {
                close();
            }
        }
    }

    /**
     * Precondition: dataBase must already be open, because its db field is used directly.
     */
    public int delete(DataBase dataBase, String where, String[] whereArgs, String tableName) {
        synchronized (DBHelper) {
            return dataBase.db.delete(tableName, where, whereArgs);
        }
    }

    public void endTransaction() {
        db.endTransaction();
    }

    /**
     * 执行SQL
     */
    public void execSQL(String sql, Object[] bindArgs) {
        synchronized (DBHelper) {

            try {
                open();
                DataBase.this.execSQL(this, sql, bindArgs);
            } finally {
                close();
            }
        }
    }

    public void execSQL(DataBase dataBase, String sql, Object[] bindArgs) {
        synchronized (DBHelper) {
            dataBase.db.execSQL(sql, bindArgs);
        }
    }

    /**
     * 插入数据
     * 
     * @param table
     *            表名
     * @param nullColumnHack
     * @param values
     *            values
     * @return 返回插入行ID
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        synchronized (DBHelper) {
            try {
                open();
                return DataBase.this.insert(this, table, nullColumnHack, values);
            } finally {
                close();
            }
        }
    }

    public long insert(DataBase dataBase, String table, String nullColumnHack, ContentValues values) {
        synchronized (DBHelper) {
            return dataBase.db.insert(table, nullColumnHack, values);
        }
    }

    /**
     * Reuses the cached handle while it is open; otherwise it asks the helper for a writable one,
     * which may create or upgrade the file.
     */
    public SQLiteDatabase open() throws SQLException {
        if (this.db == null || !this.db.isOpen()) {
            this.db = DBHelper.getWritableDatabase();
        }
        return this.db;
    }

    public Object query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit, QueryCall callback) {
        synchronized (DBHelper) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = open();
                cursor = db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                Object object = callback.queryCall(db, cursor);
                return object;
            } catch (Exception e) {
                // Any exception from opening, querying or the callback is logged and ends in a
                // null result, so null can mean either a failure or a callback that returned null.
                LogUtils.LogD("HttpClient", e.toString());
            } finally {
                // The cursor is closed before the helper, whether the callback returned or threw.
                if (cursor != null)
                    cursor.close();
                close();
            }
            return null;
        }
    }

    public Object query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy,
            QueryCall callback) {
        // Passes a null limit on to the overload that sets distinct to false.
        return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null, callback);

    }

    public Object query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy,
            String limit, QueryCall callback) {
        return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit, callback);
    }

    public long rawCount(String table, String where, String[] whereArgs) {
        synchronized (DBHelper) {
            Cursor cursor = null;
            try {
                // Example: for table system_config and where "sys_key=?", the SQL becomes SELECT
                // COUNT(*) FROM system_config where sys_key=?, and whereArgs binds the key.
                String sql = "SELECT COUNT(*) FROM " + table;
                if (!TextUtils.isEmpty(where))
                    sql = sql + " where " + where;
                SQLiteDatabase db = open();
                cursor = db.rawQuery(sql, whereArgs);
                // Returns -1 when the cursor has no row. Unlike query, any exception here reaches
                // the caller after cleanup.
                if (cursor.moveToFirst()) {
                    long count = cursor.getLong(0);
                    return count;
                } else {
                    return -1;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
        }
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    /**
     * 更新表数据
     * 
     * @param tableName
     *            表名
     * @param where
     *            更新对象
     * @param whereArgs
     *            可用"?"占位符代表where中每个参数。
     * @param values
     *            values
     * @return 返回影响行数
     */
    public int update(String tableName, String where, String[] whereArgs, ContentValues values) {
        synchronized (DBHelper) {
            try {
                open();
                return DataBase.this.update(this, tableName, where, whereArgs, values);
            } finally {
                close();
            }
        }
    }

    public int update(DataBase dataBase, String tableName, String where, String[] whereArgs, ContentValues values) {
        synchronized (DBHelper) {
            // SQLiteDatabase.update takes values second, which differs from this method's
            // parameter order.
            return dataBase.db.update(tableName, values, where, whereArgs);
        }
    }
}
