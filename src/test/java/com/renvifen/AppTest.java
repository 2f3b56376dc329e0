package com.renvifen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.identity.Identity;
import com.renvifen.constants.AppStorage;
import com.renvifen.helpers.HelperIO;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.Server;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a server stand-in of its own, which the settings point at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Server server;
	protected Context ctx;

	@Before
	public void startServer() {
		ctx = RuntimeEnvironment.getApplication();
		// each test has its own external storage; AppStorage keeps the first one it saw
		AppStorage.packageDir = Environment.getExternalStorageDirectory() + "/Android/data/" + ctx.getPackageName();
		server = Server.start(0);
		HelperSetting.saveSetting(ctx, R.string.key_ServerIP, "127.0.0.1");
		HelperSetting.saveSetting(ctx, R.string.key_ServerPort, server.port());
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		// Robolectric keeps static fields between tests: a map screen a test left open would stay
		// "running", and a block list read once would hide the next test's users.
		clear(com.renvifen.activities.PassengerMap.class, "instance");
		clear(com.renvifen.db.DBJson.class, "blockList");
		clear(com.renvifen.db.DBJson.class, "blockList2");
		Identity.setDeviceAccount(null, null);
		LoginManager.setDeviceAccount(null);
		AccessToken.setCurrentAccessToken(null);
	}

	private static void clear(Class<?> owner, String field) throws Exception {
		java.lang.reflect.Field f = owner.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Sends one request line as the app does and returns the answer. */
	protected String request(String line) throws Exception {
		return HelperIO.request(ctx, line);
	}

	/** Lets the main looper run until the condition holds, for at most 20 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not reached");
	}

	/** Waits for the activity to start the given one and returns that intent. */
	protected static Intent waitForStarted(Activity activity, Class<?> started) {
		Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = nextStarted(activity, started)) != null);
		return found[0];
	}

	/** The next intent the activity started for the given class, if any. */
	protected static Intent nextStarted(Activity activity, Class<?> started) {
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
			if (i.getComponent() != null && i.getComponent().getClassName().equals(started.getName()))
				return i;
		return null;
	}

	/** The row's picture (imgHead) is one loaded from a file, not a placeholder or icon. */
	protected static boolean pictureShown(View row) {
		shadowOf(Looper.getMainLooper()).idle();
		Drawable d = ((ImageView) row.findViewById(R.id.imgHead)).getDrawable();
		return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() <= 0;
	}
}
