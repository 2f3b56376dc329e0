/*
 * Records a from–to exchange with two times, an active flag and raw request and response text, all
 * serialised by Gson in toString.
 */
package com.renvifen.models;

import com.google.gson.Gson;

import java.util.Date;

public class History {

	public long from = -1;
	public long to = -1;

	public Date Time1 = null;
	public Date Time2 = null;

	public boolean active = true;

	// ---------------------
	public String Request = null;
	public String Response = null;

	@Override
	public String toString() {
		Gson g = new Gson();
		return g.toJson(this);
	}

}
