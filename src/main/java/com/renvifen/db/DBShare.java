/*
 * Stores shared posts in a local SQLite database, together with the comments, ratings, follow
 * flags, views, download parts and members attached to them. onCreate builds the two base tables
 * and then runs the same before-N schema steps that onUpgrade runs for each version the stored
 * database is behind, so a fresh install and an upgraded one end up with the same columns. Posts
 * are matched on uid and time, while every other table is looked up by a puid/ptid pair. Most
 * readers return an open Cursor that the caller must close. Most methods log an error and swallow
 * it, returning 0, -1 or null instead.
 */
package com.renvifen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renvifen.db.model.Rating;
import com.renvifen.db.model.ShareCmmt;
import com.renvifen.db.model.ShareObj;

import java.util.List;

public class DBShare extends SQLiteOpenHelper {
	private static final String LOG_TITLE = "wadb";
	private static final String DATABASE_NAME = "sharing.db";
	/**
	 * Raising this number makes the helper call onUpgrade with the stored version. A new step
	 * needs a number above 224, an oldVersion check in onUpgrade and a call at the end of
	 * onCreate.
	 */
	private static final int DATABASE_VERSION = 224;
	/**
	 * Some queries below spell TShare, TComment and TRating literally instead of using these
	 * constants, so changing a constant alone leaves those queries on the old table name.
	 */
	public static final String table = "TShare";
	public static final String table2 = "TComment";
	public static final String table3 = "TRating";
	public static final String table4 = "TFollow";
	public static final String table5 = "TViews";
	public static final String table6 = "TVDown";
	public static final String table7 = "TMems";
	public static final String table8 = "TShareImgs";
	public static final String table9 = "TShareImgs_last";
	/**
	 * Every table created here has an autoincrement primary key with this name.
	 */
	public static final String FIELD_ID = "_id";

	/**
	 * The database file is not opened here. It is created or upgraded on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public DBShare(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "";
		try {
			// TShare is created with vc, lc and cc already present. That is why before2, which
			// adds those columns, is left out of the call list below while every step from before3
			// to before224 is included.
			sql = "Create table " + table + "(_id integer primary key autoincrement,uid bigint NOT NULL,lat numeric(28, 8) NOT NULL,lng numeric(28, 8) NOT NULL,vc bigint NOT NULL,lc bigint NOT NULL,cc bigint NOT NULL,picsize bigint NOT NULL,time bigint NOT NULL,data nvarchar NOT NULL,user nvarchar NOT NULL,published int NOT NULL);";
			db.execSQL(sql);

			sql = "Create table " + table2 + "(_id integer primary key autoincrement,puid bigint NOT NULL,ptid bigint NOT NULL,uid bigint NOT NULL,time bigint NOT NULL,data nvarchar NOT NULL,user nvarchar NOT NULL,name nvarchar NOT NULL);";
			db.execSQL(sql);
			// The steps must run in version order because later ones need earlier ones: before13
			// alters the TMems table made by before11, before145 reads grouped from before14, and
			// before224 reads otid from before11.
			before3(db);
			before4(db);
			before5(db);
			before6(db);
			before7(db);
			before8(db);
			before9(db);
			before10(db);
			before11(db);
			before12(db);
			before13(db);
			before14(db);
			before145(db);
			before223(db);
			before224(db);
		} catch (SQLException e) {
			// The exception is logged and not rethrown, so any steps after the failing one do not
			// run.
			Log.e(LOG_TITLE, e.toString(), e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
		// A version below 1 drops TShare and TComment and rebuilds everything through onCreate,
		// which already runs every step, so the chain below is skipped.
		if (oldVersion < 1) 
			before1(db);
		else {
			
			// The checks are separate ifs rather than else-ifs, so a database several versions
			// behind runs every missing step in order. For example, oldVersion 12 runs before13,
			// before14, before145, before223 and before224.
			if (oldVersion < 2) {
				before2(db);
			}
			if (oldVersion < 3) {
				before3(db);
			}
			if (oldVersion < 4) {
				before4(db);
			}
			if (oldVersion < 5) {
				before5(db);
			}
			if (oldVersion < 6) {
				before6(db);
			}
			if (oldVersion < 7) {
				before7(db);
			}
			if (oldVersion < 8) {
				before8(db);
			}
			if(oldVersion < 9){
				before9(db);
			}
			if(oldVersion < 10){
				before10(db);
			}
			if(oldVersion < 11){ 
				before11(db);
			}
			if(oldVersion < 12){
				before12(db);
			}
			if(oldVersion < 13){
				before13(db);
			}
			if(oldVersion < 14){
				before14(db);
			}
			// Version numbers jump from 14 to 145, 223 and 224. Only the thresholds matter, so
			// each step runs once for any oldVersion below its number.
			if(oldVersion < 145){
				before145(db);
			}
			if(oldVersion < 223){
				before223(db);
			}
			if(oldVersion < 224){
				before224(db);
			}
		}
	
		} catch (Exception e) {
			// A failure stops the remaining steps. Because the exception is swallowed, the helper
			// still records newVersion and the skipped steps are not attempted on the next open.
			Log.e(LOG_TITLE, e.toString(), e);
		}
	}

    /**
     * Adds pic and fills it in two passes, so that afterwards pic is positive on each row whose
     * otid or time is positive.
     */
    void before224(SQLiteDatabase db) {
		String sql = "Alter TABLE TShare add pic bigint NOT NULL DEFAULT(0)";
		db.execSQL(sql);

		// This pass runs first so that otid takes priority. A row with otid 40 and time 900 gets
		// pic 40.
		sql = "UPDATE ["+DBShare.table+"] SET [pic] = [otid] WHERE [otid] > 0 and pic<=0";
		db.execSQL(sql);

		// Rows the first pass left at 0 or below take their own time. A row with otid 0 and time
		// 900 gets pic 900.
		sql = "UPDATE ["+DBShare.table+"] SET [pic] = [time] WHERE [pic]<=0";
		db.execSQL(sql);
	}

