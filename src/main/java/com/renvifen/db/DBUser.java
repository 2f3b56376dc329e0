/*
 * Manages a versioned SQLite database of user data: a user table plus side tables for each user's
 * country, icon timestamps, per-user counters and a last-activity record. The schema is built in
 * steps. onCreate makes the user table and then runs every updateN step, while onUpgrade runs only
 * the steps newer than the installed version, so both paths end with the same tables. Writers fill
 * ContentValues and upsert by trying an update first and inserting when no row changed. Readers
 * return Cursors the caller must close, or null when the query throws.
 */
package com.renvifen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renvifen.models.TUser;

import java.util.List;

public class DBUser extends SQLiteOpenHelper {
     private static final String DATABASE_NAME = "users.db";
     /**
      * Must equal the highest updateN step. Adding a step means raising this value and calling the
      * new step from both onCreate and onUpgrade.
      */
     private static final int DATABASE_VERSION = 7;
     
     public static final int userdbVer=2;
     public static final String table="TUser";
     public static final String table2="UserCountry";
     public static final String table3="TLastIcon";
     public static final String table4="TCounts";
     public static final String table5="TLast";
     public static final String FIELD_ID="_id";
	 	    
	 
	public DBUser(Context context) {
		
		super(context,DATABASE_NAME, null, DATABASE_VERSION);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {	
		db.execSQL("Create table "+
		        table+"("+      		
		    	FIELD_ID+" integer primary key autoincrement,"+ 
				"IDUser bigint NOT NULL,"+
				"lastMod bigint NOT NULL,"+ 
				"idop bigint NOT NULL," + 
				"Login nvarchar NOT NULL,"+
				"Name nvarchar NOT NULL,"+
				"Email nvarchar NOT NULL,"+				
				"Type int NOT NULL,"+
				"Type2 int NOT NULL"+
		        ");"
		        );
		// Order matters: update6 and update7 alter tables that update2 and update4 create, so they
		// must run after them.
		update2(db);
		update3(db);
		update4(db);
		update5(db);
		update6(db);
		update7(db);
	} 
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Returning here keeps the steps from running twice. less1 calls onCreate, which already
		// runs every step, and repeating update2 would fail on a table that already exists.
		if(oldVersion<1){
			less1(db);
			return;
		}
		// Each check runs its step for every version above oldVersion. For example, oldVersion 4
		// runs update5, update6 and update7 in that order.
		if(oldVersion<2){ 
			update2(db);
		}
		if(oldVersion<3){ 
			update3(db);
		}
		if(oldVersion<4){ 
			update4(db);
		}
		if(oldVersion<5){ 
			update5(db);
		}
		if(oldVersion<6){ 
			update6(db);
		}
		if(oldVersion<7){ 
			update7(db);			 
		}
	}
	
	
	 

	void update7(SQLiteDatabase db){
		db.execSQL("Alter TABLE "+table4+" add nfriend integer NOT NULL default(0)");
	}
	
	void update6(SQLiteDatabase db){
		db.execSQL("Alter TABLE "+table2+" add ccode integer NOT NULL default(0)");
	}
	
	void update5(SQLiteDatabase db){
		db.execSQL("Create table "+table5+"("+      		
		    	FIELD_ID+" integer primary key autoincrement,"+ 
				"uid bigint NOT NULL,"+
				"last bigint NOT NULL,"+				
				"type int NOT NULL"+
		        ");"
		        );
	}
	
	void update4(SQLiteDatabase db){
		db.execSQL("Create table "+table4+"("+      		
		    	FIELD_ID+" integer primary key autoincrement,"+ 
				"uid bigint NOT NULL,"+
				"c1 int NOT NULL,"+
				"c2 int NOT NULL,"+
				"c3 int NOT NULL,"+				
				"fowllin int NOT NULL,"+
				"fowllme int NOT NULL"+
		        ");"
		        );
	}
	
	void update3(SQLiteDatabase db){
		db.execSQL("Create table "+
		        table3+"("+      		
		    	FIELD_ID+" integer primary key autoincrement,"+ 
				"iconID nvarchar NOT NULL,"+
				"time long NOT NULL"+
		        ");"
		        );
	}
	
	void update2(SQLiteDatabase db){
		db.execSQL("Create table "+
				table2+"("+      		
		    	FIELD_ID+" integer primary key autoincrement,"+ 
				"IDUser bigint NOT NULL,"+
				"country nvarchar NOT NULL"+
		        ");"
		        );
	}
	
 
	 
	void less1(SQLiteDatabase db){
		db.execSQL(" DROP TABLE IF EXISTS TChats");
		onCreate(db);
	}
	
	
	 
