/*
 * Keeps one DataBase per database name in a static map. recreate closes any existing entry for the
 * factory's name and registers a new DataBase around the factory's helper. remove closes an entry
 * and drops it. getDataBase returns null for a name that was never registered.
 */
package com.lanbevex.android.framework.db;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/** 
 * 数据库工厂<br/>
 *          
 */
public class DatabaseFactory {
    public static interface IDBFactory {
        public String getDBName();

        public SQLiteOpenHelper getSqliteHelper();
    }

    private static Map<String, DataBase> dataBaseMap = new HashMap<String, DataBase>();

    /**
     * 根据数据库名返回指定数据库对象
     * 
     * @param dbName
     *            数据库名
     * @return 返回指定数据库名DataBase对象
     */
    public static DataBase getDataBase(String dbName) {
        return dataBaseMap.get(dbName);
    }

    /**
     * ConfigDB returns itself as its helper, so recreate(new ConfigDB(context)) registers it under
     * "pb.sqlite".
     */
    public synchronized static DataBase recreate(IDBFactory dBFactory) {
        DataBase dataBase = dataBaseMap.get(dBFactory.getDBName());
        if (dataBase != null) {
            dataBase.close();
        }
        dataBase = new DataBase(dBFactory.getSqliteHelper());
        dataBaseMap.put(dBFactory.getDBName(), dataBase);
        return dataBase;
    }

    public synchronized static void remove(String dbName) {
        DataBase dataBase = dataBaseMap.get(dbName);
        if (dataBase != null) {
            dataBase.close();
            dataBaseMap.remove(dbName);
        }
    }

}
