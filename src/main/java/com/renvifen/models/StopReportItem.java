/*
 * Holds one stop report entry: car number, distance, position and time in milliseconds. The time
 * is also turned into a Date so the comparator can sort entries oldest first.
 */
package com.renvifen.models;

import com.google.android.gms.maps.model.LatLng;

import java.util.Comparator;
import java.util.Date;

public class StopReportItem {

		public String carno;
		public double distance;
		public Date time;
		
		public LatLng latlng;
		public long tlong;
		
		public StopReportItem(String carNo, double dist, LatLng loc, long timeMillis) {
			carno = carNo;
			distance = dist;
			latlng = loc;
			tlong = timeMillis;
			
			try {
				this.time = new Date(tlong);
			} catch (Exception e) {
				this.time = null;
			}
		}
		
		public static Comparator<StopReportItem> getComparator() {
			return new Comparator<StopReportItem>() {
				
				@Override
				public int compare(StopReportItem lhs, StopReportItem rhs) {
					// Throws if either item's time is null.
					return lhs.time.compareTo(rhs.time);
				}
			};
		}
		
	}
