/*
 * Callback contract whose call method receives another IVoid callback.
 */
package com.renvifen.models.Interface;

public interface IVoid_IVoid {
	public void call(IVoid callback);
}
