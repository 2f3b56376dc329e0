/*
 * Holds one row linking users ID1 and ID2, with a date and isFriend value.
 */
package com.renvifen.db.model;

import java.util.Date;

public class Friends {
	public int _id;
	public long ID1;
	public long ID2;
	public Date date;
	public int isFriend;
}
