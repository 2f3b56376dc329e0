package com.renvifen.models;

/**
 * A user near me: the time the user's position was sent and the distance to it in metres (Gson target).
 */
public class UserDist {
	public long IDUser;
	public String Name;
	public long time;
	public double distance;
}
