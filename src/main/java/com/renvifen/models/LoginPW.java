package com.renvifen.models;

/**
 * Plain pair of login and password strings with no behaviour.
 */
public class LoginPW {

	public String Login;
	public String Password;

}
