package com.renvifen.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone-book contact as friends.db's TFL keeps it.
 */
public class PhoneBUser {
	/** The contact ids already listed. */
	public static List<String> contactIds = new ArrayList<>();

	public String contactId, Phone, Name, email, extra;
	public long IDUser;
	public int Type, isFriend;
}
