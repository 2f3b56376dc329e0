/*
 * Models a flag record made of address rows and attached requests, stored as JSON in private
 * SharedPreferences. string() turns the scalar fields into a string map and nests the rows, the
 * user and, when saving, each request's own JSON text. loadData() reverses this by parsing
 * dataStr, reqsStr and userStr back into data, reqs and user, then clears those strings. Saving
 * uses the from value as the key unless a name and file are given.
 */
package com.renvifen.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class Flag {

	/**
	 * Default preferences file used by the two-argument static save.
	 */
	public static final String filename = "Flags";

	public long from;
	public int fee = 0;
	public int type = 0;
	public String disc;

	public long exp;

	public int c1;
	public int c2;
	public ArrayList<FlagRow> data;
	public TUser user = null;
	public LatLng ltng = null;

	public int r1;

	public boolean isnew = true;
	public boolean isfin = false;
	public boolean rtChanged = false;

	/**
	 * Raw JSON forms that are set when a Flag is parsed from string() output; loadData() converts
	 * them to objects and then sets them to null.
	 */
	public String dataStr;
	public String reqsStr;
	public String userStr;

	public ArrayList<FlagReq> reqs;

	static Comparator<Flag> comp = null;

	/**
	 * Starts with r1 = 2, zero counters and empty lists, so notEmpty and string() work before any
	 * loading.
	 */
	public Flag() {
		type = 0;
		c1 = c2 = 0;
		r1 = 2;
		data = new ArrayList<FlagRow>();
		reqs = new ArrayList<FlagReq>();
	}

	@Override
	public Flag clone() {
		Flag f = new Flag();
		f.c1 = c1;
		f.c2 = c2;
		f.data = (ArrayList<FlagRow>) data.clone();
		f.dataStr = dataStr;
		f.exp = exp;
		f.fee = fee;
		f.type = type;
		f.from = from;
		f.isfin = isfin;
		f.isnew = isnew;
		f.ltng = ltng;
		f.r1 = r1;
		f.reqsStr = reqsStr;
		f.rtChanged = rtChanged;
		f.reqs = (ArrayList<FlagReq>) reqs.clone();
		f.user = user;
		f.userStr = userStr;
		return f;
	}

	/**
	 * Unlike clone, this copies the other flag's list references, so both flags then share the
	 * same data and reqs lists.
	 */
	public void diplicate(Flag f) {
		c1 = f.c1;
		c2 = f.c2;
		data = f.data;
		dataStr = f.dataStr;
		exp = f.exp;
		fee = f.fee;
		type = f.type;
		from = f.from;
		isfin = f.isfin;
		isnew = f.isnew;
		ltng = f.ltng;
		r1 = f.r1;
		reqsStr = f.reqsStr;
		rtChanged = f.rtChanged;
		reqs = f.reqs;
		user = f.user;
		userStr = f.userStr;
	}

	public void loadData() {
		final Gson g = new Gson();

		// load data
		data = new ArrayList<FlagRow>();
		// Each section catches its own parse error and keeps going, so bad row JSON leaves data
		// empty but requests and user still load.
		try {
			if (dataStr != null && !TextUtils.isEmpty(dataStr)) {
				data.addAll(Arrays.asList(g.fromJson(dataStr, FlagRow[].class)));
			}
		} catch (Exception e) {}

		// load reqs
		reqs = new ArrayList<FlagReq>();
		try {
			ArrayList<String> rs = new ArrayList<String>();
			if (reqsStr != null && !TextUtils.isEmpty(reqsStr)) {
				rs.addAll(Arrays.asList(g.fromJson(reqsStr, String[].class)));
			}
			// reqsStr is a JSON array of strings, and each string is itself FlagReq JSON from
			// FlagReq.toString. A failure stops the loop but keeps the requests already added.
			for (String req : rs) {
				FlagReq r = g.fromJson(req, FlagReq.class);
				r.loadData();
				reqs.add(r);
			}
		} catch (Exception e) {}

		// load user
		try {
			if (userStr != null && !TextUtils.isEmpty(userStr)) {
				user = g.fromJson(userStr, TUser.class);
			}
		} catch (Exception e) {}

		// Since the strings are now null, a second call rebuilds data and reqs as empty lists.
		userStr = reqsStr = dataStr = null;
	}

	/**
	 * Numbers and booleans are stored as text, so from 42 becomes "42". Requests are written only
	 * when save is true and reqs is non-null; otherwise reqsStr is left out.
	 */
	public String string(boolean save) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("from", "" + from);
		m.put("exp", "" + exp);
		m.put("c1", "" + c1);
		m.put("c2", "" + c2);
		m.put("r1", "" + r1);
		m.put("fee", "" + fee);
		m.put("type", "" + type);
		m.put("isnew", "" + isnew);
		m.put("isfin", "" + isfin);

		final Gson g = new Gson();
		m.put("dataStr", g.toJson(data));
		if (user != null)
			m.put("userStr", g.toJson(user));

		if (reqs != null && save) {
			ArrayList<String> rs = new ArrayList<String>();
			for (FlagReq r : reqs) {
				rs.add(r.toString());
			}
			m.put("reqsStr", g.toJson(rs));
		}

		return g.toJson(m);
	}

	/**
	 * The key is the text of from, so from 42 is stored under "42" in the Flags file.
	 */
	public void save(Context context, String value) {
		save(context, "" + from, value);
	}

	public static void save(Context context, String name, String value) {
		SharedPreferences sharedPref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(name, value);
		// commit writes synchronously and returns only after the change is persisted.
		editor.commit();
	}

	/**
	 * Value comes before name here and is passed on in name, value order.
	 */
	public void save(Context context, String value, String name, String filename) {
		save(context, name, value, 0, filename);
	}

	public static void save(Context context, String name, String value, int dummy, String filename) {
		SharedPreferences sharedPref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(name, value);
		editor.commit();
	}

	/**
	 * True when at least one request is attached; unlike accepted, it does not guard against a
	 * null list.
	 */
	public boolean notEmpty() {
		return reqs.size() > 0;
	}

	/**
	 * True as soon as any request has a positive idRes and res equal to 1. A null idRes throws on
	 * unboxing; that is caught and the request is skipped.
	 */
	public boolean accepted() {
		if (reqs != null && !reqs.isEmpty()) {
			for (FlagReq r : reqs) {
				if (r != null) {
					try {
						if (r.idRes > 0 && r.res == 1) {
							return true;
						}
					} catch (Exception e) {}
				}
			}
		}
		return false;
	}

	/**
	 * While comp is null, a new comparator is built on every call.
	 */
	public static Comparator<Flag> getComparator() {
		return comp == null ? new Comparator<Flag>() {

				@Override
				public int compare(Flag lhs, Flag rhs) {
					// Swapping rhs and lhs orders by exp descending, so the latest expiry sorts
					// first.
					return new Date(rhs.exp).compareTo(new Date(lhs.exp));
				}
			} : comp;
	}

}
