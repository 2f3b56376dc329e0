/*
 * Holds one request tied to a flag. toString writes it as a JSON map of string values with the
 * user nested as JSON, and Gson parsing plus loadData restores it by turning the user string into
 * u.
 */
package com.renvifen.models;

import com.google.gson.Gson;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class FlagReq {

	public Long id;

	public Long reqid;
	public Long to;
	public Long flagid;

	public Long idRes;

	public int count;
	public int flagtype;
	public int type;
	public int res;
	public double lat;
	public double lng;

	public String user;

	public String req;

	public TUser u;

	static Comparator<FlagReq> comp = null;

	@Override
	public String toString() {
		HashMap<String, String> map = new HashMap<String, String>();
		Gson gson = new Gson();

		// Unset boxed ids become the text "null" instead of being left out.
		map.put("id", "" + id);
		map.put("reqid", "" + reqid);
		map.put("to", "" + to);
		map.put("flagid", "" + flagid);
		map.put("idRes", "" + idRes);
		map.put("count", "" + count);
		map.put("flagtype", "" + flagtype);
		map.put("type", "" + type);
		map.put("res", "" + res);
		map.put("lat", "" + lat);
		map.put("lng", "" + lng);

		if (u != null)
			map.put("user", gson.toJson(u));

		return gson.toJson(map);
	}

	/**
	 * user must hold TUser JSON; afterwards only the parsed u is kept.
	 */
	public void loadData() {
		Gson g = new Gson();
		u = g.fromJson(user, TUser.class);
		user = null;
	}

	public static Comparator<FlagReq> getComparator() {
		return comp == null ? new Comparator<FlagReq>() {

				@Override
				public int compare(FlagReq lhs, FlagReq rhs) {
					// Orders by reqid descending; a null reqid throws on unboxing.
					return new Date(rhs.reqid).compareTo(new Date(lhs.reqid));
				}
			} : comp;
	}

}
