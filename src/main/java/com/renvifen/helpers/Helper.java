/*
 * Static helpers shared by the app's screens: dialogs and toasts, logout, menu handling, language
 * switching, share and settings intents, file copying, launcher badge counts and AsyncTask
 * launching. Two static fields hold state across calls: mToast, so that short toasts replace one
 * another, and diaOpened, so that only one GPS settings dialog is open at a time. Locale choice
 * reads the saved language key through getLoc. setBadge sends one count to several launchers in
 * turn, and failures stay silent.
 */
package com.renvifen.helpers;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.qs.samsungbadger.Badge;
import com.renvifen.mapchat.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

public class Helper {

	/**
	 * Set while the GPS settings dialog is showing; every close path in showSettingsAlert resets
	 * it.
	 */
	private static boolean diaOpened = false;

	private static void showDialog(Context context, String text) {
		@SuppressWarnings("resource")
        final Context lContext = context;
		final String lText = text;
		new AlertDialog.Builder(lContext)
				.setMessage(lText)
				.setCancelable(true)
				.setNegativeButton(R.string.Close,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
	}

	public static void showDialog(Context context, int resID) {
		@SuppressWarnings("resource")
        final Context lContext = context;
		final int lResId = resID;
		final String lText = lContext.getString(lResId);
		showDialog(context, lText);
	}

	/**
	 * A single shared toast: a second short message replaces the text of the first instead of
	 * queueing behind it.
	 */
	private static Toast mToast = null;

	private static void showShort(Context context, String text) {
		@SuppressWarnings("resource")
        final Context lContext = context;
		final String lText = text;
		if (mToast == null)
			mToast = Toast.makeText(lContext, lText, Toast.LENGTH_SHORT);
		else
			mToast.setText(lText);
		mToast.show();
		Log.d(lContext.getClass().getName(), text);
	}

	public static void showLong(Context context, String text) {
		@SuppressWarnings("resource")
        final Context lContext = context;
		final String lText = text;
		Toast.makeText(lContext, lText, Toast.LENGTH_LONG).show();

		Log.d(lContext.getClass().getName(), text);
	}

	public static void showLong(Context context, int resID) {
		@SuppressWarnings("resource")
        final Context lContext = context;
		final int lResId = resID;
		final String lText = lContext.getString(lResId);
		showLong(context, lText);
	}

	public static void showShort(Context context, int resID) {
		@SuppressWarnings("resource")
        final Context lContext = context;
		final int lResId = resID;
		final String lText = lContext.getString(lResId);
		showShort(context, lText);
	}

	/**
	 * The server-side logout runs before the activity finishes.
	 */
	public static void logout(Activity activity) {
		new HelperHttp().logout(activity);
		activity.finish();
	}

	/** The options menu of a screen: no items of its own, shown as is. */
	public static boolean createOptionsMenu(Activity activity, Menu menu, ActionBar actionBar) {
		return true;
	}

	/** Home (up) closes the screen; other items are left to the caller. */
	public static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			activity.finish();
			return true;
		}
		return false;
	}

	public static void setLanguage(Context context) {
		try {
			Locale currentLoc = Locale.getDefault();
			// "def" is the fallback value; getLoc returns the current locale for it, so nothing is
			// changed.
			Locale locale = getLoc(currentLoc, HelperSetting.getString(context, R.string.key_language, "def"));

			// Resources are updated only when the chosen locale differs from the default, which
			// avoids needless configuration updates.
			if (!currentLoc.equals(locale)) {
				Resources res = context.getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				Configuration conf = res.getConfiguration();
				Locale.setDefault(locale);
				conf.locale = locale;
				res.updateConfiguration(conf, dm);
			}

		} catch (Exception e) {
			new Debugger(context).write(e);
		}
	}

	/**
	 * Maps a saved language code to a Locale; any unknown code returns the locale passed in. "cn"
	 * gives Simplified Chinese and "tw" gives Traditional Chinese.
	 */
	public static Locale getLoc(Locale locale, String lang) {
		switch (lang) {
		case "ar":
			locale = new Locale(lang);
			break;
		case "de":
			locale = Locale.GERMAN;
			break;
		case "en":
			locale = Locale.ENGLISH;
			break;
		case "es":
			locale = new Locale(lang);
			break;
		case "hi":
			locale = new Locale(lang);
			break;
		case "fr":
			locale = Locale.FRENCH;
			break;
		case "it":
			locale = Locale.ITALIAN;
			break;
		case "ja":
			locale = Locale.JAPANESE;
			break;
		case "cn":
			locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case "ko":
			locale = Locale.KOREAN;
			break;
		case "tw":
			locale = Locale.TRADITIONAL_CHINESE;
			break;
		case "pt":
			locale = new Locale(lang);
			break;
		}
		return locale;
	}

	/**
	 * Position 3 maps to gradient_five and 4 to gradient_four; 1 and 2 map to their own gradients,
	 * and every other value, 0 included, falls to gradient_three.
	 */
	public static int getGradient(int position) {
		switch (position) {
		case 1:
			return R.drawable.gradient_one;
		case 2:
			return R.drawable.gradient_two;
		case 3:
			return R.drawable.gradient_five;
		case 4:
			return R.drawable.gradient_four;
		default:
			return R.drawable.gradient_three;
		}
	}

	public static void goShare(Activity a) {
		// Counts share-button presses in settings before the chooser opens.
		int count = HelperSetting.getInt(a, "btnreff", 0);
		HelperSetting.saveSetting(a, "btnreff", ++count);

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");

		String login = HelperSetting.getString(a, R.string.key_login, "");
		// Falls back to the saved name when no login is stored; the result fills the placeholder
		// in ShareText4.
		if (TextUtils.isEmpty(login)) {
			login = HelperSetting.getString(a, R.string.key_name, "");
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, a.getString(R.string.ShareSubject4));
		intent.putExtra(Intent.EXTRA_TEXT, String.format(a.getString(R.string.ShareText4), login));

		a.startActivity(Intent.createChooser(intent, a.getString(R.string.Sharevia)));

	}

	static void showSettingsAlert(final Context context) {
		// Returns at once when the dialog is already open, so repeated calls do not stack dialogs.
		if (diaOpened)
			return;
		try {
			diaOpened = true;

			AlertDialog.Builder dia = new AlertDialog.Builder(context);
			dia.setTitle(R.string.GPSSettingsMsg).setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Runs when the back key or a tap outside closes the dialog, and also after
					// dialog.cancel in the negative button.
					diaOpened = false;
				}
			});
			dia.setPositiveButton(R.string.Setting, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						context.startActivity(intent);
						// dismiss does not fire onCancel, so the flag is reset here explicitly.
						diaOpened = false;
						dialog.dismiss();
					} catch (Exception e1) {
						diaOpened = false;
						new Debugger(context).write(e1);
					}
				}
			});
			dia.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					diaOpened = false;
					dialog.cancel();
				}
			});
			dia.show();
		} catch (Exception e) {
			diaOpened = false;
			new Debugger(context).write(e);
		}
	}

	@SuppressWarnings("resource")
    public static boolean copy(String fromFileNameString, String toFileNameString) {

		FileInputStream in = null;
		FileOutputStream out = null;
		try {

			// Intialize the streams
			in = new FileInputStream(fromFileNameString);
			out = new FileOutputStream(toFileNameString);

			// Copy the bits from instream to outstream
			byte[] buf = new byte[1024];
			int len;

			// read returns -1 at end of file, which ends the loop; the 1024-byte buffer bounds
			// each chunk.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			// Both streams are closed before true is returned; an exception anywhere returns false
			// after an attempt to close them.
			in.close();
			out.close();

			return true;
		} catch (Exception e) {
			Log.d("copy", e.getMessage());
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e1) {
			}
		}
		return false;

	}

	/**
	 * Finds the launcher activity of this app; returns null when no launcher entry matches.
	 */
	public static String getLauncherClassName(Context context) {

		PackageManager pm = context.getPackageManager();

		// create the intent with search parameters
		Intent intent = new Intent(Intent.ACTION_MAIN);

		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo app : apps) {
			// Package names are compared ignoring case, and the first match is used.
			if (app.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
				return app.activityInfo.name;
			}
		}
		return null;
	}

	/**
	 * Tries each launcher's badge mechanism in turn; the helpers catch their own failures, so one
	 * launcher failing does not stop the others.
	 */
	public static void setBadge(Context context, int count) {
		try {
			sonyBadge(context, count);
			samsungBadge(context, count);
			apexBadge(context, count);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the same Sony badge broadcast four times with different ACTIVITY_NAME forms: full
	 * class name, component short form, bare "Main", and the resolved launcher class.
	 */
	private static void sonyBadge(Context context, int count) {
		try { // sonyBadge
			Intent badge = new Intent();
			badge.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
			badge.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME",
					"com.renvifen.mapchat.Main");
			badge.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
			badge.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", "" + count);
			badge.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
					"com.renvifen.mapchat");
			context.sendBroadcast(badge);
		} catch (Exception e) {
		}
		try { // sonyBadge
			Intent badge = new Intent();
			badge.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
			badge.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME",
					"com.renvifen.mapchat/.Main");
			badge.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
			badge.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", "" + count);
			badge.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
					"com.renvifen.mapchat");
			context.sendBroadcast(badge);
		} catch (Exception e) {
		}

		try { // sonyBadge
			Intent badge = new Intent();
			badge.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
			badge.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", "Main");
			badge.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
			badge.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", "" + count);
			badge.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
					"com.renvifen.mapchat");
			context.sendBroadcast(badge);
		} catch (Exception e) {
		}
		try { // sonyBadge

			String launcherClassName = getLauncherClassName(context);
			// Without a launcher class only the last broadcast is skipped; the three above have
			// already been sent.
			if (launcherClassName == null) {
				return;
			}
			Intent badge = new Intent();
			badge.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
			badge.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClassName);
			badge.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
			badge.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", "" + count);
			badge.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
					"com.renvifen.mapchat");
			context.sendBroadcast(badge);
		} catch (Exception e) {
		}
	}

	private static void samsungBadge(Context context, int cnt) {
		try {
			Context me = context.getApplicationContext();
			try {
				// The Badge library path runs only where badging is reported as supported; an
				// existing badge is reused and its count overwritten.
				if (Badge.isBadgingSupported(me)) {
					Badge badge = Badge.getBadge(me);
					if (badge == null)
						badge = new Badge();

					badge.mPackage = "com.renvifen.mapchat";
					badge.mClass = "com.renvifen.mapchat.Main";
					badge.mBadgeCount = cnt;

					badge.save(me);
				}
			} catch (Exception e) {
			}

			// The generic BADGE_COUNT_UPDATE broadcast below is sent only when a launcher class is
			// found.
			String launcherClassName = getLauncherClassName(me);
			if (launcherClassName == null) {
				return;
			}
			final int mBadgeCount = cnt;
			final String mBadgePackage = me.getPackageName();
			final String mBadgeClass = launcherClassName;

			Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			intent.putExtra("badge_count", mBadgeCount);
			intent.putExtra("badge_count_package_name", mBadgePackage);
			intent.putExtra("badge_count_class_name", mBadgeClass);
			context.sendBroadcast(intent);
		} catch (Exception e) {
		}
	}

	private static void apexBadge(Context context, int cnt) {
		try { // apexBadge
			// The count goes in a COUNTER_CHANGED broadcast together with the package and class
			// names.
			String packageName = context.getPackageName();
			// For package com.renvifen.mapchat this gives com.renvifen.mapchat.Main.
			String className = packageName + ".Main";
			Intent intent = new Intent("com.anddoes.launcher.COUNTER_CHANGED");
			intent.putExtra("package", packageName);
			intent.putExtra("class", className);
			intent.putExtra("count", cnt);
			context.sendBroadcast(intent);
		} catch (Exception e) {
		}
	}

    /**
     * THREAD_POOL_EXECUTOR lets tasks run in parallel instead of one after another; a null task is
     * ignored and a launch failure, such as executing the same task twice, is logged.
     */
    public static void execute(AsyncTask<Void, Void, Void> task) {
		if (task != null) {
			try {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (Exception e) {
				Debugger.log("execute", e);
			}
		}
	}

	/**
	 * From API level S (31) up, CLEAR_TOP is added so an activity already on the stack is brought
	 * forward with those above it cleared; older versions get NEW_TASK only.
	 */
	public static int _FLAG() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			return Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
		} else {
			return Intent.FLAG_ACTIVITY_NEW_TASK;
		}
	}
}
