/*
 * Describes a vehicle by car number, model, color, route number, idop, region and type, and
 * serialises itself with Gson; every constructor sets RouteNo to an empty string.
 */
package com.renvifen.models;

import com.google.gson.Gson;

public class TTaxi {

	public String CarNo;

	public int model;
	public int color;

	public String RouteNo;
	
	public long idop;
	
	public int region;
	public int type;

	public TTaxi() {
		this.CarNo = "";
		this.model = 0;
		this.color = 0;
		this.RouteNo = "";
	}
	
	/**
	 * Builds a placeholder whose car number is DUMMY; the boolean is not read.
	 */
	public TTaxi(boolean dummy) {
		this.CarNo = "DUMMY";
		this.model = 0;
		this.color = 0;
		this.RouteNo = "";
	}

	/**
	 * Color comes before model in the arguments.
	 */
	public TTaxi(String CarNo, int color, int model) {
		this.CarNo = CarNo;
		this.model = model;
		this.color = color;
		this.RouteNo = "";
	}

	@Override
	public String toString() {
		Gson g = new Gson();
		return g.toJson(this);
	}
}