	/**
	 * Creates two tables keyed by puid/ptid. TShareImgs holds text, times, lastRead and an alive
	 * flag, and TShareImgs_last holds a lastUpdate time.
	 */
	void before223(SQLiteDatabase db) {
		String sql = "Create table " + table8 + "(_id integer primary key autoincrement,puid bigint NOT NULL,ptid bigint NOT NULL,uid bigint NOT NULL,time bigint NOT NULL,data nvarchar NOT NULL,fuser nvarchar NOT NULL,name nvarchar NOT NULL,otime bigint NOT NULL,lastRead bigint NOT NULL,alive int NOT NULL);";
		db.execSQL(sql);

		sql = "Create table "+table9+"(_id integer primary key autoincrement,puid bigint NOT NULL,ptid bigint NOT NULL,lastUpdate bigint NOT NULL);";
		db.execSQL(sql);
	}

	/**
	 * Sets type2 to 1 on rows whose grouped value is above 0 and leaves it at 0 otherwise. This
	 * must run after before14, which adds the grouped column.
	 */
	void before145(SQLiteDatabase db) {
		String sql = "Alter TABLE " + table+ " add type2 int NOT NULL DEFAULT(0)";
		db.execSQL(sql);

		sql = "UPDATE ["+DBShare.table+"] SET [type2] = 1 WHERE grouped > 0";
		db.execSQL(sql);
	}
	
	/**
	 * Adds six TShare columns. putPostCommon writes every one of them except grpupdt, and it turns
	 * null text into "" so the NOT NULL text columns always get a value.
	 */
	void before14(SQLiteDatabase db) {
		String sql = "Alter TABLE " + table+ " add grpupdt bigint NOT NULL default(0)";
		db.execSQL(sql);
		sql = "Alter TABLE " + table+ " add grouped bigint NOT NULL default(0)";
		db.execSQL(sql);
		sql = "Alter TABLE " + table+ " add entryid bigint NOT NULL default(0)";
		db.execSQL(sql);
		sql = "Alter TABLE " + table+ " add pricetx nvarchar NOT NULL DEFAULT ''";
		db.execSQL(sql);
		sql = "Alter TABLE " + table+ " add pname nvarchar NOT NULL DEFAULT ''";
		db.execSQL(sql);
		sql = "Alter TABLE " + table+ " add currCode nvarchar NOT NULL DEFAULT ''";
		db.execSQL(sql);
	}

	/**
	 * Adds IDFrom to the TMems table that before11 creates. getMems(puid, ptid, uid) filters on
	 * this column.
	 */
	void before13(SQLiteDatabase db) {
		String sql = "Alter TABLE " + table7 + " add IDFrom bigint NOT NULL default(0)";
		db.execSQL(sql);
	}

	/**
	 * Existing TViews rows default to lastRead 0, which markRead_View treats as unread.
	 */
	void before12(SQLiteDatabase db) {
		String sql = "Alter TABLE " + table5 + " add lastRead bigint NOT NULL default(0)";
		db.execSQL(sql);
	}

	/**
	 * Adds idpriv, ouid and otid to TShare and creates TMems. before224 later copies otid into
	 * pic.
	 */
	void before11(SQLiteDatabase db) {
		String sql = "Alter TABLE " + table + " add idpriv int NOT NULL default(0)";
		db.execSQL(sql);
		sql = "Alter TABLE " + table + " add ouid bigint NOT NULL default(0)";
		db.execSQL(sql);
		sql = "Alter TABLE " + table + " add otid bigint NOT NULL default(0)";
		db.execSQL(sql);
		sql = "Create table " + table7+ "(_id integer primary key autoincrement,puid bigint NOT NULL,ptid bigint NOT NULL,uid bigint NOT NULL,user nvarchar NOT NULL);";
		db.execSQL(sql);
	}

	/**
	 * Existing posts get cat 6, but getCat returns 0 when no post matches.
	 */
	void before10(SQLiteDatabase db) {
		String sql = "Alter TABLE " + table + " add cat int NOT NULL default(6)";
		db.execSQL(sql);
	}

	/**
	 * Adds m to TComment. insert(ShareCmmt) writes it.
	 */
	void before9(SQLiteDatabase db) {
		String sql = "Alter TABLE " + table2+ " add m int NOT NULL default(0)";
		db.execSQL(sql);
	}

	/**
	 * TVDown keeps a part value per puid/ptid pair. updateVDown overwrites existing rows for a
	 * pair instead of adding another.
	 */
	void before8(SQLiteDatabase db) {
		String sql = "Create table "+table6+"(_id integer primary key autoincrement,puid bigint NOT NULL,ptid bigint NOT NULL,part bigint NOT NULL);";
		db.execSQL(sql);
	}

	/**
	 * Adds media to TShare. getMedia reads it back and returns 0 for a missing post.
	 */
	void before7(SQLiteDatabase db) {
		String sql = "Alter TABLE " + table+ " add media int NOT NULL default(0)";
		db.execSQL(sql);
	}

