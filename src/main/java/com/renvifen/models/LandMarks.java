package com.renvifen.models;

/**
 * Declares a single public method, addR1, which takes no arguments.
 */
public class LandMarks {
	
	public void addR1() {
	} 
	
}
