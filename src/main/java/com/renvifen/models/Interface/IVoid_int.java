/*
 * Callback contract whose call method receives a single int value.
 */
package com.renvifen.models.Interface;

public interface IVoid_int {
	public void call(int value);
}
