/*
 * Does nothing: the constructor ignores its argument and write discards every message.
 */
package com.renvifen.helpers;

public class Debugger2 {
	public boolean enabled = false;
	public Debugger2(Object obj){
	}
	
	public void write(String msg){
	}
}
