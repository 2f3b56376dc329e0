package com.renvifen.models;

/**
 * A row of the following / followers lists: a user and the time of the row (Gson target).
 */
public class FollowingData {
	public long id;
	public String name;
	public long time;
}
