/*
 * Callback that takes a map of string keys to string values and returns nothing.
 */
package com.renvifen.models.Interface;

import java.util.HashMap;

public interface IVoid_Hash {

	public void call(HashMap<String, String> map);
	
}
