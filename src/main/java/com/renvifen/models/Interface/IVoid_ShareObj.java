/*
 * Callback contract whose open method receives one ShareObj.
 */
package com.renvifen.models.Interface;

import com.renvifen.db.model.ShareObj;

public interface IVoid_ShareObj {
	public void open(ShareObj act);
}
