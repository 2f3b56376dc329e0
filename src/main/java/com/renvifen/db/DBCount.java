/*
 * Records uid and time pairs so callers can check whether a pair was seen before: insert adds a
 * row, and count reports how many rows hold that pair. Failures are logged, and both methods then
 * return -1.
 */
package com.renvifen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBCount extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "counts.db";
    public static final int userdbVer = 2;

    public static final String table = "TCount";

    public static final String FIELD_ID = "_id";

    public DBCount(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("Create table " + table + "("
                + FIELD_ID + " integer primary key autoincrement,"
                + "uid bigint NOT NULL,"
                + "time bigint NOT NULL,"
                + "str nvarchar NOT NULL);"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 1) {
            less1(database);
        }
    }

    void less1(SQLiteDatabase database) {
        database.execSQL(" DROP TABLE IF EXISTS " + table);
        onCreate(database);
    }

    /**
     * str joins both values with an underscore; for example, uid "7" and time "100" store "7_100".
     * count does not read this column.
     */
    public long insert(String uid,String time) {
        long re = -1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put("uid", uid);
            initialValues.put("time", time);
            initialValues.put("str", uid+"_"+time);
            re = db.insert(table, null, initialValues);
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        return re;
    }

    /**
     * Returns how many rows hold both values: 0 for an unseen pair, so a result above 0 means
     * insert already ran for it.
     */
    public int count(String uid,String time) {
        int re = -1;
        Cursor reCursor = null;
        try {
            String[] s = {uid, time};
            SQLiteDatabase db = this.getReadableDatabase();
            reCursor = db.rawQuery("select count(*) from " + table + " where uid=? and time=?", s);
            reCursor.moveToFirst();
            re = reCursor.getInt(0);
            reCursor.close();
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        return re;
    }

}
