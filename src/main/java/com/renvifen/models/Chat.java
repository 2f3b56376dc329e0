package com.renvifen.models;

import android.database.Cursor;

/**
 * A chat message as chattings.db's TChats keeps it.
 */
public class Chat {
	public long id;
	public long time;
	/** A 4-character prefix, then the message JSON: user, to, time, c, msg. */
	public String data;
	public boolean unread;
	/** -1 none, 0 sending, 1 sent, 2 received. */
	public int sent = -1;
	/** 11 a friend request to confirm, 10 waiting for the other's confirmation. */
	public int fstatus;
	public int count;

	public Chat() {
	}

	public Chat(Cursor c) {
		id = c.getLong(c.getColumnIndexOrThrow("id"));
		time = c.getLong(c.getColumnIndexOrThrow("time"));
		data = c.getString(c.getColumnIndexOrThrow("data"));
		unread = c.getInt(c.getColumnIndexOrThrow("FRead")) == 1;
		sent = c.getInt(c.getColumnIndexOrThrow("sent"));
	}
}
