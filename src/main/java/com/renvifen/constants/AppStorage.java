package com.renvifen.constants;

import android.os.Environment;

public class AppStorage {
	/** The app's folder on external storage: Avatars/, imgs/, Images/, Recordings/ lie under it. */
	public static String packageDir = Environment.getExternalStorageDirectory() + "/Android/data/com.renvifen.mapchat";
}
