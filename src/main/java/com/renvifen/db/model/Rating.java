/*
 * Holds one rating row, either filled column by column from a Cursor or left with placeholder
 * values, and prints as the Gson JSON of its public fields.
 */
package com.renvifen.db.model;

import android.database.Cursor;

import com.google.gson.Gson;

public class Rating {
    public long puid, ptid, uid, lastRead, time;
    public String user, name;
    public int Rates;

    /**
     * Rates and lastRead start at -1 and the strings start empty, so an unfilled Rating holds no
     * nulls in user or name.
     */
    public Rating(){
        lastRead = -1;
        user = "";
        name = "";
        Rates = -1;
    }
    public Rating(Cursor cursor){
        puid = cursor.getLong(cursor.getColumnIndex("puid"));
        ptid = cursor.getLong(cursor.getColumnIndex("ptid"));
        uid = cursor.getLong(cursor.getColumnIndex("uid"));
        time = cursor.getLong(cursor.getColumnIndex("time"));
        user = cursor.getString(cursor.getColumnIndex("user"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        Rates = cursor.getInt(cursor.getColumnIndex("Rates"));
        lastRead = cursor.getLong(cursor.getColumnIndex("lastRead"));
    }
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
