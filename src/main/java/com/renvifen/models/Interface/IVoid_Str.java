/*
 * Callback contract whose call method receives a single String.
 */
package com.renvifen.models.Interface;

public interface IVoid_Str {
	public void call(String str1);
}
