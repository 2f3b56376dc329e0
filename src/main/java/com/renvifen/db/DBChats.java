/*
 * Stores chat messages in one SQLite table, one row per message identified by a peer id and a time
 * value, with a text payload, an unread flag and a sent state. Callers add rows through insert and
 * read them back as cursors they must close. They move each row's sent state forward with
 * updateTick1 and then updateTick2. An FRead value of 1 marks a row as unread: insert sets it from
 * the chat, and markRead clears it for one id. Exceptions are logged, and the method then returns
 * null, -1 or 0.
 */
package com.renvifen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renvifen.models.Chat;

public class DBChats extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "chattings.db";

    public static final String table = "TChats";
    public static final String FIELD_ID = "_id";

    public DBChats(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The sent column is not part of this statement; before2 adds it right after, so a new
        // database ends with the same columns as one upgraded from version 1.
        database.execSQL("Create table " + table + "(" +
                FIELD_ID + " integer primary key autoincrement," +
                "id bigint NOT NULL," +
                "time bigint NOT NULL," +
                "data nvarchar NOT NULL," +
                "FRead int NOT NULL);"
        );
        before2(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Example: a stored version of 1 runs only before2, which adds sent to existing rows. A
        // version below 1 drops and rebuilds the table through onCreate, which already adds sent.
        // The else keeps before2 from running a second time in that case.
        if (oldVersion < 1) {
            less1(database);
        } else if (oldVersion < 2) {
            before2(database);
        }
    }

    /**
     * Existing rows get -1 through the default, so the tick methods, which only match sent values
     * 0 and 1, leave them alone.
     */
    void before2(SQLiteDatabase database) {
        database.execSQL("Alter TABLE " + table +
                " add sent int NOT NULL default(-1)");
    }

    void less1(SQLiteDatabase database) {
        database.execSQL(" DROP TABLE IF EXISTS " + table);
        onCreate(database);
    }

    /**
     * Runs any caller SQL on the readable database. The caller owns the returned cursor and must
     * close it; null means the query threw.
     */
    public Cursor rawQuery(String sql, String[] args) {
        Cursor reCursor = null;
        try {
            reCursor = this.getReadableDatabase().rawQuery(sql, args);
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        return reCursor;
    }

    public Cursor select(Long id) {
        Cursor reCursor = null;
        try {
            String s[] = {id.toString()};
            SQLiteDatabase db = this.getReadableDatabase();
            reCursor = db.rawQuery("select * from " + table +
                    " where id=? order by time", s);
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        return reCursor;
    }

    /**
     * Returns only rows strictly after the given time: with time 100, rows at 101 and later are
     * returned but not 100. Passing the last time seen therefore fetches just newer messages.
     */
    public Cursor select(Long id, Long time) {
        Cursor reCursor = null;
        try {
            String s[] = {id.toString(), time.toString()};
            SQLiteDatabase db = this.getReadableDatabase();
            reCursor = db.rawQuery("select * from " + table +
                    " where id=? and time >? order by time", s);
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        return reCursor;
    }

    /**
     * Counts unread rows across every id; for example, FRead values 1, 0, 1 give 2. A failed query
     * returns -1, which callers can tell apart from a real 0.
     */
    public int unread() {
        int count = -1;
        Cursor reCursor = null;
        try {
            String s[] = {};
            SQLiteDatabase db = this.getReadableDatabase();
            reCursor = db.rawQuery("select count(*) from " + table +
                    " where FRead=1", s);
            reCursor.moveToFirst();
            count = reCursor.getInt(0);
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        if (reCursor != null)
            reCursor.close();
        return count;
    }

    public int unread(Long id) {
        int count = -1;
        Cursor reCursor = null;
        try {
            String s[] = {id.toString()};
            SQLiteDatabase db = this.getReadableDatabase();
            reCursor = db.rawQuery("select count(*) from " + table +
                    " where id=? and FRead=1", s);
            reCursor.moveToFirst();
            count = reCursor.getInt(0);
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        if (reCursor != null)
            reCursor.close();
        return count;
    }

    /**
     * Counts rows with exactly this id and time, the same pair delete uses; 0 means no such
     * message is stored.
     */
    public int count(Long id, Long time) {
        int count = -1;
        Cursor reCursor = null;
        try {
            String s[] = {id.toString(), time.toString()};
            SQLiteDatabase db = this.getReadableDatabase();
            reCursor = db.rawQuery("select count(*) from " + table +
                    " where id=? and time=?", s);
            reCursor.moveToFirst();
            count = reCursor.getInt(0);
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        if (reCursor != null)
            reCursor.close();
        return count;
    }

    /**
     * unread true is stored as FRead 1 and false as 0. Returns the new row id, or -1 when the
     * insert fails or throws.
     */
    public long insert(Chat chat) {
        long re = -1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put("data", chat.data);
            initialValues.put("id", chat.id);
            initialValues.put("time", chat.time);
            initialValues.put("FRead", chat.unread ? 1 : 0);
            initialValues.put("sent", chat.sent);
            re = db.insert(table, null, initialValues);
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        return re;
    }

    /**
     * Clears the unread flag on every unread row of one id and returns how many rows changed; it
     * also returns 0 when the update throws.
     */
    public long markRead(long from) {
        long re = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put("FRead", 0);
            re = db.update(table, initialValues, "id=? and FRead=1",
                    new String[]{String.valueOf(from)});
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        return re;
    }

    /**
     * Matches on id and time rather than _id, so every row sharing both values is deleted; returns
     * the number removed.
     */
    public int delete(Chat ch) {
        int re = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            re = db.delete(table, "id=? and time=?",
                    new String[]{String.valueOf(ch.id), String.valueOf(ch.time)});
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        return re;
    }

    public Cursor lastUnread() {
        Cursor reCursor = null;
        try {
            String s[] = {};
            SQLiteDatabase db = this.getReadableDatabase();
            reCursor = db.rawQuery("select * from " + table
                    + " where FRead=1 order by time desc limit 1;", s);
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        return reCursor;
    }

    /**
     * Moves rows at this time from sent 0 to 1, for any id, since the filter has no id. The UPDATE
     * goes through rawQuery, so calling getCount makes the cursor run it. re holds that cursor's
     * row count, which is also logged.
     */
    public int updateTick1(long time) {
        int re = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery("update " + table + " set sent = 1 where time=? and sent=0", new String[]{time + ""});
            re = c.getCount();
            c.moveToFirst();
            c.close();
            Log.d("wadb", re + "");
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        return re;
    }

    /**
     * Only rows already at sent 1 move to 2. For example, a row inserted with sent 0 reaches 1
     * after updateTick1(t) and 2 after updateTick2(t); calling updateTick2(t) first changes
     * nothing.
     */
    public int updateTick2(long time) {
        int re = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery("update " + table + " set sent = 2 where time=? and sent=1", new String[]{time + ""});
            re = c.getCount();
            c.moveToFirst();
            c.close();
            Log.d("wadb", re + "");
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        return re;
    }

    public Cursor getTicks(int sent) {
        Cursor reCursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            reCursor = db.rawQuery("select time from " + table
                    + " where sent=?;", new String[]{sent + ""});
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        return reCursor;
    }

    /**
     * Returns the data payload of every row still at sent 0, the state updateTick1 moves forward.
     */
    public Cursor getTick0() {
        Cursor reCursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            reCursor = db.rawQuery("select data from " + table
                    + " where sent=0;", new String[]{});
        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);

        }
        return reCursor;
    }

    /**
     * Looks up a row by time alone and reads sent from the first match. Returns -1 when no row
     * matches or the query throws.
     */
    public int getSent(long time) {
        int re = -1;
        Cursor reCursor = null;
        try {
            String[] s = {time + ""};
            SQLiteDatabase db = this.getReadableDatabase();
            reCursor = db.rawQuery("select sent from " + table + " where time=?", s);
            if (reCursor.moveToNext())
                re = reCursor.getInt(reCursor.getColumnIndex("sent"));

        } catch (Exception e) {
            Log.e("wadb", e.toString(), e);
        }
        if (reCursor != null)
            reCursor.close();
        return re;
    }

}
