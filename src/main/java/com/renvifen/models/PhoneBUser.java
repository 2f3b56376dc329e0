package com.renvifen.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone contact as DBFriend's TFL table keeps it.
 */
public class PhoneBUser {
	public static List<String> contactIds = new ArrayList<>();
	public String contactId, Phone, Name, email, extra;
	public long IDUser;
	public int Type, isFriend;
}
