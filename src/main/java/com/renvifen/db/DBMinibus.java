/*
 * Manages the "minibus.db" SQLite database at version 1, which holds one TDrive table. insert
 * copies a TDrive model's fields into a row, and the select, delete and update helpers take a
 * table name and column names from the caller. Each method opens the database through the helper's
 * readable or writable accessor, and callers own and close the cursors that select returns.
 */
package com.renvifen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renvifen.db.model.TDrive;

import java.text.SimpleDateFormat;
import java.util.List;

public class DBMinibus extends SQLiteOpenHelper {
	public static final String FIELD_ID = "_id";
	public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	/**
	 * In expression position this name means the string constant; as a parameter type it names the
	 * imported model class.
	 */
	public static final String TDrive = "TDrive";
	
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "minibus.db";
	
	public DBMinibus(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {{
		// Every column except _id is NOT NULL, so an insert with a null Name, Phone, RouteNo or
		// CarNo is refused by SQLite.
		String createTDrive = "Create table "+TDrive+"(" + FIELD_ID + " integer primary key autoincrement," +				
				"IDUser bigint NOT NULL," +
				"Phone nvarchar(50) NOT NULL," +
				"Name nvarchar(50) NOT NULL," +
				"RouteNo nvarchar(50) NOT NULL," +
				"CarNo nvarchar(50) NOT NULL," +
				"region int NOT NULL," +
				"type int NOT NULL," +
				"work int NOT NULL" 
				+ ");";
			db.execSQL(createTDrive);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long insert(TDrive user) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("IDUser", user.IDUser);
			cv.put("Name", user.Name);
			cv.put("Phone", user.Phone);
			cv.put("RouteNo", user.RouteNo);
			cv.put("CarNo", user.CarNo);
			cv.put("type", user.type);
			cv.put("region", user.region);
			cv.put("work", user.work);
			// Returns the new row id. If SQLite refuses the row, db.insert returns -1 itself, and
			// the catch returns -1 for any other exception, so callers check for -1 only.
			return db.insert(TDrive, null, cv);
		} catch (Exception ex) {
			Log.e("wadb", ex.toString(), ex);
			return -1;
		}
	}
	
	public Cursor select(String table) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Newest rows come first; _id values 3, 2 and 1 come back in that order.
		return db.query(table, null, null, null, null, null, " " + FIELD_ID + " desc"); 
	}

	public Cursor select(boolean distinct, String table, String[] columns, String orderby) {
		SQLiteDatabase db = this.getReadableDatabase();
		// With distinct true, duplicate rows among the chosen columns are merged; null columns
		// returns every column.
		return db.query(distinct, table, columns, null, null, null, null, orderby, null);
	}
	
	public Cursor select(String table, String where, String[] whereValue,
			String Orderby) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Each ? in where is bound from whereValue in order, so values are never spliced into the
		// SQL.
		return db.query(table, null, where, whereValue, null, null, Orderby); 
	}

	public Cursor select(String table, String[] columns, String where, String[] whereValue,
			String Orderby) {
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(table, columns, where, whereValue, null, null, Orderby); 
	}

	public void delete(String table, int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = DBMinibus.FIELD_ID + "=?";
		String[] whereValue = { Integer.toString(id) };
		// Matches only on _id; an id with no row deletes nothing and raises no error.
		db.delete(table, where, whereValue);
	}

	public void update(String table, int id, String value, String field) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = DBMinibus.FIELD_ID + "=?";
		String[] whereValue = { Integer.toString(id) };
		ContentValues cv = new ContentValues();
		cv.put(field, value);
		db.update(table, cv, where, whereValue);
	}

	public void update(String table, String value, String field, String id, String whereID) {
		SQLiteDatabase db = this.getWritableDatabase();
		// whereID is a column name joined into the SQL, while id is bound. For example, ("TDrive",
		// "1", "work", "42", "IDUser") sets work to 1 on rows whose IDUser is 42, and the integer
		// column affinity turns the text "1" into a number.
		String where = whereID + "=?";
		String[] whereValue = { id };
		ContentValues cv = new ContentValues();
		cv.put(field, value);
		db.update(table, cv, where, whereValue);
	}

	
	public void update(String table, List<String[]> updates, String id, String whereID)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String where = whereID + "=?";
		String[] whereValue = { id };
		ContentValues cv = new ContentValues();
		
		// Each entry is {column, value}. A repeated column keeps its last value, and an empty list
		// leaves cv empty, which SQLiteDatabase.update rejects with IllegalArgumentException.
		for(final String[] sa : updates)
		    cv.put(sa[0], sa[1]);

		db.update(table, cv, where, whereValue);
	}
}
