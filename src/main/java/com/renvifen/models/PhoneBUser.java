package com.renvifen.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone contact, and as a friends.db TFL row a contact linked to a user.
 */
public class PhoneBUser {
	/** Ids of the contacts already linked to a user. */
	public static List<String> contactIds = new ArrayList<>();
	public String contactId;
	public String Phone;
	public String Name;
	public String email;
	public String extra;
	public long IDUser;
	public int Type;
	public int isFriend;
}
