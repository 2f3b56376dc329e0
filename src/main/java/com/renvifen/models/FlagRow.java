/*
 * One address row with optional coordinates, marked by hasLatlng; toString returns its Gson JSON.
 */
package com.renvifen.models;

import com.google.gson.Gson;

public class FlagRow {

	public String add;
	public double lat;
	public double lng;
	public boolean hasLatlng = false;

	public FlagRow(String address) {
		add = address;
	}

	@Override
	public String toString() {
		Gson g = new Gson();
		return g.toJson(this);
	}
}
