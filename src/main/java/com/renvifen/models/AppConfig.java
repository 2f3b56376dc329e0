package com.renvifen.models;

/**
 * The app's settings with their defaults. HelperSetting.getAppConfig replaces each instance field
 * with the stored setting when there is one (key_ServerIP / key_ServerPort point at another server).
 */
public class AppConfig {
	public static int appType = 4;
	public static boolean isChina = false;

	public String login = "";
	public String pw = "";
	public String name = "";
	public String email = "";
	public String phone = "";
	public long IDUser = -1;
	public boolean logined = false;
	public int type = 0;
	public String serverIP = "127.0.0.1";
	public int serverPort = 8888;
	public String backupIP = "127.0.0.1";
	public int backupPort = 8888;
}
