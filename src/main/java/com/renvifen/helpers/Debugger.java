/*
 * Debugging hooks whose constructors and write/log methods take their arguments without acting on
 * them. Only clearDebugs(Context) has a body: while debugging is off, it deletes the files in the
 * app's debugs folder on external storage.
 */
package com.renvifen.helpers;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Debugger {

	public Debugger(Object ctx) {

	}

	public Debugger(Object ctx, String filename) {

	}

	public static boolean enabled;

	public static void clearDebugs(Context context) {
		try {
			// Debug files are kept while enabled is true.
			if (enabled)
				return;
			File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/files/debugs/");

			if (file.exists() && file.isDirectory()) {
				// Only plain files are deleted; subfolders and their contents stay, and a failure
				// on one file does not stop the rest.
				for (File file1 : file.listFiles()) {
					try {
						if (file1.isFile()) {
							file1.delete();
						}
					} catch (Exception e1) {
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public static void clearDebugs(Object context) {
	}

	public void write(Object o) {

	}

	public void write(String... string) {

	}

	public void write(String string) {

	}

	public static void log(Object string, Object string1, Object string2) {

	}

	public static void log(String string, Throwable e) {

	}

	public static void log(String string, String string1) {

	}

	public void timeLog(String string) {

	}

	public void logd(Object arg) {

	}

	public void log(String string) {

	}
}
