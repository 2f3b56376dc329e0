/*
 * Carries a record of two iids, two names n1 and n2, win, time, curr, cat and two fids. It can be
 * built from a map of strings, from plain values, or from a database Cursor, and every path fills
 * the same fields. toHashMap and hashString turn it back into a string map or its JSON form.
 */
package com.renvifen.db.model;

import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

public class Ideal {

    public String iid1, iid2, n1, n2;
    public long win;
    public long time;
    public int curr, cat;
    public long fid1, fid2;

    /**
     * Every number is parsed before set runs. One missing or non-numeric entry, such as
     * Integer.parseInt of null for an absent "cat", throws and is logged, and all fields stay at
     * their defaults: null strings and zero numbers.
     */
    public Ideal (HashMap<String, String> data) {
        try{
            String _time  = data.get("time");
            String _iid1= data.get("iid1");
            String _iid2 = data.get("iid2");
            String _win = data.get("win");
            String _curr = data.get("curr");
            String _fid1= data.get("fid1");
            String _fid2 = data.get("fid2");
            String _cat = data.get("cat");
            String _n1 = data.get("n1");
            String _n2 = data.get("n2");

            int cat = Integer.parseInt(_cat);
            int _cu = Integer.parseInt(_curr);
            long _f1 = Long.parseLong(_fid1);
            long _f2 = Long.parseLong(_fid2);
            long _t = Long.parseLong(_time);
            set(_iid1, _iid2, Long.parseLong(_win), _t, _cu, cat, _f1, _f2, _n1, _n2);
        }catch (Exception e){
            log(e);
        }
    }
    public Ideal (String iid1, String iid2, long win, long time, int curr, int cat, long fid1, long fid2, String n1, String n2) {
        set(iid1, iid2, win, time, curr, cat, fid1, fid2, n1, n2);
    }

    void set(String iid1, String iid2, long win, long time, int curr, int cat, long fid1, long fid2, String n1, String n2){
        this.iid1 = iid1;
        this.iid2 = iid2;
        this.win = win;
        this.time = time;
        this.curr = curr;
        this.cat = cat;
        this.fid1 = fid1;
        this.fid2 = fid2;
        this.n1 = n1;
        this.n2 = n2;
    }

    /**
     * Fields are filled one at a time, so a failure partway keeps the columns already read and
     * leaves the rest at their defaults.
     */
    public Ideal( Cursor cursor){
        try{
            iid1 = cursor.getString(cursor.getColumnIndex("iid1"));
            iid2 = cursor.getString(cursor.getColumnIndex("iid2"));
            win = cursor.getLong(cursor.getColumnIndex("win"));
            time = cursor.getLong(cursor.getColumnIndex("time"));
            curr = cursor.getInt(cursor.getColumnIndex("curr"));
            cat = cursor.getInt(cursor.getColumnIndex("cat"));
            fid1 = cursor.getLong(cursor.getColumnIndex("fid1"));
            fid2 = cursor.getLong(cursor.getColumnIndex("fid2"));
            n1 = cursor.getString(cursor.getColumnIndex("n1"));
            n2 = cursor.getString(cursor.getColumnIndex("n2"));

        }catch (Exception e){
            log(e);
        }
    }
    /**
     * Any exception thrown by the logging call itself is swallowed, so the constructors never
     * throw from here.
     */
    void log(Exception e){
        try{
            Log.e("Ideal", e.toString(), e);
        }catch (Exception ee){}
    }

    public String hashString(long owner) {
        Gson gson = new Gson();
        return gson.toJson(toHashMap(owner));
    }

    public HashMap<String, String> toHashMap(long owner){
        HashMap<String, String> hm = new HashMap<String, String>();
        // The map stamps the owner and the current clock rather than the stored time, and curr is
        // always "1". Passing it back to the map constructor therefore yields a time equal to the
        // export moment and a curr of 1, and the uid key is ignored.
        hm.put("uid", ""+owner);
        hm.put("time", ""+System.currentTimeMillis());
        hm.put("iid1", iid1);
        hm.put("iid2", iid2);
        hm.put("win", ""+win);
        hm.put("curr", "1");
        hm.put("fid1", ""+fid1);
        hm.put("fid2", ""+fid2);
        hm.put("cat", ""+cat);
        hm.put("n1", n1);
        hm.put("n2", n2);
        return hm;
    }
}
