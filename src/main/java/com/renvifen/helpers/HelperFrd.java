/*
 * Keeps a static map from user id to friend-request status, and getStatus returns 0 for ids never
 * set. setStatus(FriendReq) stores one status under both IDT and IDF, so a lookup by either party
 * finds it; initByJSON builds a FriendReq with Gson.
 */
package com.renvifen.helpers;

import com.google.gson.Gson;
import com.renvifen.db.model.FriendReq;

import java.util.HashMap;
import java.util.Map;

public class HelperFrd
{
	public static Map<Long,Integer> status = new HashMap<Long,Integer>();
	public static int getStatus(long id){
		if(status.containsKey(id))
			return status.get(id).intValue();
		return 0;
	}
	
	public static void setStatus(long id,int stat)
	{
		if(status ==null)
			status = new HashMap<Long,Integer>();
		status.put(Long.valueOf(id), stat);	
	}
	
	public static void setStatus(FriendReq f)
	{
		HelperFrd.setStatus(f.IDT, f.status);
		HelperFrd.setStatus(f.IDF, f.status);
	}	
	
	public static FriendReq initByJSON(String json)
	{
		Gson gson = new Gson();
		return gson.fromJson(json, FriendReq.class);
	}
}
