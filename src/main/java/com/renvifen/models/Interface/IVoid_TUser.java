/*
 * Callback contract whose call method receives a single TUser.
 */
package com.renvifen.models.Interface;

import com.renvifen.models.TUser;

public interface IVoid_TUser {
	public void call(TUser user);
}
