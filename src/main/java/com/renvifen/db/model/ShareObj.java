/*
 * Models a shared post that is loaded from a Cursor row, built from a few values, or copied field
 * by field from another instance. Static tables map category numbers to localized labels, read
 * lazily from a Context and cached until clearList. Ordering and identity use time and uid, each
 * replaced by time2 or uid2 when set. setPicIDS builds picture id strings from those ids, from the
 * ouid and otid pair, or from a ShareImg row fetched through DBShare.
 */
package com.renvifen.db.model;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.renvifen.activities.PassengerMap;
import com.renvifen.db.DBShare;
import com.renvifen.mapchat.R;
import com.renvifen.shareImg.ShareImg;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ShareObj implements Comparable<ShareObj> {
	public  long uid, time, picsize;
    public double lat, lng;
    public long grpupdt, grouped;
    public int  entryid;
    public String data, data2, pricetx, user, pname, currCode;
    public long lastRead;
    public long cc, lc, vc, otid, pic, ouid;
    public int type2;
    public boolean published;
    public int media;
    public int cat;
    public int tempType;
    public int indcat;
    public String picids;// slash separated
    public String picids2;// underscore separated
    /**
     * Boxed so that null can mean absent. When set, they stand in for time and uid in compareTo,
     * and when above 0 they also do so in equals and hashCode.
     */
    public Long time2;
    public Long uid2;
    public int idpriv;
    public String shareTo;

    public List<HashMap<String, String>> ulist;

    /**
     * Highest number in the second category range; getCatText maps any larger cat to this entry.
     */
    public static final int maxCatB = 124;
    /**
     * Filled on first use by getCatB and getCatBAll and reset by clearList.
     */
    static LinkedHashMap<Integer, String> catText,  catBText;
    public static List<Integer> catIndex;
    public static List<Integer> catIndexN0;
    public static List<Integer> catBIndex;
    public static List<Integer> catBIndexAll;
    static {
        // catIndex has 11 entries, starting and ending with 0 and placing 9 between 3 and 4;
        // catIndexN0 is the same order without the leading 0.
        Integer[] c = {0, 1, 2, 3, 9, 4, 5, 6, 7, 8, 0};
        catIndex = Arrays.asList( c );
        Integer[] c2 = {1, 2, 3, 9, 4, 5, 6, 7, 8, 0};
        catIndexN0 = Arrays.asList( c2 );

        // Both lists hold 26 entries: 100 to 124 after a leading 0 here, or after a leading -1 in
        // catBIndexAll, the same -1 key the label maps use.
        Integer[] cb = {0, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112,
                113,114,115,116,117,118,119,120,121,122,123,124};
        catBIndex = Arrays.asList( cb );

        Integer[] cba = {-1,100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112,
                113,114,115,116,117,118,119,120,121,122,123,124};
        catBIndexAll = Arrays.asList( cba );
    }

    public static String[] cats;
    /**
     * Built once from the first Context passed in; later calls return the cached array, even with
     * another Context, until clearList. Its 10 labels are indexed directly by a cat value from 0
     * to 9.
     */
    public static String[] getCats(Context context) {
        if (cats == null) {
            cats = new String[]{
                    context.getResources().getString(R.string.Others),
                    context.getResources().getString(R.string.Beauty),
                    context.getResources().getString(R.string.Handsomes),
                    context.getResources().getString(R.string.Fun),
                    context.getResources().getString(R.string.Child),
                    context.getResources().getString(R.string.Pet),
                    context.getResources().getString(R.string.Place),
                    context.getResources().getString(R.string.Food),
                    context.getResources().getString(R.string.Life),
                    context.getResources().getString(R.string.Buddy)};
        }
        return cats;
    }

    /**
     * LinkedHashMap keeps insertion order, so the -1 select prompt comes first, then 100 to 124;
     * getCatBArray relies on this order.
     */
    public static LinkedHashMap<Integer, String> getCatB(Context context){
        if (ShareObj.catText != null)
            return ShareObj.catText;
        ShareObj.catText = new LinkedHashMap<Integer, String>();
        ShareObj.catText.put(-1, context.getResources().getString(R.string.PleaseSelect));
        setCatBText(context, ShareObj.catText);
        return ShareObj.catText;
    }
    /**
     * Same as getCatB but with an All label under -1, kept in its own cache so both maps can exist
     * together.
     */
    public static LinkedHashMap<Integer, String> getCatBAll(Context context){
        if (ShareObj.catBText != null)
            return ShareObj.catBText;
        ShareObj.catBText = new LinkedHashMap<Integer, String>();
        ShareObj.catBText.put(-1,  context.getResources().getString(R.string.All));
        setCatBText(context, ShareObj.catBText);
        return ShareObj.catBText;
    }

    /**
     * Keys 100 to 123 take the cat_ strings in order and 124 reuses the Others label, so this adds
     * 25 entries after whatever the caller put first.
     */
    public static void  setCatBText(Context context, HashMap<Integer, String> map){
        map.put(100, context.getResources().getString(R.string.cat_101));
        map.put(101, context.getResources().getString(R.string.cat_102));
        map.put(102, context.getResources().getString(R.string.cat_103));
        map.put(103, context.getResources().getString(R.string.cat_104));
        map.put(104, context.getResources().getString(R.string.cat_105));
        map.put(105, context.getResources().getString(R.string.cat_106));
        map.put(106, context.getResources().getString(R.string.cat_107));
        map.put(107,context.getResources().getString(R.string.cat_108));
        map.put(108, context.getResources().getString(R.string.cat_109));
        map.put(109, context.getResources().getString(R.string.cat_110));
        map.put(110, context.getResources().getString(R.string.cat_111));
        map.put(111, context.getResources().getString(R.string.cat_112));
        map.put(112,context.getResources().getString(R.string.cat_113));
        map.put(113, context.getResources().getString(R.string.cat_114));
        map.put(114, context.getResources().getString(R.string.cat_115));
        map.put(115, context.getResources().getString(R.string.cat_116));
        map.put(116, context.getResources().getString(R.string.cat_117));
        map.put(117,context.getResources().getString(R.string.cat_118));
        map.put(118, context.getResources().getString(R.string.cat_119));
        map.put(119, context.getResources().getString(R.string.cat_120));
        map.put(120, context.getResources().getString(R.string.cat_121));
        map.put(121, context.getResources().getString(R.string.cat_122));
        map.put(122,context.getResources().getString(R.string.cat_123));
        map.put(123, context.getResources().getString(R.string.cat_124));
        map.put(124, context.getResources().getString(R.string.Others));
    }

    /**
     * Dropping the caches makes the next getter reread labels from the Context it is then given.
     */
    public static void clearList(){
        catBText = null;
        catText = null;
        cats = null;
    }

    /**
     * time2 and uid2 are set to null, so identity and ordering fall back to time and uid.
     */
    public ShareObj(){
        data = "";
        user = "";
        lastRead = -1;
        published = false;
        media = 0;
        cat = 0;
        idpriv = 0;
        shareTo = "";
        tempType = 0;
        indcat = 0;
        time2 = null;
        uid2 = null;
    }

    /**
     * Fields not set here keep Java defaults, so cat and media are 0 and time2 and uid2 are null.
     */
    public ShareObj(long uid, String data, long tim){
        user = "";
        shareTo = "";
        this.uid = uid;
        this.data = data;
        this.time = tim;
        published = false;
        lastRead = -1;
    }
	/**
	 * Defaults are set before any read, so an early failure still leaves empty text, lastRead at
	 * -1 and zero codes.
	 */
	public ShareObj(Cursor cursor){
        data = "";
        user = "";
        lastRead = -1;
        published = false;
        media = 0;
        cat = 0;
        idpriv = 0;
        shareTo = "";
        tempType = 0;
        indcat = 0;
        time2 = null;
        uid2 = null;
		// If any of these required columns fails to read, the stack trace is printed and the
		// constructor returns, keeping the values read so far and skipping pic.
		try{
		uid = cursor.getLong(cursor.getColumnIndex("uid"));
		time = cursor.getLong(cursor.getColumnIndex("time"));
        picsize = cursor.getLong(cursor.getColumnIndex("picsize"));
		data = cursor.getString(cursor.getColumnIndex("data"));
		user = cursor.getString(cursor.getColumnIndex("user"));
		lat = cursor.getDouble(cursor.getColumnIndex("lat"));
		lng = cursor.getDouble(cursor.getColumnIndex("lng"));
		// Only the stored value 1 counts as published; 0 or any other number gives false.
		published = cursor.getInt(cursor.getColumnIndex("published"))==1?true:false;
		cc = cursor.getLong(cursor.getColumnIndex("cc"));
		lc = cursor.getLong(cursor.getColumnIndex("lc"));
		vc = cursor.getLong(cursor.getColumnIndex("vc"));
		lastRead = cursor.getLong(cursor.getColumnIndex("lastRead"));
		media = cursor.getInt(cursor.getColumnIndex("media"));
		cat = cursor.getInt(cursor.getColumnIndex("cat"));
        grouped = cursor.getLong(cursor.getColumnIndex("grouped"));
        entryid = cursor.getInt(cursor.getColumnIndex("entryid"));
        pricetx = cursor.getString(cursor.getColumnIndex("pricetx"));
        grpupdt = cursor.getLong(cursor.getColumnIndex("grpupdt"));
        pname = cursor.getString(cursor.getColumnIndex("pname"));
            currCode = cursor.getString(cursor.getColumnIndex("currCode"));
            // Each optional column has its own try, so one that fails to read leaves that field at
            // its default of 0 without stopping the rest.
            try{
                idpriv = cursor.getInt(cursor.getColumnIndex("idpriv"));
            }catch (Exception e){
            }
            try{
                ouid = cursor.getLong(cursor.getColumnIndex("ouid"));
            }catch (Exception e){
            }
            try{
                otid = cursor.getLong(cursor.getColumnIndex("otid"));
            }catch (Exception e){
            }
            try{
                type2 = cursor.getInt(cursor.getColumnIndex("type2"));
            }catch (Exception e){
            }

            // Must follow the reads of type2 and cat, since both feed
            // PassengerMap.getPositionByCat.
            indcat = PassengerMap.getPositionByCat(type2, cat);
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        // Read apart from the main block, so a pic column that fails to read leaves pic at 0
        // without undoing anything.
        try{
            pic = cursor.getLong(cursor.getColumnIndex("pic"));
        }catch (Exception e){

        }
    }

    /**
     * Returns null instead of throwing when Gson cannot serialize the object.
     */
    @Override
    public String toString() {
        String str = null;
        try {
            Gson gson = new Gson();
            str = gson.toJson(this);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return str;
    }

    /**
     * Copies the stored columns plus ouid, otid, type2 and pic; grpupdt, grouped and entryid come
     * over only when group is true. time2, uid2, tempType, indcat, shareTo, data2, ulist and the
     * picids strings stay as they were.
     */
    public  void copy(ShareObj shareObj, boolean group){
        uid = shareObj.uid;
        time = shareObj.time;
        picsize = shareObj.picsize;
        data = shareObj.data;
        user = shareObj.user;
        lat = shareObj.lat;
        lng = shareObj.lng;
        published = shareObj.published;
        cc = shareObj.cc;
        lc = shareObj.lc;
        vc = shareObj.vc;
        lastRead = shareObj.lastRead;
        media = shareObj.media;
        cat = shareObj.cat;
        pricetx = shareObj.pricetx;
        pname = shareObj.pname;
        idpriv = shareObj.idpriv;
        ouid = shareObj.ouid;
        otid = shareObj.otid;
        currCode = shareObj.currCode;
        type2 =  shareObj.type2;
        if (group) {
            grpupdt = shareObj.grpupdt;
            grouped = shareObj.grouped;
            entryid = shareObj.entryid;
        }
        pic = shareObj.pic;
    }

    /**
     * Orders by effective time, then by effective uid, and puts a null argument below this object.
     * Here time2 and uid2 win whenever they are non-null, even at 0. With a.time 5 and b.time 9
     * but b.time2 3, the comparison is 5 against 3 and gives a positive result, so a sorts after
     * b.
     */
    @Override
    public int compareTo(ShareObj another) {
        if (another == null)
            return 1;
        long t1 = this.time;
        long t2 = another.time;
        long u1 = this.uid;
        long u2 = another.uid;
        if (time2 != null)
            t1 = this.time2;
        if (another.time2 != null)
            t2 = another.time2;
        if (uid2 != null)
            u1 = this.uid2;
        if (another.uid2 != null)
            u2 = another.uid2;
        try{
            int comp = Long.valueOf(t1).compareTo(Long.valueOf(t2));
            if (comp == 0)
                return Long.valueOf(u1).compareTo(Long.valueOf(u2));
            else
                return comp;
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Hashes the string u_t of the effective ids, using the same above-0 rule as equals so that
     * equal objects share a hash; uid 7 and time 1000 hash as "7_1000".
     */
    @Override
    public int hashCode(){
        try{
            long t = time;
            long u = uid;
            if (time2 != null && time2 > 0)
                t = this.time2;
            if (uid2 != null && uid2 > 0)
                u = this.uid2;
            String str = "" + u+"_"+t;
            return str.hashCode();
        }catch (Exception e){
            e.printStackTrace();
        }
        return new Object().hashCode();
    }

    /**
     * Only exact ShareObj instances match, not subclasses. As in hashCode, time2 and uid2 replace
     * time and uid only when they are non-null and above 0.
     */
    @Override
    public  boolean equals(Object obj){
        if (obj == null)
            return false;
        try{
            if (obj.getClass() != ShareObj.class)
                return false;
        }catch (Exception e){
            e.printStackTrace();
        }
        ShareObj trd = null;
        try{
            trd = (ShareObj)obj;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        // Two posts match when their effective times and uids both agree; with time 10 and time2 0
        // on one side, the 0 is ignored and 10 is compared.
        long t1 = this.time;
        long t2 = trd.time;
        long u1 = this.uid;
        long u2 = trd.uid;
        if (time2 != null && time2 > 0)
            t1 = this.time2;
        if (trd.time2 != null && trd.time2 > 0)
            t2 = trd.time2;
        if (uid2 != null && uid2 > 0)
            u1 = this.uid2;
        if (trd.uid2 != null && trd.uid2 > 0)
            u2 = trd.uid2;
        return t1 == t2 && u1 == u2;
    }

    /**
     * tempType 4 builds the ids straight from uid2 and time2; every other type goes through
     * setImgIDS.
     */
    public void setPicIDS(DBShare dbShare) {
        if (tempType == 4) {
            picids = "" + uid2 + "/" + time2;
            picids2 = "" + uid2 + "_" + time2;
        } else {
            setImgIDS(dbShare);
        }
    }
    /**
     * Later steps override earlier ones: first the post's own uid and time, then ouid and otid
     * when both are above 0, then the ShareImg row for uid and time. With uid 3, time 50, ouid 8,
     * otid 60 and no image row, picids becomes 8/60 and picids2 becomes 8_60.
     */
    public void setImgIDS(DBShare dbShare) {
        picids = ""+uid+"/"+time;
        picids2 = ""+uid+"_"+time;

        if (ouid > 0 && otid > 0){
            picids = ""+ouid+"/"+otid;
            picids2 = ""+ouid+"_"+otid;
        }
        ShareImg simg = getShareImg(dbShare);
        if (simg != null) {
            picids = "" + simg.uid + "/" + simg.time;
            picids2 = "" + simg.uid + "_" + simg.time;
        }
    }
    /**
     * Looks up by uid and time, not by ouid or otid, and takes only the first row. Returns null
     * when there is no row or the lookup throws.
     */
    public ShareImg getShareImg(DBShare dbShare){
        ShareImg shareImg = null;
        try{
            Cursor cursor = ShareImg.get(dbShare, uid, time);
            if (cursor.moveToNext()){
                shareImg = new ShareImg(cursor);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return shareImg;
    }
    /**
     * Values above 99 use the second label map, clamped to maxCatB, so cat 130 reads the 124
     * entry, which is the Others label. Smaller values index the 10-entry array and so must lie
     * from 0 to 9.
     */
    public String getCatText(Context context){
        if (this.cat > 99){
            if (maxCatB >= this.cat ){
                return getCatB(context).get(this.cat);
            }else{
                return getCatB(context).get(maxCatB);
            }
        }else{
            return getCats(context)[this.cat];
        }
    }
    /**
     * Returns all 26 labels in map order, select prompt first, for keys -1 and 100 to 124.
     */
    public static String[] getCatBArray(Context context){
        Collection vlz = getCatB(context).values();
        return (String[])vlz.toArray(new String[vlz.size()]);
    }
}
