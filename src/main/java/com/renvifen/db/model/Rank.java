package com.renvifen.db.model;

import android.database.Cursor;

public class Rank {

	public long iid;
	public int cat;
	public long wins;
	public long uid;
	public long time;
	public String name;
	public int rnk; //rank

	public Rank() {
	}
	public Rank(int rnk, int cat, long iid, long uid, long time, long wins, String name) {
		this.rnk = rnk;
		this.cat = cat;
		this.iid = iid;
		this.uid = uid;
		this.time = time;
		this.wins = wins;
		this.name = name;
	}
	public Rank( Cursor cursor){
		cat = cursor.getInt(cursor.getColumnIndex("cat"));
		iid = cursor.getLong(cursor.getColumnIndex("iid"));
		uid = cursor.getLong(cursor.getColumnIndex("uid"));
		time = cursor.getLong(cursor.getColumnIndex("time"));
		wins = cursor.getLong(cursor.getColumnIndex("wins"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		// getColumnIndex returns -1 for an absent column, so rnk is read only when the column is
		// present. Otherwise it stays 0.
		if (cursor.getColumnIndex("rnk") >= 0)
			rnk = cursor.getInt(cursor.getColumnIndex("rnk"));
	}

}
