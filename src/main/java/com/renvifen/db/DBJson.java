/*
 * Stores JSON-encoded arrays of longs in a one-table SQLite database, one row per key, and keeps
 * two of them, under the keys "block" and "block2", in static caches. The static getters load
 * their list from the table on first use and return the cached array afterwards. The static
 * setters write the new JSON and replace the cache with its parsed value. Each static call builds
 * a fresh helper on the given context.
 */
package com.renvifen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;

public class DBJson extends SQLiteOpenHelper {
	public static final String table="TJSON";
	public static final String FIELD_ID="_id";
	private static final String DATABASE_NAME = "jsons.db";
	private static final int DATABASE_VERSION = 1;
	
	
	
	
	   
	/**
	 * Null until first loaded or set. An empty array from a missing row is non-null, so it is
	 * cached and the table is not read again.
	 */
	private static long[] blockList;
	public static long[] getBlockList(Context ctx){
		if(blockList==null){
			DBJson dbJson=new DBJson(ctx);
			blockList=dbJson.getBlockList("block");
		}
		return blockList;
	}
	public static long[] setBlockList(Context ctx,String blockList2){
		DBJson dbJson=new DBJson(ctx);		
		blockList=dbJson.setBlockList("block",blockList2);
		return blockList;
	}
   
	private static long[] blockList2;
	public static long[] getBlockList2(Context ctx){
		if(blockList2==null){
			DBJson dbJson=new DBJson(ctx);
			blockList2=dbJson.getBlockList("block2");
		}
		return blockList2;
	}
	public static long[] setBlockList2(Context ctx,String blockList2){
		DBJson dbJson=new DBJson(ctx);		
		DBJson.blockList2=dbJson.setBlockList("block2",blockList2);
		return DBJson.blockList2;
	} 
	public DBJson(Context context) { 
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
 
	@Override
	public void onCreate(SQLiteDatabase db) {
		try{ 
  		    db.execSQL("Create table "+  
		        table+"("+      		
		    	FIELD_ID+" integer primary key,"+ 
		    	"Key1 nvarchar NOT NULL,"+
		    	"Key2 nvarchar NOT NULL,"+
		    	"Json nvarchar NOT NULL"+
		        ");");   		        
		}catch (SQLException e) {
			 Log.e("wadb", e.toString(),e);
		}
	} 
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		if(oldVersion<1){
			db.execSQL(" DROP TABLE IF EXISTS "+table);
			onCreate(db);
		}
	}	
	/**
	 * Reads the Json column of the row whose Key1 is key and whose Key2 is the fixed "value".
	 * Returns an empty array when no row exists or on any exception, and closes the cursor and
	 * database in every case.
	 */
	public  long[] getBlockList(String key){ 
		long[] list=new long[0];
		SQLiteDatabase db=null;
		Cursor c=null;
		try {   	
	  	    db=getReadableDatabase();
		    c= db.rawQuery("select Json from "+table+" where Key1=? and Key2=?", new String[]{key,"value"});	
		    if ( c.moveToFirst() ){ 
		    	String json=c.getString(0); 
		    	 list=(new Gson()).fromJson(json, long[].class);
		    }
	    }catch (Exception e) {
		    Log.e("wadb", e.toString(),e);
		}finally {
		    if(c!=null)c.close();
		    if(db!=null)db.close();
		}
		return list;
	}
	
	/**
	 * Updates the row for key when one exists and otherwise inserts it, so each key keeps a single
	 * row. The returned array is parsed from the json argument, not read back from the table.
	 */
	public  long[] setBlockList(String key, String json){
		try {   	
	  	    SQLiteDatabase db=getReadableDatabase();
		    Cursor c= db.rawQuery("select Json from "+table+" where Key1=? and Key2=?", new String[]{key,"value"});	
		    if ( c.moveToFirst() ){
		    	ContentValues initf = new ContentValues();
				initf.put("Json", json);	
				db.update(table, initf,"Key1=? and Key2=?", new String[]{key,"value"});
		    }else{
		    	ContentValues initf = new ContentValues();
		    	initf.put("Key1", key);
				initf.put("Key2", "value");	
				initf.put("Json", json);
				db.insert(table, "", initf); 
		    }
		    c.close(); 	
		    db.close();		     
	    }catch (Exception e) {
		    Log.e("wadb", e.toString(),e);
		}	  
		return (new Gson()).fromJson(json, long[].class); 
	} 
	
	 
 
}
