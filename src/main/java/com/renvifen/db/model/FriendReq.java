/*
 * Holds one friend request row with IDF and IDT ids, date, message, name and status. The Cursor
 * constructor fills each field from the same-named column of the current row.
 */
package com.renvifen.db.model;

import android.database.Cursor;

public class FriendReq {
    public long IDF;
    public long IDT;
    public long date;
    public String Msg;
    public String Name;
    public int status;

    public FriendReq(){}

    public FriendReq(Cursor cursor){
        IDF = cursor.getLong(cursor.getColumnIndex("IDF"));
        IDT = cursor.getLong(cursor.getColumnIndex("IDT"));
        date = cursor.getLong(cursor.getColumnIndex("date"));
        Msg = cursor.getString(cursor.getColumnIndex("Msg"));
        status = cursor.getInt(cursor.getColumnIndex("status"));
        Name = cursor.getString(cursor.getColumnIndex("Name"));
    }
}