	/**
	 * Passing null for the columns selects every column of the user table. selection and orderBy
	 * go to SQLiteDatabase.query as given.
	 */
	public Cursor select(String selection, String[] params, String orderBy){
	    Cursor c=null;
		try{
			
			final SQLiteDatabase db=getReadableDatabase(); 
			c= db.query(table,
				    null,
					selection,
					params, null, null, orderBy);			
		}catch (Exception e) {
			Log.e("wadb", e.toString(),e);
		}
	     
		return c;
	}
	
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
 * A null userid throws inside the try, so the method returns null rather than raising.
 */
public Cursor get(Long userid){
	Cursor c=null;
	try{
		final SQLiteDatabase db=this.getReadableDatabase();
		String[] params=new String[]{userid.toString()};
	    c=db.rawQuery("select * from "+DBUser.table+" where IDUser=?", params);
	}catch (Exception e) {
		Log.e("wadb", e.toString(),e);
	}
	
    return c;
}
   
  /**
   * Returns -1 when the query throws, so callers can tell a failure from zero matches.
   */
  public int count(Long userid){
	  int iret=-1;
	  try{
		  final SQLiteDatabase db=this.getReadableDatabase();
	      String[] params=new String[]{userid.toString()};
		   Cursor c=db.rawQuery("select count(*) from "+DBUser.table+" where IDUser=?", params);
		   c.moveToFirst();
		   iret=c.getInt(0);
		   if(c!=null)c.close();
	  }catch (Exception e) {
		  Log.e("wadb", e.toString(),e);
		}
	 
      return iret;
  }
  
  /**
   * Null strings become "" to satisfy the NOT NULL columns, and lastMod is stamped with the
   * current time. Returns the row id, or -1 on failure.
   */
  public long insert(TUser o){
	  try{			
		  final SQLiteDatabase db=this.getWritableDatabase(); 
		  ContentValues initf = new ContentValues(); 
		  initf.put("IDUser", o.IDUser);
		  initf.put("idop", o.idop); 
		  initf.put("Login", o.Login==null?"":o.Login); 
		  initf.put("Name", o.Name==null?"":o.Name);
		  initf.put("Email", o.Email==null?"":o.Email);
		  initf.put("Type", o.Type);
		  initf.put("Type2", o.Type2);
		  initf.put("lastMod", System.currentTimeMillis());	  
		  return  db.insert(DBUser.table, null, initf);
	  }catch (Exception e) {
		  Log.e("wadb", e.toString(),e);
	  }
	  return -1;
      
  }
  
  /**
   * Matches rows by IDUser and leaves that column unchanged. Returns the number of rows updated,
   * or -1 on failure.
   */
  public long update(TUser o){
	  
	  try{
		  final SQLiteDatabase db=this.getWritableDatabase(); 
		  ContentValues initf = new ContentValues();  
		  initf.put("idop", o.idop); 
		  initf.put("Login", o.Login==null?"":o.Login); 
		  initf.put("Name", o.Name==null?"":o.Name);
		  initf.put("Email", o.Email==null?"":o.Email);
		  initf.put("Type", o.Type);
		  initf.put("Type2", o.Type2); 
		  initf.put("lastMod", System.currentTimeMillis());
		  return db.update(DBUser.table, initf,"IDUser=?", new String[]{String.valueOf(o.IDUser)});
	  }catch (Exception e) {
		  Log.e("wadb", e.toString(),e);
	  }
	  return -1; 
  }
  
  /**
   * Each entry of vals holds a column name at index 0 and its value at index 1, all stored as
   * strings. A later entry for the same column replaces an earlier one. lastMod is put after the
   * loop, so it always ends as the current time even if vals names it. Returns the number of rows
   * changed, and 0 both when none match and on failure.
   */
  public long update(long uid, List<String[]> vals){
	  long ret = 0;
	  try{
		  final SQLiteDatabase db=this.getWritableDatabase(); 
		  ContentValues initf = new ContentValues(); 
		  for(String[] val : vals){
			  initf.put(val[0], val[1]);
		  }
		  initf.put("lastMod", System.currentTimeMillis());
		  ret=db.update(DBUser.table, initf,"IDUser=?", new String[]{String.valueOf(uid)});
		  
	  }catch (Exception e) {
		  Log.e("wadb", e.toString(),e);
	  }
	  return ret; 
  }
  
  /**
   * Returns -1 when no row matches, and also on any other failure.
   */
  public long lastMod(long userid){
	  long iret=-1;
	  try{
		  final SQLiteDatabase db=this.getReadableDatabase();
	      String[] params=new String[]{String.valueOf(userid)};
		   Cursor c=db.rawQuery("select lastMod from "+DBUser.table+" where IDUser=?", params);
		   if(c.moveToFirst())
			   iret=c.getLong(0);
		   if(c!=null)c.close();
	  }catch (Exception e) {
		  Log.e("wadb", e.toString(),e);
		}
	 
      return iret;
  }
  
