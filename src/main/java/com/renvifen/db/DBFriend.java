/*
 * Keeps two SQLite tables. TFL holds phone-book users, written by insert and update, with
 * cvSetFriend filling the shared columns. TFriendReq holds friend requests between two user ids,
 * and reading or writing one also passes its status to HelperFrd. Most methods close the database
 * when done, and the helper opens it again on the next getReadableDatabase or getWritableDatabase
 * call. Exceptions are logged and turned into 0 or an empty result.
 */
package com.renvifen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.renvifen.db.model.FriendReq;
import com.renvifen.helpers.HelperFrd;
import com.renvifen.models.PhoneBUser;

import java.util.ArrayList;
import java.util.List;

public class DBFriend extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 106;
    private static final String DATABASE_NAME = "friends.db";

    public static final String table = "TFL";

    public static final String FIELD_ID = "_id";


    public DBFriend(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * before3 and before6 each catch their own SQLException, so a failure creating TFL still lets
     * TFriendReq be created.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        try {
            before3(database);
            before6(database);

        } catch (SQLException e) {Log.e("wadb",e.toString(),e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        try {
            // Example: a stored version of 100 drops every listed table and rebuilds through
            // onCreate. Version 104 only recreates TFriendReq, and 105 changes nothing on the way
            // to 106.
            if (oldVersion < 103) {
                database.execSQL(" DROP TABLE IF EXISTS " + "TFriend");
                database.execSQL(" DROP TABLE IF EXISTS " + "TGroup");
                database.execSQL(" DROP TABLE IF EXISTS " + "TGroupJoin");
                database.execSQL(" DROP TABLE IF EXISTS " + "TFriends");
                // TFriendReq is not dropped here because onCreate's before6 drops and recreates it
                // itself.
                database.execSQL(" DROP TABLE IF EXISTS " + "TFL");
                onCreate(database);
            } else {
                if (oldVersion < 105)  before6(database);

            }
        } catch (SQLException e) {Log.e("wadb",e.toString(),e);
        }
    }

    /**
     * Drops TFriendReq before creating it, so this step also works on an upgrade where the table
     * already exists; any stored requests are lost.
     */
    private void before6(SQLiteDatabase database) {
        try {
            database.execSQL(" DROP TABLE IF EXISTS " + "TFriendReq");

            database.execSQL("Create table TFriendReq(" +
                    "_id integer primary key," +
                    "IDF bigint NOT NULL," +
                    "IDT bigint NOT NULL," +
                    "date bigint NOT NULL," +
                    "Msg nvarchar NULL," +
                    "status int NOT NULL," +
                    "Name nvarchar NULL" +
                    ");"
            );
        } catch (SQLException e) { Log.e("wadb", e.toString(), e);
        }
    }

    private void before3(SQLiteDatabase database) {
        try {
            database.execSQL("Create table " + table + "("
                    + "_id integer primary key,"
                    + "type int NOT NULL," +
                    "IDUser bigint NOT NULL," +
                    "phone nvarchar NOT NULL," +
                    "name nvarchar NOT NULL," +
                    "email nvarchar NOT NULL," +
                    "contactId nvarchar NOT NULL," +
                    "isFriend int NOT NULL," +
                    "extra nvarchar NOT NULL);"
            );
        } catch (SQLException e) { Log.e("wadb", e.toString(), e);
        }
    }

    /**
     * Counts TFL rows with this IDUser; returns 0 both when none exist and when the query throws.
     */
    public int count(long id) {
        int re = 0;
        try {
            String[] s = {Long.toString(id)};
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor reCursor = db.rawQuery("select count(*) from " + table + " where IDUser=?", s);
            reCursor.moveToFirst();
            re = reCursor.getInt(0);
            reCursor.close();
            db.close();
        } catch (Exception e) {Log.e("wadb",e.toString(),e);
        }
        return re;
    }

    /**
     * IDUser is written only here; update uses it as its key and leaves it unchanged. Returns the
     * row id, -1 if SQLite rejects the insert, or 0 if an exception is thrown.
     */
    public long insert(PhoneBUser item) {
        long re = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("IDUser", item.IDUser);
            cvSetFriend(item, cv);
            re = db.insert(table, null, cv);
            db.close();
        } catch (Exception e) {Log.e("wadb",e.toString(),e);
        }
        return re;
    }

    public int update(PhoneBUser item) {
        int re = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cvSetFriend(item, cv);

            re = db.update(table, cv,
                    "IDUser=?",
                    new String[]{String.valueOf(item.IDUser)});

            db.close();
        } catch (Exception e) {Log.e("wadb",e.toString(),e);
        }
        return re;
    }

    /**
     * The columns are NOT NULL, so each null string field is written as an empty string; type and
     * isFriend are copied as they are.
     */
    public void cvSetFriend(PhoneBUser item, ContentValues cv) {
        cv.put("contactId", item.contactId == null ? "" : item.contactId);
        cv.put("email", item.email == null ? "" : item.email);
        cv.put("extra", item.extra == null ? "" : item.extra);
        cv.put("name", item.Name == null ? "" : item.Name);
        cv.put("phone", item.Phone == null ? "" : item.Phone);

        cv.put("type", item.Type);
        cv.put("isFriend", item.isFriend);

    }

    /**
     * Leaves the database open so the returned cursor stays usable. The caller closes the cursor;
     * null means the query threw.
     */
    public Cursor rawQuery(String sql, String[] args) {
        Cursor reCursor = null;
        try {
            reCursor = this.getReadableDatabase().rawQuery(sql, args);
        } catch (Exception e) {Log.e("wadb",e.toString(),e);
        }
        return reCursor;
    }

    /**
     * Skips rows with IDUser 0 or lower or an empty contactId, and keeps only the first occurrence
     * of each value; for example, "a", "b", "a" yields ["a", "b"].
     */
    public List<String> contactIDs() {
        List<String> list = new ArrayList<>();
        try {
            String s[] = {Long.toString(0), ""};
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor reCursor = db.rawQuery("select contactId from " + table +
                    " where IDUser>? and contactId != ?", s);
            while (reCursor.moveToNext()) {
                String con = reCursor.getString(0);
                if (!TextUtils.isEmpty(con) && !list.contains(con)) {
                    list.add(con);
                }
            }
            reCursor.close();
            db.close();
        } catch (Exception e) {Log.e("wadb",e.toString(),e);
        }
        return list;
    }

    /**
     * Matches a request in either direction, so frdStatus(9, 5) finds a row stored as IDF 5, IDT
     * 9. It takes the status of the first row, or 0 when none exists, and passes it to
     * HelperFrd.setStatus under IDF before returning it.
     */
    public int frdStatus(long IDF, long IDT) {
        int re = 0;
        try {
            String[] s = {
                    Long.toString(IDF), Long.toString(IDT),
                    Long.toString(IDT),Long.toString(IDF)
            };
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor reCursor = db.rawQuery("select status from " + "TFriendReq" +
                    " where (IDF=? and IDT=?) or (IDF=? and IDT=?)", s);
            if (reCursor.moveToFirst())
                re = reCursor.getInt(0);
            reCursor.close();
            HelperFrd.setStatus(IDF,re);
            db.close();
        } catch (Exception e) {

            Log.e("wadb",e.toString(),e);
        }
        return re;
    }


    /**
     * The delete runs before the insert and covers both directions, so the new row replaces any
     * earlier request between the pair instead of sitting beside it. HelperFrd receives the new
     * request between the two steps.
     */
    public long insert(FriendReq item) {
        long re = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("IDF", item.IDF);
            cv.put("IDT", item.IDT);
            cv.put("date", item.date);
            cv.put("Msg", item.Msg == null ? "" : item.Msg);
            cv.put("status", item.status);
            cv.put("Name", item.Name == null ? "" : item.Name);

            db.execSQL("delete from TFriendReq where (IDF=? and IDT=?) or (IDF=? and IDT=?)",
                    new String[]{Long.toString(item.IDF), Long.toString(item.IDT),
                            Long.toString(item.IDT),Long.toString(item.IDF)});

            HelperFrd.setStatus(item);


            re = db.insert("TFriendReq", null, cv);

            db.close();
        } catch (Exception e) {Log.e("wadb",e.toString(),e);
        }
        return re;
    }

    /**
     * Empties TFriendReq but leaves TFL untouched; the result is 0 whether or not the delete
     * succeeded.
     */
    public int clearFrdDB() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from TFriendReq");
        } catch (Exception e) {Log.e("wadb",e.toString(),e);
        }
        return 0;
    }
}
