/*
 * Parses a "prefix:[ids]" string and sets the work column of matching TDrive rows to "1" or "0".
 */
package com.renvifen.helpers;

import android.content.Context;

import com.google.gson.Gson;
import com.renvifen.db.DBMinibus;

public class HelperDB {
	public static void locUpdate(Context ctx,String substr,boolean update){
		Gson gson=new Gson();
		int index=substr.indexOf(":");
		// index>0 requires at least one character before the colon; otherwise nothing is read or
		// written. For example, "x:[4,7]" with update true sets work to "1" for IDUser 4 and 7.
		if (index>0){
		Long[] array= gson.fromJson (substr.substring(index+1), Long[].class);
		
		DBMinibus db = new DBMinibus(ctx);
		String work=update?"1":"0";
		for(long id:array){
			db.update("TDrive",work , "work", id+"", "IDUser");
		}
		db.close();
		}
	}
}