  /**
   * Returns the country of the first matching UserCountry row, or null when none exists or the
   * query throws.
   */
  public String countrybyUser(long userid){ 
	  String country=null;
	  Cursor c=null;
	  try{
		  final SQLiteDatabase db=this.getReadableDatabase();
	      String[] params=new String[]{String.valueOf(userid)};
		  c=db.rawQuery("select country from "+DBUser.table2+" where IDUser=?", params);
		   if (c.moveToFirst()){
			   country=c.getString(0);
		   }
		   
	  }catch (Exception e) {
		  Log.e("wadb", e.toString(),e);
		} finally{
			if(c!=null)c.close();
		}
	 
      return country;
  }
  
  public long insert(long userId, String country, int code){
	  long ret = -1;
	  try{
		  final SQLiteDatabase db=getWritableDatabase(); 
		  ContentValues initf = new ContentValues(); 
		  initf.put("IDUser", userId); 
		  initf.put("country", country);
		  initf.put("cCode", code);
		  ret=db.insert(DBUser.table2, null, initf);			
		  
	  }catch (Exception e) {
		  Log.e("wadb", e.toString(),e);
	  }
	  return ret;
       
  }
  
  
  public long update(long userId, String country, int code){
	  long ret = -1;
	  try{
		  final SQLiteDatabase db=this.getWritableDatabase(); 
		  ContentValues initf = new ContentValues();   
		  initf.put("country", country);
		  initf.put("cCode", code);
		  ret=db.update(DBUser.table2, initf,"IDUser=?", new String[]{String.valueOf(userId)});			
		  
	  }catch (Exception e) {
		  Log.e("wadb", e.toString(),e);
	  }
	  return ret;
  }
  
  /**
   * Chooses update or insert by whether a country row already exists, which keeps one row per user
   * in the normal case. A failed lookup also yields null and so leads to an insert.
   */
  public static void setUserCountry(long userID, DBUser dU, int code, String ccName){ 
	  String ctry=dU.countrybyUser(userID);
		if(ctry!=null){
				dU.update(userID, ccName, code);		
		}else{
				dU.insert(userID, ccName, code);		 
		}
  } 
  
  public long insertIcon(String iconId, long lastTime){
	  long ret=-1;
	  try{ 
		  final SQLiteDatabase db=getWritableDatabase(); 
		  ContentValues initf = new ContentValues(); 
		  initf.put("time", lastTime);
		  initf.put("iconID", iconId);		
		  return db.insert(DBUser.table3, null, initf);
	  }catch (Exception e) {
		  Log.e("wadb", e.toString(),e);
	  }
	  return ret;
	}
  
  public long updateIcon(String iconId, long lastTime){
	  long ret=-1;
	  try{ 
		  final SQLiteDatabase db=this.getWritableDatabase(); 
		  ContentValues initf = new ContentValues();    
		  initf.put("time", lastTime);				
		  return db.update(DBUser.table3, initf,"iconID=?", new String[]{iconId});
	  }catch (Exception e) {
		  Log.e("wadb", e.toString(),e);
	  }
	  return ret;
  }
  
  /**
   * 1000 * 60 * 60 * 3 is 10,800,000 milliseconds, which is three hours.
   */
  static final long b12h = 1000 * 60 * 60 * 3;
	
  /**
   * Returns true only when the icon's stored time is less than b12h old, and in that case leaves
   * the time alone. Otherwise it stamps the current time, inserting a row for an unseen icon, and
   * returns false. For example, with a stored time one hour ago the difference 3,600,000 is below
   * 10,800,000 and the result is true. At four hours the result is false and the window restarts
   * from now.
   */
  public boolean within12h(String iconId){
	  boolean ret=false;  
	  Cursor c=null;
	  try{
		  final SQLiteDatabase db=this.getReadableDatabase();
		  String[] params=new String[]{String.valueOf(iconId)};
		   c=db.rawQuery("select time from "+DBUser.table3+" where iconID=?", params); 
		   if (c.moveToFirst()){
			   long time=c.getLong(0);
			   long diff = System.currentTimeMillis() - time;
			   if(diff<b12h)ret=true; 
			   if(!ret){
				   updateIcon(iconId, System.currentTimeMillis()); 
			   }			   
		   }else{
			   insertIcon(iconId, System.currentTimeMillis());
		   }
	  }catch (Exception e) {
		  Log.e("wadb", e.toString(),e);
		}finally{
			if(c!=null)c.close();
		}
      return ret;
  }
  
