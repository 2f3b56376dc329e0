/*
 * Plain holder for a bus stop's number, name, street and coordinates; note the constructor takes
 * the street before the name.
 */
package com.renvifen.models;

import com.google.android.gms.maps.model.LatLng;

public class BusStop {

	public int num;
	public String name;
	public String street;
	public LatLng latlng;
	
	public BusStop(int NUM, String STREET, String NAME, LatLng LATLNG) {
		num = NUM;
		name = NAME;
		street = STREET;
		latlng = LATLNG;
	}
	
}
