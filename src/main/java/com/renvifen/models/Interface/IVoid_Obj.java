/*
 * Callback contract whose call method receives any single Object.
 */
package com.renvifen.models.Interface;

public interface IVoid_Obj {
	public void call(Object obj);
}
