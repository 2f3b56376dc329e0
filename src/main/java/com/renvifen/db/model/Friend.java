/*
 * Holds one friend row. toTUser copies it into a TUser.
 */
package com.renvifen.db.model;

import com.renvifen.models.AppConfig;
import com.renvifen.models.TUser;

import java.util.Date;

public class Friend {
	public int _id;
	public long IDUser;
	public String name;
	public String phone;
	public String email;
	public int type;
	public String carnos;
	public Date date;
	public int isFriend;
	
	/**
	 * phone fills both Login and Phone. Password is empty, GCMKey is the fixed text "dummy", Taxi
	 * is null and idop is -1. carnos, date and isFriend are not carried over.
	 */
	public TUser toTUser(){
		TUser u = new TUser();
		u.IDUser=this.IDUser;
		u.Type=this.type;
    	u.Login=phone;
    	u.Name=name;
    	u.Email=email;
    	u.Phone=phone;
    	u.Password="";
    	u.Type2=AppConfig.appType;
    	u.GCMKey="dummy";
    	u.Taxi=null;
    	u.idop = -1;
    	return u;
	}
}
