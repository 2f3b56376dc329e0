/*
 * Shows the shared pictures of one ShareObj in a container and asks for missing ones through
 * chSend. start clears the screen and sends the time of the last update stored for the share.
 * soc2_img_last stores the reply and upserts every image. If the reply is for the current share,
 * it reloads the list from the database and posts setLastRead. Rows are then added one by one:
 * each new row posts updateLastView, which adds the next row once all visible rows have their
 * files. Up to INIT_MAX_Pic rows are added this way, and further rows only through btnMorePics.
 * All steps run as messages on mHandler.
 */
package com.renvifen.shareImg;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvifen.constants.Comparators;
import com.renvifen.db.DBShare;
import com.renvifen.db.model.ShareObj;
import com.renvifen.helpers.Debugger;
import com.renvifen.models.ImgUpdate;
import com.renvifen.models.Interface.IVoid_Str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareImgsMan {
	/**
	 * Number of rows added automatically before the more button is needed.
	 */
	private static final int INIT_MAX_Pic = 5;
	/**
	 * Private message code, posted only by start, that clears all state.
	 */
	private static final int init = -1;
	public static final int updateLastView = 0;
    public static final int addNext = 1;
    public static final int show = 2;
    public static final int setLastRead = 3;
    public static final int init_more = 4;
	/**
	 * Created without a looper, so it runs on the thread that built the manager; every list and
	 * view change here goes through it.
	 */
	public Handler mHandler;

    private Activity actitive;
	private Debugger debugger;
    private LinearLayout container;;
    private LayoutInflater inflater;
    private ViewPic viewPic;

	/**
	 * Must be set before start: it carries commands such as "soc2_img_last 7_1000_-1" and
	 * "soc2_get_img 7_1000".
	 */
	public IVoid_Str chSend;
	
	/**
	 * Index-aligned with list_views: addNext shows list_values.get(list_views.size()), so view i
	 * always shows value i.
	 */
	public List<ShareImg> list_values=new ArrayList<ShareImg>();
	public List<ShareImgViews> list_views=new ArrayList<ShareImgViews>();
	public HashMap<String, ShareImg> map_values=new HashMap<String, ShareImg>();
	public HashMap<String, ShareImgViews> map_views=new HashMap<String, ShareImgViews>();
	public List<String> requested=new ArrayList<String>();

	public ShareImgsMan(Activity actitive, LinearLayout container, LayoutInflater inflater, Debugger debugger, ViewPic viewPic){
		try{
			this.debugger=debugger;
			this.actitive=actitive;
			this.container=container;
			this.inflater=inflater;
			this.viewPic=viewPic;
			mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					try{
                        ShareImgsMan.this.handleMessage(msg);
					}catch(Exception e){
						ShareImgsMan.this.debugger.write(e);
					}
				}
			};


			viewPic.btnMorePics.setVisibility(View.GONE);
			viewPic.btnMorePics.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        viewPic.btnMorePics.setVisibility(View.GONE);
                        // Drops queued steps first, so a pending automatic addNext does not add a
                        // second row along with this click.
                        mHandler.removeCallbacksAndMessages(null);
                        addNext(false, true);
                    } catch (Exception e) {
						ShareImgsMan.this.debugger.write(e);
                    }
                }
            });
		}catch(Exception e){debugger.write(e);}
	}
	
	public ShareObj curr;
    /**
     * The modes of addNext differ: init_more hides the previous row, show hides it and forces an
     * add past the limit, addNext forces an add, and setLastRead adds only under the limit.
     */
    private void handleMessage(Message msg) {
        switch(msg.what){
            case init:
                clear();
                break;
            case updateLastView:
                updateLastView();
                break;
            case init_more:
                addNext(true, false);
                break;
            case addNext:
                addNext(false, true);
                break;
            case show:
                addNext(true, true);
                break;
            case setLastRead:
                addNext(false, false);
                break;
        }
    }
    /**
     * Stops at the first visible row whose file is missing, which shows its spinner and requests
     * it, so no further row is added until that file arrives. With 8 values and 5 rows the button
     * appears and addNext adds nothing.
     */
    private void updateLastView(){
        for(ShareImgViews sav : list_views){
            if(sav.root.getVisibility()==View.VISIBLE){
                if(!sav.setContent())
                    return;
            }
        }

        if(list_views.size()>=INIT_MAX_Pic && list_views.size()<list_values.size())
            viewPic.btnMorePics.setVisibility(View.VISIBLE);
        addNext(false, false);
    }
	
	public void start(ShareObj o){
		try{
			this.curr=o;
			// Queued steps from the previous share are dropped, and init then clears the lists on
			// the handler thread.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessage(init);

			DBShare dba=new DBShare(actitive);
			// getLastUpdate gives -1 when nothing is stored, e.g. "soc2_img_last 7_1000_-1".
			long lastUpdate=getLastUpdate(dba, o.uid, o.time);
			chSend.call("soc2_img_last "+o.uid+"_"+o.time+"_"+lastUpdate);
			dba.close();
		}catch(Exception e){debugger.write(e);}
	}
	
	/**
	 * The number of rows already shown is the index of the next value. It returns once every value
	 * has a row. Without force it adds only below 5 rows: with 5 rows, force false adds nothing
	 * and force true adds the 6th.
	 */
	public void addNext(boolean removePrev, boolean force){
		try{
			int index=list_views.size();
			if(index>=list_values.size()) return;
			
			ShareImg st=list_values.get(index);
			if(removePrev && index>0)
				list_views.get(index-1).root.setVisibility(View.GONE);
			if(index<INIT_MAX_Pic || force)
				add(st);
		}catch(Exception e){debugger.write(e);}
	}

	public void soc2_img_last(String jsn){
		try{
			// Stores the reply's lastUpdate for the share, then upserts each image map into
			// TShareImgs.
			ImgUpdate objs=new Gson().fromJson(jsn, ImgUpdate.class);
			DBShare dba=new DBShare(actitive);
			setLastUpdate(dba, objs.puid, objs.ptid, objs.lastUpdate);
			for(Map<String,String> m:objs.list){
				ShareImg sti=new ShareImg(m,objs.puid,objs.ptid);
				sti.update(dba);
			}

			// Replies for another share are saved but not shown.
			if(objs.puid!=curr.uid || objs.ptid!=curr.time) return;
			
		    load(curr.uid, curr.time, dba);
		    dba.close();
		    
		    // setLastRead then adds the first row, or the next one when rows already exist, since
		    // load leaves list_views intact.
		    mHandler.removeCallbacksAndMessages(null);
		    mHandler.sendEmptyMessage(setLastRead);
		}catch(JsonSyntaxException e){debugger.write(e);}
	}
	
	/** add new */
	public ShareImgViews add(ShareImg value){
		ShareImgViews sav = null;;
		try{
			// Constructing the row attaches it to the container and posts updateLastView.
			sav = new ShareImgViews(actitive,container,inflater, value, this);
            sav.viewPic = viewPic;
            sav.setCurrOldTime = viewPic.setCurrOldTime;
			list_views.add(sav);
			map_views.put(value.uid+"_"+value.time, sav);
		}catch(Exception e){debugger.write(e);}
		return sav;
	}
	public void clear(){
		try{
			if(list_values!=null)list_values.clear();
			if(map_values!=null)map_values.clear();
			if(list_views!=null)list_views.clear();
			if(map_views!=null)map_views.clear();
			// Emptying requested lets pictures be asked for again after a restart.
			if(requested!=null)requested.clear();
			container.removeAllViews();
			viewPic.btnMorePics.setVisibility(View.GONE);
		}catch(Exception e){debugger.write(e);}
	}
	

	/** load db */
    public List<ShareImg> load(long puid, long ptid, DBShare dba){
    	// Only the values are reset; rows already built stay in list_views.
    	if(list_values!=null)list_values.clear();
    	if(map_values!=null)map_values.clear();
		
		try {
		    // Skips pictures timed after now and those with alive 0, the dead ones.
		    String sql_where_params[]={""+puid, ""+ptid, String.valueOf(System.currentTimeMillis()), "0"};
		    
		    SQLiteDatabase db = dba.getReadableDatabase();
		    Cursor c = db.rawQuery("select * from TShareImgs where puid=? and ptid=? and time<? and alive!=? order by time desc", sql_where_params);
		    while(c.moveToNext()){
		    	ShareImg st=new ShareImg(c);
		    	list_values.add(st);
		    	map_values.put(st.uid+"_"+st.time, st);
		    }
		    c.close();
			Collections.sort(list_values, Comparators.shareImgsDesc());
		} catch (Exception e) {debugger.write(e);}
    	
		return list_values;
    }

    /**
     * Upsert into TShareImgs_last: update the share's lastUpdate, or insert a row with the keys if
     * none matched.
     */
    public long setLastUpdate(DBShare dba, long puid, long ptid, long timeSend){
    	long newRowId=0;
        try {
			SQLiteDatabase db = dba.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("lastUpdate", timeSend);
			newRowId = db.update("TShareImgs_last", values, "puid=? and ptid=?", new String[]{String.valueOf(puid), String.valueOf(ptid)});
			if (newRowId <= 0) {
				values.put("puid", puid);
				values.put("ptid", ptid);
				newRowId = db.insert("TShareImgs_last", null, values);
			}
			db.close();
		} catch (Exception e) {debugger.write(e);}
		return newRowId;
    }

	/**
	 * Returns the stored lastUpdate, or -1 when the share has no row or the query fails; the
	 * cursor is closed in every case.
	 */
	public long getLastUpdate(DBShare dba, long puid, long ptid) {
		Cursor c = null;
    	try {
			SQLiteDatabase db = dba.getReadableDatabase();
			c = db.rawQuery("select * from TShareImgs_last where puid=? and ptid=?", new String[]{""+puid,""+ptid});
	        if(c.moveToNext())
	        	return c.getLong(c.getColumnIndex("lastUpdate"));
		} catch (Exception e) {debugger.write(e);}
		finally {if (c != null) c.close();}
        return -1;
	}
}
