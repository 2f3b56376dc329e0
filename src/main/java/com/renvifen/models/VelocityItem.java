/*
 * Holds one speed sample: time in milliseconds, a location label, the value v and coordinates. The
 * time is also kept as a Date so the comparator can sort samples oldest first.
 */
package com.renvifen.models;

import com.google.android.gms.maps.model.LatLng;

import java.util.Comparator;
import java.util.Date;

public class VelocityItem {

		public long time;
		public String loc;
		public double v;
		
		public Date date;
		public LatLng latlng;
		
		public VelocityItem(long millis, String location, double v, LatLng latlng) {
			this.time = millis;
			this.loc = location;
			this.v = v;
			this.latlng = latlng;
			
			try {
				this.date = new Date(time);
			} catch (Exception e) {
				this.date = null;
			}
		}
		
		public static Comparator<VelocityItem> getComparator() {
			return new Comparator<VelocityItem>() {
				
				@Override
				public int compare(VelocityItem lhs, VelocityItem rhs) {
					// Throws if either item's date is null.
					return lhs.date.compareTo(rhs.date);
				}
			};
		}
		
	}
