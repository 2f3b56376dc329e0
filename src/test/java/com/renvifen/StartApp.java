/*
 * Runs the chosen activity under Robolectric and prints each screen's visible views and menu
 * items. It then follows each activity that the screen starts. A -Dserver setting overwrites the
 * saved server IP and port first.
 */
package com.renvifen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start example, not a test: does the host's part under Robolectric. It starts
 * -Dactivity (default the launcher, Main) against the server at -Dserver (host:port, default the
 * app's own setting) and prints what the screen shows, then each screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String server = System.getProperty("server", "");
		// Splitting at the last colon keeps any colons in the host part; a value without a colon
		// leaves the saved setting alone, and a non-numeric port throws.
		if (server.contains(":")) {
			HelperSetting.saveSetting(ctx, R.string.key_ServerIP, server.substring(0, server.lastIndexOf(':')));
			HelperSetting.saveSetting(ctx, R.string.key_ServerPort, Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)));
		}
		Class<?> cls = Class.forName(System.getProperty("activity", "com.renvifen.mapchat.Main"));
		Intent intent = new Intent(ctx, cls);
		// The walk stops after three screens or when nothing more is started.
		for (int screens = 0; intent != null && screens < 3; screens++) {
			Activity a = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
			// Idling runs work the activity posted during setup, so the printed screen reflects
			// it.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== " + a.getClass().getName() + (a.getTitle() == null ? "" : " \"" + a.getTitle() + "\"")
					+ (a.isFinishing() ? " (finished)" : ""));
			print(a.getWindow().getDecorView(), "  ");
			android.view.Menu menu = shadowOf(a).getOptionsMenu();
			for (int i = 0; menu != null && i < menu.size(); i++)
				System.out.println("  menu: " + menu.getItem(i).getTitle());
			intent = shadowOf(a).getNextStartedActivity();
			// An intent with no component names no class to build, so it ends the walk.
			cls = intent == null || intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
			if (cls == null) intent = null;
		}
	}

	private static void print(View v, String indent) {
		// Both INVISIBLE and GONE views are skipped together with their whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		String text = "";
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			text = t.getText().length() > 0 ? " \"" + t.getText() + "\"" : "";
			if (v instanceof EditText && t.getHint() != null) text += " hint \"" + t.getHint() + "\"";
		}
		// Views with neither id nor text print nothing, but their children are still walked.
		if (!id.isEmpty() || !text.isEmpty())
			System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