    /**
     * The caller must close the returned cursor, which is null if the query throws.
     */
    public Cursor getCounts(long uid){
	  Cursor c=null;
	  try{
		  final SQLiteDatabase db=this.getReadableDatabase();
		  String[] params=new String[]{String.valueOf(uid)};
			    c=db.rawQuery("select * from "+DBUser.table4+" where uid=?", params); 
	         		   		   
	  }catch (Exception e) {
		  Log.e("wadb", e.toString(),e);
		} 
      return c;
  }
    
    /**
     * Counter values of zero or less are stored as 0, so c1 = -5 stores 0. The update runs first.
     * When it changes no row, uid is added and a new row is inserted; uid is put only on that path
     * because the update already matches on it. ret starts at 0 and keeps its last value if an
     * exception is caught.
     */
    public long updateCounts(long c1,long c2, long c3, int in, int mein, long uid, int nfriend){
    	long ret=0;
    	try{
  		  final SQLiteDatabase db=this.getWritableDatabase();
  		  ContentValues initf = new ContentValues();   
  		  initf.put("c1", c1>0?c1:0L);
  		  initf.put("c2", c2>0?c2:0L);
  		  initf.put("c3", c3>0?c3:0L);
  		  initf.put("fowllin", in);
  		  initf.put("fowllme", mein);
  		  initf.put("nfriend", nfriend);
  		  ret=db.updateWithOnConflict(DBUser.table4, initf,"uid=?", new String[]{""+uid}, SQLiteDatabase.CONFLICT_IGNORE );
  		  if(ret<=0){
  			  initf.put("uid", uid);
  			  ret=db.insert(table4, null, initf);
  		  }
    	}catch(Exception e){
  		  Log.e("wadb", e.toString(),e);
  		}
    	return ret;
    }
    
    /**
     * Changes only c3 and fowllin of an existing counts row. Unlike updateCounts it inserts
     * nothing, so it returns 0 when the user has no row yet.
     */
    public long updateFollow(long c3, int in, long uid){
    	long ret=0;
    	try{
  		  final SQLiteDatabase db=this.getWritableDatabase();
  		  ContentValues initf = new ContentValues();
  		  initf.put("c3", c3>0?c3:0L);
  		  initf.put("fowllin", in);
  		  ret=db.updateWithOnConflict(DBUser.table4, initf,"uid=?", new String[]{""+uid}, SQLiteDatabase.CONFLICT_IGNORE );
    	}catch(Exception e){
  		  Log.e("wadb", e.toString(),e);
  		}
    	return ret;
    }
    
    
    
    /**
     * Deletes every icon timestamp, so the next within12h call for any icon inserts a fresh row
     * and returns false. Returns the number of rows deleted, or 0 on failure.
     */
    public int removeLastIcon(){
    	try{
    		final SQLiteDatabase db=this.getWritableDatabase();
    		return db.delete(table3, null, null);
    	}catch(Exception e){
    		Log.e("wadb", e.toString(),e);
    	}
    	return 0;
    }
    
    /**
     * Upserts the last-activity row for uid the same way updateCounts does. The result is
     * discarded and failures are only logged.
     */
    public void updateLast(long uid, long last, int type){ 
    	try{
  		  final SQLiteDatabase db=this.getWritableDatabase();
  		  ContentValues initf = new ContentValues(); 
  		  initf.put("last", last);
  		  	  		  
  		  initf.put("type", type); 
  		  
  		  long ret=db.updateWithOnConflict(DBUser.table5, initf,"uid=?", new String[]{""+uid}, SQLiteDatabase.CONFLICT_IGNORE );
  	 
  		  if(ret<=0){
  			  initf.put("uid", uid);
  			  ret=db.insert(table5, null, initf);
  		  }
    	}catch(Exception e){
  		  Log.e("wadb", e.toString(),e);
  		} 
    	
    } 
    
    /**
     * Returns every last-activity row for uid, or null on failure. The caller closes the cursor.
     */
    public Cursor getLast(long uid){
    	Cursor c=null;
		try{
			final SQLiteDatabase db=this.getReadableDatabase();
			 String[] params=new String[]{String.valueOf(uid)};
			    c=db.rawQuery("select * from "+DBUser.table5+" where uid=?", params); 			
  		}catch(Exception e){
  		  Log.e("wadb", e.toString(),e);
  		}	
		return c;
    }
    
    public String updateUnknownCountry(){
    	String ret=null;
    	try{
    		String[] params=new String[]{"0"};
    		final SQLiteDatabase db=this.getReadableDatabase();
  		}catch(Exception e){
	  		  Log.e("wadb", e.toString(),e);
	  	} 
    	return ret;
    }
}
