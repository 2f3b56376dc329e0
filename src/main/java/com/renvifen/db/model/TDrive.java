/*
 * Holds one TDrive row. HelperDB.locUpdate sets its work column, matched by IDUser.
 */
package com.renvifen.db.model;

public class TDrive {
	public int _id;
	public long IDUser;
	public String Name;
	public String Phone;
	public String CarNo;
	public String RouteNo;
	public int region;
	public int type;
	public int work;
}
