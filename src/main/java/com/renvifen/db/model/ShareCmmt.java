/*
 * Holds one comment row with its text in data, either filled column by column from a Cursor or
 * given placeholder values, and prints as Gson JSON.
 */
package com.renvifen.db.model;

import android.database.Cursor;

import com.google.gson.Gson;

public class ShareCmmt {
    public long puid, ptid, uid, lastRead, time;
    public String user, name, data;
    public int m;

    /**
     * lastRead starts at -1, m at 0 and all three strings empty, so an unfilled instance holds no
     * null text.
     */
    public ShareCmmt(){
        lastRead = -1;
        data = "";
        user = "";
        name = "";
        m = 0;
    }
    public ShareCmmt(Cursor cursor){
        puid = cursor.getLong(cursor.getColumnIndex("puid"));
        ptid = cursor.getLong(cursor.getColumnIndex("ptid"));
        uid = cursor.getLong(cursor.getColumnIndex("uid"));
        time = cursor.getLong(cursor.getColumnIndex("time"));
        data = cursor.getString(cursor.getColumnIndex("data"));
        user = cursor.getString(cursor.getColumnIndex("user"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        lastRead = cursor.getLong(cursor.getColumnIndex("lastRead"));
        m = cursor.getInt(cursor.getColumnIndex("m"));
    }
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
