/*
 * Keeps two SQLite tables. Ideals rows hold two iid values with their fid and n values, plus win,
 * curr and time, for one cat. Ranks holds a wins count per iid and cat. get reads the newest
 * Ideals row of a cat, and insert and update write Ideals rows. The updateRank methods insert a
 * Ranks row the first time an iid and cat pair is seen, and afterwards change only its wins.
 * Errors are logged, and methods then return 0 or null.
 */
package com.renvifen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renvifen.db.model.Ideal;
import com.renvifen.db.model.Rank;

public class DBIdeal extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "ideals.db";

    public static final String table = "Ideals";
    public static final String table2 = "Ranks";

    public static final String FIELD_ID = "_id";

    public DBIdeal(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        try {
            // Both tables are created in one try, so if the first statement throws, the second is
            // skipped and only the log records it.
            database.execSQL("Create table " + table + "("
                    + FIELD_ID + " integer primary key autoincrement,"
                    + "time bigint NOT NULL,"
                    + "iid1 nvarchar NOT NULL,"
                    + "iid2 nvarchar NOT NULL,"
                    + "win bigint NOT NULL,"
                    + "curr int NOT NULL,"
                    + "cat int NOT NULL ,"
                    + "fid1 bigint NOT NULL,"
                    + "fid2 bigint NOT NULL,"
                    + "n1 nvarchar NOT NULL,"
                    + "n2 nvarchar NOT NULL);");

            database.execSQL("Create table " + table2 + "("
                    + FIELD_ID + " integer primary key autoincrement,"

                    + "iid bigint NOT NULL,"
                    + "wins bigint NOT NULL,"
                    + "cat int NOT NULL ,"
                    + "uid bigint NOT NULL,"
                    + "time bigint NOT NULL,"
                    + "name nvarchar NOT NULL);");

        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any stored version below 3 goes through before1; versions 3 and later need no steps.
        if (oldVersion < 3) {
            try {
                before1(database);
            } catch (Exception e) {
                Log.e("wadb", e.toString(), e);
            }
        }
    }

    /**
     * Drops only TShare and TComment, then calls onCreate to create Ideals and Ranks.
     */
    void before1(SQLiteDatabase database) {
        try {
            database.execSQL("DROP TABLE IF EXISTS " + "TShare");
            database.execSQL("DROP TABLE IF EXISTS " + "TComment");
            onCreate(database);
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
    }

    /**
     * The caller must close the returned cursor; null means the query threw.
     */
    public Cursor rawQ(String sql, String[] args) {
        Cursor reCursor = null;
        try {
            reCursor = this.getReadableDatabase().rawQuery(sql, args);
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        return reCursor;
    }

    /**
     * Orders by time descending and keeps only the first row, so a cat with rows at times 5 and 9
     * returns the one at 9. Returns null when the cat has no rows.
     */
    public Ideal get(int cat) {
        Ideal re = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String[] s = {cat+""};
            Cursor reCursor = db.rawQuery("select * from " + table + " where cat=? order by time desc", s);
            if (reCursor.moveToNext())
                re = new Ideal(reCursor);
            reCursor.close();
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        return re;
    }

    /**
     * cat is added separately because setCV leaves it out, which lets update match on cat without
     * changing it.
     */
    public long insert(Ideal item) {
        long re = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // 设置插入数据的每个字段值
            ContentValues initialValues = new ContentValues();
            setCV(item, initialValues);
            initialValues.put("cat", item.cat);
            // 执行插入方法
            re = db.insert(table, null, initialValues);
            db.close();
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        return re;
    }

    /**
     * Matches on cat, so every Ideals row of that cat is overwritten with the item's values;
     * returns the number of rows changed.
     */
    public long update(Ideal item) {
        long re = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            setCV(item, initialValues);
            re = db.update(table, initialValues,
                    "cat=?",
                    new String[]{item.cat + ""});

            db.close();
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        return re;
    }

    /**
     * Shared by insert and update, it fills every column except _id and cat.
     */
    void setCV(Ideal item, ContentValues cv) {
        cv.put("iid1", item.iid1);
        cv.put("iid2", item.iid2);
        cv.put("win", item.win);
        cv.put("curr", item.curr);
        cv.put("fid1", item.fid1);
        cv.put("fid2", item.fid2);
        cv.put("time", item.time);
        cv.put("n1", item.n1);
        cv.put("n2", item.n2);
    }

    private int noCurr(int cat) {
        return 0;
    }

    /**
     * Updates the row for an iid and cat pair if one exists, otherwise inserts a new one. An
     * existing row only changes wins. A new row gets wins, iid and cat, with uid and time 0 and an
     * empty name. The result is either a row count or a new row id.
     */
    public long updateRank(long iid,int cat,long wins) {
        long re = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String[] s = {iid + "",cat + ""};
            ContentValues initialValues = new ContentValues();
            initialValues.put("wins",wins);
            // The select only tests whether a row exists. wins is already in the values, so update
            // changes that column alone, while insert adds the remaining columns to the same set.
            Cursor reCursor = db.rawQuery("select * from "+table2+" where iid=? and cat=?",s);
            if(reCursor.moveToNext()){
                re = db.update(table2,initialValues,"iid=? and cat=?",s);
            }else{
                initialValues.put("iid",iid);
                initialValues.put("cat",cat);
                initialValues.put("uid",0);
                initialValues.put("time",0);
                initialValues.put("name","");
                re = db.insert(table2, null, initialValues);
            }
            reCursor.close();

            db.close();
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        return re;
    }
    /**
     * Same upsert as the other updateRank, but a new row takes uid, time and name from r; an
     * existing row keeps the ones it has. Example: a row for iid 4, cat 2 with wins 10 becomes
     * wins 12 after a Rank with wins 12, keeping its name.
     */
    public long updateRank(Rank r) {
        long re = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String[] s = {r.iid + "",r.cat + ""};
            ContentValues initialValues = new ContentValues();
            initialValues.put("wins",r.wins);
            Cursor reCursor = db.rawQuery("select * from "+table2+" where iid=? and cat=?",s);
            if(reCursor.moveToNext()){
                re = db.update(table2,initialValues,"iid=? and cat=?",s);
            }else{
                initialValues.put("iid",r.iid);
                initialValues.put("cat",r.cat);
                initialValues.put("uid",r.uid);
                initialValues.put("time",r.time);
                initialValues.put("name",r.name);
                re = db.insert(table2, null, initialValues);
            }
            reCursor.close();
            db.close();
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        return re;
    }
    /**
     * The arguments are listed cat first to match the order of the placeholders. The caller closes
     * the cursor, which is null if the query threw.
     */
    public  Cursor getRank(long iid,int cat){
        Cursor reCursor = null;
        try {
            String[] s = {cat + ""  ,iid +""};
            SQLiteDatabase db = this.getReadableDatabase();
            reCursor = db.rawQuery("select * from "+table2+" where cat=? and iid=?",s);

        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        return reCursor;
    }
}
