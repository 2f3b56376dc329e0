/*
 * Holds one group row: IDGroup, name, desc, owner user ID, date, type and isMember.
 */
package com.renvifen.db.model;

import java.util.Date;

public class Group {
	public int _id;
	public long IDGroup;
	public String name;
	public String desc;
	public long owner;
	public Date date;
	public int type;
	public int isMember;
	
	
}
