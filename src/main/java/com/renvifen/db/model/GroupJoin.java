/*
 * Holds one user's row in a group: invite and approv IDs plus short joined, left, isOwner and
 * isAdmin values.
 */
package com.renvifen.db.model;

import java.util.Date;

public class GroupJoin {
	public int _id;
	public long IDGroup;
	public long IDUser;
	public long invite;
	public long approv;
	public short joined;
	public short left;
	public short isOwner;
	public short isAdmin;
	public Date date;
}
