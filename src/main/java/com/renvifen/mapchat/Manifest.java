/*
 * Constants naming the app's MAPS_RECEIVE and C2D_MESSAGE permissions, each prefixed with the
 * package name.
 */
package com.renvifen.mapchat;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.renvifen.mapchat.permission.MAPS_RECEIVE";
		public static final java.lang.String C2D_MESSAGE = "com.renvifen.mapchat.permission.C2D_MESSAGE";
	}
}
