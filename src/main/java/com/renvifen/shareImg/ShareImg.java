/*
 * Holds one shared picture and moves it between memory and the TShareImgs SQLite table. Each row
 * is keyed by puid and ptid, which pick the share, plus uid and time, which pick the picture.
 * Instances come from a query cursor row or from a map of strings for a share. The update method
 * writes an instance back as an upsert and advances the share's pic column in TShare. The static
 * helpers mark, count or fetch rows by the same keys.
 */
package com.renvifen.shareImg;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renvifen.db.DBShare;

import java.util.Map;

public class ShareImg {
	public ShareImgViews views;
	public long puid;// the owner of this share
	public long ptid;// the owner of this share
	public long uid;// who sent the picture
	public long time;// when the picture was sent
	public String data="";
	public String fuser="";
	public String name="";
	public long lastRead=-1;// when the user saw this picture
	public long otime;
	public int alive;// 0=dead

	public ShareImg(){}

	/**
	 * Reads the cursor's current row, so the caller must first move it onto a row that has all ten
	 * columns, as select * on TShareImgs gives.
	 */
	public ShareImg(Cursor cursor){
		puid=cursor.getLong(cursor.getColumnIndex("puid"));
		ptid=cursor.getLong(cursor.getColumnIndex("ptid"));
		uid=cursor.getLong(cursor.getColumnIndex("uid"));
		time=cursor.getLong(cursor.getColumnIndex("time"));
		data=cursor.getString(cursor.getColumnIndex("data"));
		fuser=cursor.getString(cursor.getColumnIndex("fuser"));
		name=cursor.getString(cursor.getColumnIndex("name"));
		lastRead=cursor.getLong(cursor.getColumnIndex("lastRead"));
		otime=cursor.getLong(cursor.getColumnIndex("otime"));
		alive=cursor.getInt(cursor.getColumnIndex("alive"));
	}
	/**
	 * Parses the number fields from strings and logs the first failure; fields before it keep
	 * their parsed values and the rest keep defaults. For example, a missing "time" makes
	 * parseLong(null) throw, leaving uid set but time 0.
	 */
	public ShareImg(Map<String,String> m, long puid, long ptid){
		try{
			this.puid=puid;
			this.ptid=ptid;
			this.uid=Long.parseLong(m.get("uid"));
			this.time=Long.parseLong(m.get("time"));
			this.data=m.get("data");
			this.fuser=m.get("fuser");
			this.name=m.get("name");
			this.lastRead=-1;
			this.otime=Long.parseLong(m.get("otime"));
			this.alive=Integer.parseInt(m.get("alive"));
		}catch(Exception e){Log.e("wadb", e.toString(), e);}
	}

	/**
	 * Returns the updated row count, or the inserted row id when no row matched (insert gives -1
	 * on error), or 0 if an exception was logged.
	 */
	public long update(DBShare dba){
		long newRowId=0;
		try {
			SQLiteDatabase db = dba.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("data", data);
			values.put("fuser", fuser);
			values.put("name", name);
			values.put("otime", otime);
			values.put("alive", alive);
			newRowId = db.update("TShareImgs", values, "uid=? and time=? and puid=? and ptid=?", new String[]{String.valueOf(uid), String.valueOf(time), String.valueOf(puid), String.valueOf(ptid)});

			// No row has these four keys yet, so insert one with the key columns added and
			// lastRead -1.
			if (newRowId <= 0) {
				values.put("uid", uid);
				values.put("time", time);
				values.put("puid", puid);
				values.put("ptid", ptid);
				values.put("lastRead", -1L);
				values.put("alive", alive);
				newRowId = db.insert("TShareImgs", null, values);
			}

			ContentValues vpic = new ContentValues();
			vpic.put("pic", time);
			// Moves TShare.pic forward only: with pic 500 and time 800 it becomes 800, while time
			// 300 leaves it at 500.
			db.update("TShare", vpic, "uid=? and time=? and pic<?", new String[]{String.valueOf(puid), String.valueOf(ptid), String.valueOf(time)});

			db.close();
		} catch (Exception e) {Log.e("wadb", e.toString(), e);}
		return newRowId;
	}


	/**
	 * Stamps lastRead with the current time and returns the number of rows changed, or 0 on error.
	 */
	public static long markRead(DBShare dba, long puid, long ptid, long uid, long time){
		long newRowId=0;
		try {
			long timenow=System.currentTimeMillis();
			SQLiteDatabase db = dba.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("lastRead", timenow);
			newRowId = db.update("TShareImgs", values, "uid=? and time=? and puid=? and ptid=?", new String[]{String.valueOf(uid), String.valueOf(time), String.valueOf(puid), String.valueOf(ptid)});
		} catch (Exception e) {Log.e("wadb", e.toString(), e);}
		return newRowId;
	}
	public static int count(DBShare dba, Long puid, Long ptid, Long uid, Long time) {
		int count = 0;
		try {
			// A null argument throws in toString, which is caught, so the result is 0.
			String sql_where_params[]={puid.toString(), ptid.toString(), uid.toString(), time.toString()};

			SQLiteDatabase db = dba.getReadableDatabase();
			Cursor c=db.rawQuery("select count(*) from TShareImgs where puid=? and ptid=? and uid=? and time=?", sql_where_params);
			c.moveToFirst();
			count = c.getInt(0);

			c.close();
			db.close();
		} catch (Exception e) {Log.e("wadb", e.toString(), e);}
		return count;
	}
	/**
	 * Returns an open cursor the caller must close, or null if the query failed.
	 */
	public static Cursor get(DBShare dba, Long puid, Long ptid, Long uid, Long time) {
		Cursor c = null;
		try {
			String sql_where_params[]={puid.toString(), ptid.toString(), uid.toString(), time.toString()};

			SQLiteDatabase db = dba.getReadableDatabase();
			c=db.rawQuery("select * from TShareImgs where puid=? and ptid=? and uid=? and time=?", sql_where_params);
		} catch (Exception e) {Log.e("wadb", e.toString(), e);}
		return c;
	}
	public static Cursor get(DBShare dba, Long puid, Long ptid) {
		Cursor c = null;
		try {
			String sql_where_params[]={puid.toString(), ptid.toString()};

			SQLiteDatabase db = dba.getReadableDatabase();
			c=db.rawQuery("select * from TShareImgs where puid=? and ptid=? order by time desc", sql_where_params);
		} catch (Exception e) {Log.e("wadb", e.toString(), e);}
		return c;
	}
}
