/*
 * Callback base class whose success method, taking an id and a JSON string, does nothing unless a
 * subclass overrides it.
 */
package com.renvifen.models.Interface;

public class TransCallBack {
	public void success(String id, String json){}
}
