/*
 * Constants for ad placement: two ad unit id strings, numeric publisher and ad space ids, and an
 * auto-reload frequency of 60.
 */
package com.renvifen.models;

public class Smaato {
	public static final String AD_INTE_ID = 
			"ca-app-pub-0000000000000000/0000000000";
	
	public static final String AD_BANN_ID = 
			"ca-app-pub-0000000000000000/0000000001";
	
	public static final int publisherId =
    		0;

    public static final int adspaceId = 
            0;
    
    public static final int autoReloadFrequency = 60;
	
}
