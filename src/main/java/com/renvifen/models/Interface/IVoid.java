/*
 * Callback contract with two no-argument methods, call and call2.
 */
package com.renvifen.models.Interface;

public interface IVoid {
	public void call();
	public void call2();
}
