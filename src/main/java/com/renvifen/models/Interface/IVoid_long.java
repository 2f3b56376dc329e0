/*
 * Callback contract whose call method receives a single long value.
 */
package com.renvifen.models.Interface;

public interface IVoid_long {
	public void call(long value);
}
