package com.renvifen.models;

import android.database.Cursor;

/**
 * A user as the server sends it (Gson) and as users.db keeps it in TUser.
 */
public class TUser {
	public long IDUser;
	public String Login;
	public String Name;
	public String Email;
	public String Phone;
	public String Password;
	public String GCMKey;
	public int Type;
	public int Type2;
	public TTaxi Taxi;
	public long idop = -1;

	/**
	 * Reads a row of users.db's TUser table.
	 */
	public TUser set(Cursor c) {
		IDUser = c.getLong(c.getColumnIndexOrThrow("IDUser"));
		idop = c.getLong(c.getColumnIndexOrThrow("idop"));
		Login = c.getString(c.getColumnIndexOrThrow("Login"));
		Name = c.getString(c.getColumnIndexOrThrow("Name"));
		Email = c.getString(c.getColumnIndexOrThrow("Email"));
		Type = c.getInt(c.getColumnIndexOrThrow("Type"));
		Type2 = c.getInt(c.getColumnIndexOrThrow("Type2"));
		return this;
	}
}