	/**
	 * Creates TViews, which has no time column. Its lastRead column is added later by before12.
	 */
	void before6(SQLiteDatabase db) {
		String sql = "Create table "+table5+"(_id integer primary key autoincrement,puid bigint NOT NULL,ptid bigint NOT NULL,uid bigint NOT NULL,user nvarchar NOT NULL);";
		db.execSQL(sql);
	}

	/**
	 * Uses a single timestamp, taken when the upgrade runs, as the default lastRead for existing
	 * posts, comments and ratings. Because it is positive, the lastRead<=0 filter in markRead
	 * treats all older rows as already read. New inserts override the default with -1.
	 */
	void before5(SQLiteDatabase db) {
		long t = System.currentTimeMillis();
		String sql;
		sql = "Alter TABLE " + table+ " add lastRead bigint NOT NULL default("+t+")";
		db.execSQL(sql);
		sql = "Alter TABLE " + table2+ " add lastRead bigint NOT NULL default("+t+")";
		db.execSQL(sql);
		sql = "Alter TABLE " + table3+ " add lastRead bigint NOT NULL default("+t+")";
		db.execSQL(sql);
	}
	
	/**
	 * Creates TFollow, which unsub writes and getFollow reads.
	 */
	void before4(SQLiteDatabase db) {
		String sql = "Create table "+table4+"(_id integer primary key autoincrement,puid bigint NOT NULL,ptid bigint NOT NULL,uid bigint NOT NULL,time bigint NOT NULL,follow integer NOT NULL);";
		db.execSQL(sql);
	}
	
	/**
	 * Creates TRating. getLikes returns only rows whose Rates is above 0, while both countLike
	 * methods count every matching row.
	 */
	void before3(SQLiteDatabase db) {
		String sql = "";
		sql = "Create table "+table3+"(_id integer primary key autoincrement,puid bigint NOT NULL,ptid bigint NOT NULL,uid bigint NOT NULL,time bigint NOT NULL,Rates integer NOT NULL,user nvarchar NOT NULL,name nvarchar NOT NULL);";
		db.execSQL(sql);
	}
	
	/**
	 * Runs only from onUpgrade with oldVersion 1, because onCreate already creates these columns.
	 */
	void before2(SQLiteDatabase db) {
		String sql = "Alter TABLE " + table+ " add vc bigint NOT NULL default(0)";
		db.execSQL(sql);
		sql = "Alter TABLE " + table + " add lc bigint NOT NULL default(0)";
		db.execSQL(sql);
		sql = "Alter TABLE " + table + " add cc bigint NOT NULL default(0)";
		db.execSQL(sql);
	}
	
	/**
	 * Drops TShare and TComment, losing their rows, then builds the schema again through onCreate.
	 */
	void before1(SQLiteDatabase db){
		String sql;
		sql = "DROP TABLE IF EXISTS " + table;
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS " + table2;
		db.execSQL(sql);
		onCreate(db);
	}
	
