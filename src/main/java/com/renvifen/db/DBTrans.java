/*
 * Keeps a local SQLite table of translations, each row holding the source text, its translation,
 * both language codes, two length values and a time. Lookups in count and get match on the trimmed
 * source text and the target language, the same form insert writes, so callers can pass untrimmed
 * text. Methods that hand back a Cursor leave closing it to the caller and return null when the
 * query throws.
 */
package com.renvifen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renvifen.db.model.Transl;

public class DBTrans extends SQLiteOpenHelper {
      
	public static final String table="Translation";
	public static final String FIELD_ID="_id"; 
	private static final String DATABASE_NAME = "translates.db";

 
	    
	
	private static final int DATABASE_VERSION = 1; 
	
	 
	public DBTrans(Context context) { 
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}
 
	/**
	 * A failure to create the table is logged and swallowed, so later queries fail and return
	 * their error values.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) { 
		try{
  		db.execSQL("Create table "+  
		        table+"("+      		
		    	FIELD_ID+" integer primary key autoincrement,"+ 
				"time bigint NOT NULL,"+
				"leno bigint NOT NULL,"+
				"lent bigint NOT NULL,"+
				"lango nvarchar NOT NULL,"+
				"langt nvarchar NOT NULL,"+ 
				"orig nvarchar NOT NULL,"+ 
				"tran nvarchar NOT NULL"+
		        ");"
		        );			        
		}catch (Exception e) {
			Log.e("wadb", e.toString(),e);
		} 
	} 

	/**
	 * Only a database older than version 1 is rebuilt, through before1, which drops the table and
	 * its rows before recreating it. Any exception there is logged rather than thrown.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		if(oldVersion<1){
			try{before1(db);}catch (Exception e) {
				Log.e("wadb", e.toString(),e);
			} 
		}
		  
	}
	
	
	 
 
	
	void before1(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS "+table);
		onCreate(db);		 
	}
	
	/**
	 * Runs arbitrary SQL on the readable database. Returns null if it throws, else a cursor the
	 * caller must close.
	 */
	public Cursor rawQ(String sql, String[] params){
		Cursor c=null;
		try{
			final SQLiteDatabase db=this.getReadableDatabase();
		    c=db.rawQuery(sql, params);
		}catch (Exception e) {
			Log.e("wadb", e.toString(),e);
		}
		return c;
	}
	
	/**
	 * Counts rows whose orig equals the trimmed text, which is how insert stores it, translated into
	 * langTo. Yields 0 when nothing matches and -1 on failure.
	 */
	public int count(String orig, String langTo){
		int iret=-1;
		try{
			final SQLiteDatabase db=this.getReadableDatabase();
			String[] params=new String[]{orig.trim(), langTo};
		    Cursor c=db.rawQuery("select count(*) from "+DBTrans.table+" where orig=? and langt=?", params);
		    // count(*) always produces one row, so the result of moveToFirst is not checked.
		    c.moveToFirst();
		    iret=c.getInt(0);
		    c.close();
		}catch (Exception e) {
			Log.e("wadb", e.toString(),e);
		}
		return iret;
	}
	
	/**
	 * Matches on the trimmed orig and on langTo. Returns null on failure, otherwise a cursor the
	 * caller must close.
	 */
	public Cursor get(String orig, String langTo){
		Cursor c=null;
		try{
			final SQLiteDatabase db=this.getReadableDatabase();
			String[] params=new String[]{orig.trim(), langTo};
		    c=db.rawQuery("select * from "+DBTrans.table+" where orig=? and langt=?", params);
		}catch (Exception e) {
			Log.e("wadb", e.toString(),e);
		}
		
		return c;
	}
	
	/**
	 * Null strings become "" because every text column is NOT NULL. orig and tran are trimmed so
	 * that later trimmed lookups match. Returns the new row id, or -1 when the insert fails or
	 * throws.
	 */
	public long insert(Transl o){
		try{			
			final SQLiteDatabase db=this.getWritableDatabase(); 
			ContentValues initf = new ContentValues(); 
			initf.put("time", o.time); 
			initf.put("leno", o.leno); 
			initf.put("lent", o.lent);
			initf.put("orig", o.orig==null?"":o.orig.trim());
			initf.put("tran", o.tran==null?"":o.tran.trim());
			initf.put("lango",o.lango==null?"":o.lango);
			initf.put("langt",o.langt==null?"":o.langt);
			
			return db.insert(DBTrans.table, null, initf);
		}catch (Exception e) {
			Log.e("wadb", e.toString(),e);
		}
		return -1;
	}
	
	/**
	 * Rows are matched by the trimmed orig, as insert stores it, and by langt, which is not
	 * rewritten. Returns the number of rows changed, or -1 on failure.
	 */
	public long update(Transl o){
		
		try{
			final SQLiteDatabase db=this.getWritableDatabase(); 
			ContentValues initf = new ContentValues(); 
			initf.put("time", o.time); 
			initf.put("leno", o.leno); 
			initf.put("lent", o.lent);
			initf.put("orig", o.orig==null?"":o.orig.trim());
			initf.put("tran", o.tran==null?"":o.tran);
			initf.put("lango",o.lango==null?"":o.lango);
			
			String[] params=new String[]{o.orig==null?"":o.orig.trim(), o.langt};
			return db.update(DBTrans.table, initf,"orig=? and langt=?", params);
		}catch (Exception e) {
			Log.e("wadb", e.toString(),e);
		}
			
		return -1;
	}
}
