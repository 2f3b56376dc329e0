/*
 * Holds one translation pair: the original and translated text with their languages and lengths,
 * filled from a Cursor or built from two strings.
 */
package com.renvifen.db.model;

import android.database.Cursor;

public class Transl {
    public long leno, lent, time;
    public String lango, langt, orig, tran;
    public int _id;

    public Transl (){

    }
    /**
     * _id is not read here and stays 0.
     */
    public Transl(Cursor cursor){
        leno = cursor.getLong(cursor.getColumnIndex("leno"));
        lent = cursor.getLong(cursor.getColumnIndex("lent"));
        lango = cursor.getString(cursor.getColumnIndex("lango"));
        langt = cursor.getString(cursor.getColumnIndex("langt"));
        time = cursor.getLong(cursor.getColumnIndex("time"));
        orig = cursor.getString(cursor.getColumnIndex("orig"));
        tran = cursor.getString(cursor.getColumnIndex("tran"));
    }

    /**
     * Both texts are trimmed first and the lengths are taken after trimming, so "  hi " stores hi
     * with leno 2. time is the moment of construction.
     */
    public Transl(String orig, String tran, String lango, String langt){
        this.orig = orig.trim();
        this.tran = tran.trim();
        this.lango = lango;
        this.langt = langt;
        this.leno = orig.trim().length();
        this.lent = tran.trim().length();
        this.time = System.currentTimeMillis();
    }
}