	/**
	 * Queries TShare with every column. selection and orderBy are placed into the SQL as given,
	 * and only selectionArgs are bound. Returns null if the query throws.
	 */
	public Cursor select(String selection, String[] selectionArgs, String orderBy){
		Cursor c = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.query(table, null, selection, selectionArgs, null, null , orderBy);
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return c;
	}
	/**
	 * Runs any SQL text with bound arguments and returns the open cursor, or null if it throws.
	 */
	public Cursor rawQ(String sql, String[] selectionArgs){
		Cursor c = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return c;
	}
	/**
	 * Runs sql through rawQuery, reads the row count of the resulting cursor and closes it.
	 * Returns that count, or 0 when anything throws.
	 */
	public int rawUpdate(String sql, String[] selectionArgs){
		int i = 0;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cur = db.rawQuery(sql, selectionArgs);
			i = cur.getCount();
			cur.moveToFirst();
			cur.close();
			Log.d(LOG_TITLE, i+"");
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	/**
	 * Returns all posts of uid, newest time first, or null on error.
	 */
	public Cursor getPosts(Long uid){
		Cursor c = null;
		try {
			String s = "select * from TShare where uid=? order by time desc";
			String[] param = { uid.toString() };
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.rawQuery(s, param);
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return c;
	}
	/**
	 * A post is identified by the uid and time pair, which is the same key used by update, delete
	 * and markRead.
	 */
	public Cursor getPost(Long uid, Long time){
		Cursor c = null;
		try {
			String s = "select * from TShare where uid=? and time=?";
			String[] param = { uid.toString(), time.toString() };
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.rawQuery(s, param);
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return c;
	}
	/**
	 * Builds a comma list of the pair's comment times, oldest first, starting with "0" so the
	 * string is never empty. For example, times 100 and 250 give "0,100,250", and no comments give
	 * "0". On an error, whatever was appended so far is returned.
	 */
	public String getCmmtsID(Long puid, Long ptid){
		StringBuilder cmmts = new StringBuilder("0");
		try {
			String s = "select time from TComment where puid=? and ptid=? order by time";
			String[] param = { puid.toString(), ptid.toString() };
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c =db.rawQuery(s, param);
			while(c.moveToNext()){
				String t = c.getString(c.getColumnIndex("time"));
				cmmts.append(",");
				cmmts.append(t);
			}
			c.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return cmmts.toString();
	}
	/**
	 * Returns only comments timed before the current clock, oldest first.
	 */
	private Cursor getCmmts(Long puid, Long ptid){
		Cursor c = null;
		try {
			long time = System.currentTimeMillis();
			String s = "select * from TComment where puid=? and ptid=? and time<? order by time";
			String[] param = { puid.toString(), ptid.toString() , String.valueOf(time)};
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.rawQuery(s, param);
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return c;
	}
	/**
	 * Same filter as getCmmts(puid, ptid), but newest first.
	 */
	private Cursor getCmmtsDesc(Long puid, Long ptid){
		Cursor c = null;
		try {
			long time = System.currentTimeMillis();
			String s = "select * from TComment where puid=? and ptid=? and time<? order by time desc";
			String[] param = { puid.toString(), ptid.toString() , String.valueOf(time)};
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.rawQuery(s, param);
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return c;
	}
	/**
	 * A till above 0 replaces the current time as the upper bound, and 0 or a negative value means
	 * now. For example, till 500 returns comments with time below 500, newest first.
	 */
	public Cursor getCmmts(Long puid, Long ptid, long till){
		Cursor c = null;
		try {
			long time = System.currentTimeMillis();
			if(till > 0) time = till;
			String s = "select * from TComment where puid=? and ptid=? and time<? order by time desc";
			String[] param = { puid.toString(), ptid.toString() , String.valueOf(time)};
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.rawQuery(s, param);
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return c;
	}
	/**
	 * Looks up one comment by all four of its keys.
	 */
	public Cursor getCmmt(Long puid, Long ptid, Long uid, Long time){
		Cursor c = null;
		try {
			String s = "select * from TComment where puid=? and ptid=? and uid=? and time=?";
			String[] param = { puid.toString(), ptid.toString() , uid.toString(), time.toString() };
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.rawQuery(s, param);
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return c;
	}
	/**
	 * Returns the number of posts by uid, or 0 on error.
	 */
	public int count(Long uid){
		int i = 0;
		try {
			String[] param = { uid.toString() };
			String s = "select count(*) from TShare where uid=?";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cur = db.rawQuery(s, param);
			cur.moveToFirst();
			i = cur.getInt(0);
			cur.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	/**
	 * Returns 1 or more when a post with this uid and time exists, and 0 when it does not or the
	 * query fails.
	 */
	public int count(Long uid, Long time){
		int i = 0;
		try {
			String[] param = { uid.toString(), time.toString() };
			String s = "select count(*) from TShare where uid=? and time=?";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cur = db.rawQuery(s, param);
			cur.moveToFirst();
			i = cur.getInt(0);
			cur.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	/**
	 * Counts comments matching all four keys, which shows whether a comment already exists before
	 * inserting it.
	 */
	public int count(Long puid, Long ptid, Long uid, Long time){
		int i = 0;
		try {
			String[] param = { puid.toString(), ptid.toString(), uid.toString(), time.toString() };
			String s = "select count(*) from TComment where puid=? and ptid=? and uid=? and time=?";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cur = db.rawQuery(s, param);
			cur.moveToFirst();
			i = cur.getInt(0);
			cur.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	/**
	 * Writes the keys, picsize and published as 1 or 0, plus the fields shared with update.
	 * lastRead -1 keeps the row matchable by markRead. Returns the new row id, -1 if the insert
	 * fails, or 0 if something throws.
	 */
	public long insert(ShareObj f){
		long i = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("picsize", f.picsize);
			values.put("published",f.published?1:0);
			values.put("uid",f.uid);
			values.put("time", f.time);
			values.put("lastRead",-1L); // 未标示此项目
			putPostCommon(f, values);
			
			i = db.insert(table, null, values);
			// Closing here means the next call on this helper reopens the database.
			db.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	/**
	 * Fills the fields shared by insert(ShareObj) and update(ShareObj, boolean). Each wrapped put
	 * swallows its own exception so that later fields are still written. Null pricetx, pname and
	 * currCode become "" to satisfy their NOT NULL columns.
	 */
	private void putPostCommon(ShareObj f, ContentValues values){
		values.put("data",f.data);
		values.put("user",f.user);
		try{values.put("lat",f.lat);}catch(Exception e){}
		try{values.put("lng",f.lng);}catch(Exception e){}
		
		values.put("cc",f.cc);
		values.put("vc",f.vc);
		values.put("lc",f.lc);
		try{values.put("media",f.media);}catch(Exception e){}
		try{values.put("cat",f.cat);}catch(Exception e){}
		try{values.put("idpriv",f.idpriv);}catch(Exception e){}
		try{values.put("ouid",f.ouid);}catch(Exception e){}
		try{values.put("otid",f.otid);}catch(Exception e){}
		try{values.put("grouped",f.grouped);}catch(Exception e){}
		try{values.put("entryid",f.entryid);}catch(Exception e){}
		try{values.put("type2",f.type2);}catch(Exception e){}
		values.put("pricetx",f.pricetx == null?"":f.pricetx);
		values.put("pname",f.pname == null?"":f.pname);
		values.put("currCode",f.currCode == null?"":f.currCode);
	}
	/**
	 * Matches the post on f.uid and f.time and never changes those keys or lastRead. Returns the
	 * number of rows updated, or 0 on error.
	 */
	public long update(ShareObj f, boolean withPicsize){
		long i = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			if(withPicsize){
				// picsize is only written when requested
				values.put("picsize", f.picsize);
			}
			values.put("published",f.published?1:0);
			
			putPostCommon(f, values);
			
			i = db.update(table, values, "uid=? and time=?", new String[] { String.valueOf(f.uid), String.valueOf(f.time) });
			db.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	
	/**
	 * Both column and value are used as given. value is stored as text, and a bigint or int column
	 * converts numeric text through SQLite type affinity.
	 */
	public long update(String column, String value, long uid, long time){
		long i = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(column, value);
			i = db.update(table, values, "uid=? and time=?", new String[] { String.valueOf(uid), String.valueOf(time) });
			db.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	
	/**
	 * Each entry supplies the column name in s[0] and the value in s[1]. If a column repeats, its
	 * last value wins because ContentValues holds one value per key. An empty list leaves nothing
	 * to set, so the update throws, the error is logged and 0 is returned.
	 */
	public long update (long uid, long time, List<String[]> columnsAndValues){
		long i = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			for(String[] s : columnsAndValues)
				values.put(s[0], s[1]);
			
			i = db.update(table, values, "uid=? and time=?", new String[] { String.valueOf(uid), String.valueOf(time) });
			db.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	
	/**
	 * Inserts a comment with lastRead -1 so that markRead(puid, ptid, uid, time) can later stamp
	 * it. Returns the row id, -1 if the insert fails, or 0 on error.
	 */
	public long insert(ShareCmmt f){
		long i = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("uid",f.uid);
			values.put("time",f.time);
			values.put("puid",f.puid);
			values.put("ptid",f.ptid);
			values.put("data",f.data);
			values.put("user",f.user);
			values.put("name",f.name);
			values.put("m", f.m);
			values.put("lastRead",-1L); // 未标示此项目
			
			i = db.insert(table2, null, values);
			db.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	/**
	 * Changes only data, user and name, matching on all four comment keys.
	 */
	public long update(ShareCmmt f){
		long i = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("data",f.data);
			values.put("user",f.user);
			values.put("name",f.name);
			
			i = db.update(table2, values, "uid=? and time=? and puid=? and ptid=?", new String[] { String.valueOf(f.uid), String.valueOf(f.time), String.valueOf(f.puid), String.valueOf(f.ptid) });
			db.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	/**
	 * Removes only the TShare row. Comments, ratings and the other per-post rows are left in their
	 * own tables.
	 */
	public int delete(Long uid, Long time){
		int i = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			i = db.delete(table, "uid=? and time=?", new String[] { uid.toString(), time.toString() });
			db.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	
	/**
	 * Inserts a rating with lastRead -1, the value that markRead(puid, ptid, uid) looks for.
	 */
	public long insert(Rating f){
		long i = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("uid",f.uid);
			values.put("time",f.time);
			values.put("puid",f.puid);
			values.put("ptid",f.ptid);
			values.put("Rates",f.Rates);
			values.put("user",f.user);
			values.put("name",f.name);
			values.put("lastRead",-1L); // 未标示此项目
			
			i = db.insert(table3, null, values);
			db.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	/**
	 * Matches on uid, puid and ptid only, so every rating row by that user for the pair gets
	 * f.time and the new Rates.
	 */
	public long update(Rating f){
		long i = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("Rates",f.Rates);
			values.put("user",f.user);
			values.put("name",f.name);
			values.put("time",f.time);

			i = db.update(table3, values, "uid=? and puid=? and ptid=?", new String[] { String.valueOf(f.uid), String.valueOf(f.puid), String.valueOf(f.ptid) });
			db.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	/**
	 * Counts rating rows by one user for the pair, whatever their Rates value.
	 */
	public int countLike(Long puid, Long ptid, Long uid){
		int i = 0;
		try {
			String[] param = { puid.toString(), ptid.toString(), uid.toString()  };
			String s = "select count(*) from TRating where puid=? and ptid=? and uid=?";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cur = db.rawQuery(s, param);
			cur.moveToFirst();
			i = cur.getInt(0);
			cur.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	public Cursor getLike(Long puid, Long ptid, Long uid){
		Cursor c = null;
		try {
			String s = "select * from TRating where puid=? and ptid=? and uid=?";
			String[] param = { puid.toString(), ptid.toString() , uid.toString()};
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.rawQuery(s, param);
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return c;
	}
	/**
	 * Only rows with Rates above 0 are returned.
	 */
	public Cursor getLikes(Long puid, Long ptid){
		Cursor c = null;
		try {
			String s = "select * from TRating where puid=? and ptid=? and Rates>0";
			String[] param = { puid.toString(), ptid.toString() };
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.rawQuery(s, param);
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return c;
	}
	/**
	 * Builds one placeholder per excluded id, bound after puid and ptid. For example, "3, 7" gives
	 * uid not in(?,?) with "3" and "7", and at most 20 rows come back ordered by name. A null list
	 * throws inside splitIds, so the method returns null.
	 */
	public Cursor getLikes(long puid, long ptid, String exclude_uids){
		Cursor c = null;
		try {
			String[] ids = splitIds(exclude_uids);
			String s = "select * from TRating where puid=? and ptid=? and uid not in("+placeholders(ids.length)+") and Rates>0 order by name limit 20";
			String[] param = concatArgs(new String[] { puid+"", ptid+"" }, ids);
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.rawQuery(s, param);
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return c;
	}
	
	/**
	 * Looks up one rating by all four keys and returns null on error.
	 */
	private Cursor selectRating(Long puid, Long ptid, Long uid, Long time){
		Cursor c = null;
		try {
			String s = "select * from TRating where puid=? and ptid=? and uid=? and time=?";
			String[] param = { puid.toString(), ptid.toString() , uid.toString(), time.toString()};
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.rawQuery(s, param);
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return c;
	}
	/**
	 * Returns every rating row by uid, across all posts.
	 */
	public Cursor selectRating(Long uid){
		Cursor c = null;
		try {
			String s = "select * from TRating where uid=? ";
			String[] param = { uid.toString() };
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.rawQuery(s, param);
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return c;
	}
	/**
	 * Sets follow to 0 for this user and post, creating the row if there is none. It shares
	 * TFollow with getFollow, which then reads 0. Returns the rows updated or the new row id, -1
	 * when the insert failed and 0 on an error.
	 */
	public int unsub(long uid, long puid, long ptid){
		int i = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("uid",uid);
			values.put("puid",puid);
			values.put("ptid",ptid);
			values.put("follow",0);
			values.put("time",System.currentTimeMillis());
			
			// update the existing follow row, insert one if none matched
			i = db.update(table4, values, "uid=? and puid=? and ptid=?", new String[] { String.valueOf(uid), String.valueOf(puid), String.valueOf(ptid) });
			if(i<=0){
				// When no row matched, the new row id from insert is narrowed to int and returned.
				i = (int) db.insert(table4, null, values); 
			}
			
			db.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	// @return 1:已关注;0:已设定不关注;-1:未设定
	public int getFollow(Long puid, Long ptid, Long uid) {
		int i = -1;
		try {
			String[] param = { puid.toString(), ptid.toString(), uid.toString()  };
			String s = "select follow from " + table4 + " where puid=? and ptid=? and uid=?";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cur = db.rawQuery(s, param);
			// When several rows match, the first one returned decides the result. With no row, the
			// method keeps -1.
			if (cur.moveToFirst()) {
				i = cur.getInt(0);
			}
			cur.close();
			db.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	
	/**
	 * Reads the stored lastRead of a post. A missing row makes getLong throw, and the method then
	 * returns -1, the same value as an unread row.
	 */
	private long getUnread(long uid, long time){
		long i = -1;
		try {
			String[] param = { uid+"", time+""  };
			String s = "select lastRead from "+table+" where uid=? and time=?";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cur = db.rawQuery(s, param);
			cur.moveToFirst();
			i = cur.getLong(cur.getColumnIndex("lastRead"));
			cur.close();
			db.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	/**
	 * Does the same as the post version for one comment, matched on all four keys.
	 */
	private long getUnread(long uid, long time, long puid, long ptid){
		long i = -1;
		try {
			String[] param = { uid+"", time+"", puid+"", ptid+"" };
			String s = "select lastRead from "+table2+" where uid=? and time=? and puid=? and ptid=?";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cur = db.rawQuery(s, param);
			cur.moveToFirst();
			i = cur.getLong(cur.getColumnIndex("lastRead"));
			cur.close();
			db.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	/**
	 * Does the same for a rating, matched on uid, puid and ptid.
	 */
	private long getUnread(long uid, long puid, long ptid){
		long i = -1;
		try {
			String[] param = { uid+"", puid+"", ptid+"" };
			String s = "select lastRead from "+table3+" where uid=? and puid=? and ptid=?";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cur = db.rawQuery(s, param);
			cur.moveToFirst();
			i = cur.getLong(cur.getColumnIndex("lastRead"));
			cur.close();
			db.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	/**
	 * Stamps lastRead with the current time only where it is still 0 or below, so the first read
	 * time is kept. For example, a post inserted with -1 returns 1 on the first call and 0 on
	 * every later one.
	 */
	public long markRead(long uid, long time){
		long i = 0;
		try {
			long now = System.currentTimeMillis();
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("lastRead", now);
			i = db.update(table, values, "uid=? and time=? and lastRead<=0", new String[] { String.valueOf(uid), String.valueOf(time) });
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	/**
	 * Applies the same first-read rule to the user's rating rows for the pair.
	 */
	public long markRead(long puid, long ptid, long uid){
		long i = 0;
		try {
			long now = System.currentTimeMillis();
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("lastRead", now);
			i = db.update(table3, values, "puid=? and ptid=? and uid=? and lastRead<=0", new String[] { String.valueOf(puid), String.valueOf(ptid), String.valueOf(uid) });
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	/**
	 * Applies the same first-read rule to one comment, matched on all four keys.
	 */
	public long markRead(long puid, long ptid, long uid, long time){
		long i = 0;
		try {
			long now = System.currentTimeMillis();
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("lastRead", now);
			i = db.update(table2, values, "puid=? and ptid=? and uid=? and time=? and lastRead<=0",
					new String[] { String.valueOf(puid), String.valueOf(ptid), String.valueOf(uid), String.valueOf(time) });
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	/**
	 * Applies the same first-read rule to view rows. These start at lastRead 0, not -1.
	 */
	public long markRead_View(long puid, long ptid, long uid){
		long i = 0;
		try {
			long now = System.currentTimeMillis();
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("lastRead", now);
			i = db.update(table5, values, "puid=? and ptid=? and uid=? and lastRead<=0",
					new String[] { String.valueOf(puid), String.valueOf(ptid), String.valueOf(uid)});
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	
	/**
	 * Adds a view row with lastRead 0, which markRead_View still treats as unread. Nothing here
	 * checks for an existing row for the same puid, ptid and uid.
	 */
	public long insert(long puid, long ptid, long uid, String user){
		long i = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("puid",puid);
			values.put("ptid",ptid);
			values.put("uid",uid);
			values.put("user",user);
			
			values.put("lastRead",0L); // 未标示此项目
			
			i = db.insert(table5, null, values);
			db.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	
	/**
	 * Renames user on the view rows of that viewer for the pair.
	 */
	public long update(long puid, long ptid, long uid, String user){
		long i = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("user",user);

			i = db.update(table5, values, "puid=? and ptid=? and uid=?", new String[] { String.valueOf(puid), String.valueOf(ptid), String.valueOf(uid) });
			db.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	
	public Cursor getViews(long puid, long ptid, long uid){
		Cursor c = null;
		try {
			String s = "select * from "+table5+" where puid=? and ptid=? and uid=?";
			String[] param = { puid+"", ptid+"" , uid+""};
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.rawQuery(s, param);
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return c;
	}
	
	/**
	 * Returns all view rows for the pair, unordered.
	 */
	public Cursor getViews(long puid, long ptid){
		Cursor c = null;
		try {
			String s = "select * from "+table5+" where puid=? and ptid=?";
			String[] param = { puid+"", ptid+"" };
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.rawQuery(s, param);
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return c;
	}
	
	/**
	 * Excludes the listed uids in the same way as getLikes(puid, ptid, exclude_uids), but caps the
	 * result at 20 rows in no set order.
	 */
	public Cursor getViews(long puid, long ptid, String exclude_uids){
		Cursor c = null;
		try {
			String[] ids = splitIds(exclude_uids);
			String s = "select * from "+table5+" where puid=? and ptid=? and uid not in("+placeholders(ids.length)+") limit 20";
			String[] param = concatArgs(new String[] { puid+"", ptid+"" }, ids);
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.rawQuery(s, param);
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return c;
	}
	
	public int countViews(Long puid, Long ptid, Long uid){
		int i = 0;
		try {
			String[] param = { puid.toString(), ptid.toString(), uid.toString() };
			String s = "select count(*) from "+table5+" where puid=? and ptid=? and uid=?";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cur = db.rawQuery(s, param);
			cur.moveToFirst();
			i = cur.getInt(0);
			cur.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	
	/**
	 * Counts every view row for the pair, so a viewer inserted twice is counted twice.
	 */
	public int countViews(Long puid, Long ptid){
		int i = 0;
		try {
			String[] param = { puid.toString(), ptid.toString() };
			String s = "select count(*) from "+table5+" where puid=? and ptid=?";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cur = db.rawQuery(s, param);
			cur.moveToFirst();
			i = cur.getInt(0);
			cur.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	
	/**
	 * Updates part on existing rows for the pair, or inserts a row when getCountVDown finds none.
	 * Returns the number of rows updated or the new row id. An exception thrown by getCountVDown
	 * is caught and logged here.
	 */
	public long updateVDown(long puid, long ptid, long part){
		long i = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("part", part);

			if(getCountVDown(puid, ptid) > 0){
				i = db.update(table6, values, "puid=? and ptid=?", new String[] { String.valueOf(puid), String.valueOf(ptid)});
				db.close(); 
				return i;
			}
			
			values.put("puid", puid);
			values.put("ptid", ptid);
			i = db.insert(table6, null, values);
			db.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	/**
	 * Has no catch block, so a query error reaches the caller. The finally block closes the cursor
	 * on every path.
	 */
	public int getCountVDown(long puid, long ptid) {
		Cursor cur = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			cur = db.rawQuery("select count(*) from "+DBShare.table6+" where puid = ? and ptid = ?", new String[]{puid+"", ptid+""});
			if(!cur.moveToFirst()) return 0;
			return cur.getInt(0);
		} finally {
			if (cur != null) cur.close();
		}
	}
	/**
	 * Returns -1 when the pair has no row, so a stored part of 0 can be told apart from a missing
	 * record.
	 */
	public long getVDown(long puid, long ptid){
		Cursor cur = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			cur = db.rawQuery("select part from "+DBShare.table6+" where puid = ? and ptid = ?", new String[]{puid+"", ptid+""});
			if(!cur.moveToFirst()) return -1;
			return cur.getLong(cur.getColumnIndex("part"));
		} finally {
			if (cur != null)
				cur.close();
		}
	}
	
	/**
	 * Returns 0 when no post matches, which looks the same as a stored media of 0.
	 */
	public int getMedia(long uid, long time){
		Cursor cur = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			cur = db.rawQuery("select media from "+DBShare.table+" where uid = ? and time = ?", new String[]{uid+"", time+""});
			if(!cur.moveToFirst()) return 0;
			return cur.getInt(cur.getColumnIndex("media"));
		} finally {
			if (cur != null)
				cur.close();
		}
	}
	
	/**
	 * The count is aliased so that it can be read by column name instead of by index.
	 */
	public int countCmmt(long puid, long ptid){
		Cursor cur = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			cur = db.rawQuery("select count(*) as count from "+DBShare.table2+" where puid = ? and ptid = ?", new String[]{puid+"", ptid+""});
			if(!cur.moveToFirst()) return 0;
			return cur.getInt(cur.getColumnIndex("count"));
		} finally {
			if (cur != null)
				cur.close();
		}
	}
	
	/**
	 * Counts all ratings for the pair, including those with Rates of 0 or below, so the result can
	 * exceed the number of rows getLikes returns.
	 */
	public int countLike(Long puid, Long ptid){
		int i = 0;
		try {
			String[] param = { puid.toString(), ptid.toString()  };
			String s = "select count(*) from TRating where puid=? and ptid=?";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cur = db.rawQuery(s, param);
			cur.moveToFirst();
			i = cur.getInt(0);
			cur.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	
	/**
	 * Counts member rows for one uid, which shows whether that user is already a member before
	 * insertMem is called.
	 */
	public int countMems(Long puid, Long ptid, Long uid){
		int i = 0;
		try {
			String[] param = { puid.toString(), ptid.toString(), uid.toString()  };
			String s = "select count(*) from "+table7+" where puid=? and ptid=? and uid=?";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cur = db.rawQuery(s, param);
			cur.moveToFirst();
			i = cur.getInt(0);
			cur.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	
	
	/**
	 * Counts all member rows of the pair, including the row whose uid equals puid, which
	 * getMemsLimit leaves out.
	 */
	public int countMems(Long puid, Long ptid){
		int i = 0;
		try {
			String[] param = { puid.toString(), ptid.toString() };
			String s = "select count(*) from "+table7+" where puid=? and ptid=?";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cur = db.rawQuery(s, param);
			cur.moveToFirst();
			i = cur.getInt(0);
			cur.close();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	// member rows of uid that were added by someone else
	public Cursor getMems(long puid, long ptid, long uid){
		Cursor c = null;
		try {
			String s = "select * from "+table7+" where puid=? and ptid=? and uid=? and IDFrom!=?";
			String[] param = { puid+"", ptid+"", uid+"",uid+"" };
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.rawQuery(s, param);
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return c;
	}
	
	public Cursor getMems(long puid, long ptid){
		Cursor c = null;
		try {
			String s = "select * from "+table7+" where puid=? and ptid=?";
			String[] param = { puid+"", ptid+"" };
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.rawQuery(s, param);
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return c;
	}
	
	/**
	 * Leaves out the member whose uid equals puid. limit is appended to the SQL text, and SQLite
	 * treats a negative limit as no limit.
	 */
	public Cursor getMemsLimit(long puid, long ptid, int limit){
		Cursor c = null;
		try {
			String s = "select * from "+table7+" where puid=? and ptid=? and uid!=? limit " + limit;
			String[] param = { puid+"", ptid+"",puid+"" };
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.rawQuery(s, param);
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return c;
	}
	
	/**
	 * Uses the same exclusion list handling as getLikes, returning at most 20 rows.
	 */
	public Cursor getMems(long puid, long ptid, String exclude_uids){
		Cursor c = null;
		try {
			String[] ids = splitIds(exclude_uids);
			String s = "select * from "+table7+" where puid=? and ptid=? and uid not in("+placeholders(ids.length)+") limit 20";
			String[] param = concatArgs(new String[] { puid+"", ptid+"" }, ids);
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.rawQuery(s, param);
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return c;
	}
	
	/**
	 * Does not check for duplicates, so inserting the same puid, ptid and uid twice gives two
	 * rows, and deleteMem removes both.
	 */
	public long insertMem(long puid, long ptid, long uid, String user, long idFrom){
		long i = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("puid",puid);
			values.put("ptid",ptid);
			values.put("uid",uid);
			values.put("user",user);
			values.put("IDFrom",idFrom);
			
			i = db.insert(table7, null, values);
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	
	/**
	 * Renames user on the matching member rows and returns how many changed.
	 */
	public long updateMem(long puid, long ptid, long uid, String user){
		long i = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("user",user);

			i = db.update(table7, values, "puid=? and ptid=? and uid=?", new String[] { String.valueOf(puid), String.valueOf(ptid), String.valueOf(uid) });
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	
	/**
	 * Deletes every row for that member of the pair and returns the count, or 0 on error.
	 */
	public int deleteMem(long puid, long ptid, long uid){
		int i = 0;
		try {
			i = getWritableDatabase().delete(table7, "puid=? and ptid=? and uid=?", new String[] { puid+"", ptid+"", uid+"" });
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString(), e);
		}
		return i;
	}
	
	/**
	 * Splits on commas and trims each part. For example, "4, 9 ,12" gives "4", "9" and "12".
	 * String.split drops trailing empty parts, so "4,9," gives two ids, while an empty string
	 * gives one empty id.
	 */
	private static String[] splitIds(String ids){
		String[] parts = ids.split(",");
		for (int k = 0; k < parts.length; k++)
			parts[k] = parts[k].trim();
		return parts;
	}
	
	/**
	 * Returns n question marks joined by commas, such as "?,?,?" for 3, and an empty string for 0.
	 */
	private static String placeholders(int n){
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < n; k++) {
			if (k > 0) sb.append(",");
			sb.append("?");
		}
		return sb.toString();
	}
	
	/**
	 * Puts a before b, matching the SQL above, where the puid and ptid placeholders come before
	 * the placeholders of the excluded list.
	 */
	private static String[] concatArgs(String[] a, String[] b){
		String[] r = new String[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
	
	/**
	 * Returns 0 when no post matches, although existing posts given a default by before10 hold 6.
	 */
	public int getCat(long uid, long time){
		Cursor cur = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			cur = db.rawQuery("select cat from "+DBShare.table+" where uid = ? and time = ?", new String[]{uid+"", time+""});
			if(!cur.moveToFirst()) return 0;
			return cur.getInt(cur.getColumnIndex("cat"));
		} finally {
			if (cur != null)
				cur.close();
		}
	}
}
