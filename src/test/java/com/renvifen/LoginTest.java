/*
 * Tests the start screen Main against the per-test server: the login form and its field checks,
 * password login, the refusal and no-server cases, Facebook and Google sign-in, and how a
 * logged-in start forwards to PassengerMap. Accounts are created with a "regis" request line, and
 * a login is confirmed by waiting for PassengerMap to be started and reading the saved settings.
 */
package com.renvifen;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInHubActivity;
import com.renvifen.activities.PassengerMap;
import com.renvifen.helpers.HelperPermission;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.Main;
import com.renvifen.mapchat.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

	/**
	 * Builds Main through setup(), so it is created, started and resumed.
	 */
	private Main start() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	/**
	 * Fills both fields and taps login; the checks and the server call follow from that tap.
	 */
	private void login(Main main, String phone, String password) {
		((EditText) main.findViewById(R.id.phone)).setText(phone);
		((EditText) main.findViewById(R.id.password)).setText(password);
		main.findViewById(R.id.btnLogin).performClick();
	}

	private String register(String phone, String password) throws Exception {
		// Creates an account on the server; the reply's text after its first three characters is
		// the new user id.
		return request("regis {\"Login\":\"" + phone + "\",\"Password\":\"" + password
				+ "\",\"Name\":\"Ann\",\"Email\":\"ann@example.com\",\"Type\":5,\"Type2\":4,\"currCode\":\"HKD\"}");
	}

	@Test
	public void startShowsLoginAsksPermissionsStoresTokenAndMakesChannels() {
		Main main = start();
		// A fresh start shows the login form, asks for permissions and waits until a "GCM" setting
		// is stored; both notification channels must exist.
		assertTrue(main.findViewById(R.id.btnLogin).isShown());
		assertTrue(main.findViewById(R.id.btnSignPassenger).isShown());
		assertTrue(shadowOf(main).getLastRequestedPermission().requestedPermissions.length > 0);
		waitFor(() -> HelperSetting.getString(ctx, "GCM", null) != null);
		NotificationManager nm = main.getSystemService(NotificationManager.class);
		assertNotNull(nm.getNotificationChannel(main.getString(R.string.notification_channel_chat)));
		assertNotNull(nm.getNotificationChannel(main.getString(R.string.notification_channel_default)));
	}

	@Test
	public void notificationPermissionIsAskedTheFirstTime() {
		Main main = start();
		// Asked directly, the notification permission request is for POST_NOTIFICATIONS alone.
		HelperPermission.getNotificationPermission(main);
		assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
				shadowOf(main).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void loggedInStartGoesToTheMapWithTheExtras() {
		HelperSetting.saveSetting(ctx, R.string.key_logined, 1);
		Intent in = new Intent(ctx, Main.class).putExtra("u", "7").putExtra("t", "0").putExtra("uridata", "x://y");
		// Only create() runs: a logged-in start forwards to PassengerMap and finishes during
		// onCreate.
		Main main = Robolectric.buildActivity(Main.class, in).create().get();
		Intent next = nextStarted(main, PassengerMap.class);
		// The u, t and uridata extras are copied onto the PassengerMap intent unchanged.
		assertEquals("7", next.getStringExtra("u"));
		assertEquals("0", next.getStringExtra("t"));
		assertEquals("x://y", next.getStringExtra("uridata"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void linkAddressGoesToTheMap() {
		HelperSetting.saveSetting(ctx, R.string.key_logined, 1);
		// A link opening Main reaches PassengerMap with its address as the uridata string extra.
		Intent in = new Intent(ctx, Main.class).setData(android.net.Uri.parse("mapchat://post/7"));
		Main main = Robolectric.buildActivity(Main.class, in).create().get();
		assertEquals("mapchat://post/7", nextStarted(main, PassengerMap.class).getStringExtra("uridata"));
	}

	@Test
	public void emptyOrShortPasswordIsRefusedOnTheField() {
		Main main = start();
		EditText pw = main.findViewById(R.id.password);
		// An empty password fails with error_field_required and a five-character one with
		// error_invalid_password_length; the six-character password below passes, so only the
		// empty phone is flagged.
		login(main, "+85212345678", "");
		assertEquals(main.getString(R.string.error_field_required), pw.getError().toString());
		login(main, "+85212345678", "12345");
		assertEquals(main.getString(R.string.error_invalid_password_length), pw.getError().toString());
		login(main, "", "123456");
		assertEquals(main.getString(R.string.error_field_required),
				((EditText) main.findViewById(R.id.phone)).getError().toString());
		assertNull(nextStarted(main, PassengerMap.class));
	}

	@Test
	public void registeredPhoneAndPasswordOpenTheMap() throws Exception {
		// The id the server gave at registration must be the one saved as key_IDuser after login.
		long id = Long.parseLong(register("+85212345678", "secret1").substring(3));
		Main main = start();
		login(main, "+85212345678", "secret1");
		waitForStarted(main, PassengerMap.class);
		assertTrue(HelperSetting.logined(ctx));
		assertEquals(id, HelperSetting.getLong(ctx, R.string.key_IDuser, -1));
		assertEquals("Ann", HelperSetting.getString(ctx, R.string.key_name, null));
	}

	@Test
	public void wrongPasswordShowsTheRefusal() throws Exception {
		register("+85212345678", "secret1");
		Main main = start();
		login(main, "+85212345678", "secret2");
		// A wrong password shows InvalidLoginPW as a toast and leaves the user logged out.
		waitFor(() -> main.getString(R.string.InvalidLoginPW).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted(main, PassengerMap.class));
		assertTrue(!HelperSetting.logined(ctx));
	}

	@Test
	public void noServerShowsCannotConnect() {
		server.stop();
		Main main = start();
		login(main, "+85212345678", "secret1");
		// A failed connection is reported in an alert dialog, not a toast.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(main.getString(R.string.CannotConnecttoServer),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void facebookSignInReachesTheMap() throws Exception {
		// The account the Facebook login returns; after sign-in its name is saved and the user
		// type is 6.
		LoginManager.setDeviceAccount(new JSONObject(
				"{\"id\":\"42\",\"name\":\"Bob\",\"email\":\"bob@example.com\",\"gender\":\"male\"}"));
		Main main = start();
		main.findViewById(R.id.btnFBLogin).performClick();
		waitForStarted(main, PassengerMap.class);
		assertEquals("Bob", HelperSetting.getString(ctx, R.string.key_name, null));
		assertEquals(6, HelperSetting.getInt(ctx, R.string.key_type, 0));
	}

	@Test
	public void googleSignInReachesTheMap() {
		Identity.setDeviceAccount("carol@example.com", "Carol");
		Main main = start();
		main.findViewById(R.id.btnGoogle).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The Google button starts an activity for result; the test runs that activity and passes
		// its result code and data back to Main.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		// The host's part: run the account picker and hand its result back.
		Activity hub = Robolectric.buildActivity(SignInHubActivity.class, pick.intent).setup().get();
		shadowOf(main).receiveResult(pick.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
		waitForStarted(main, PassengerMap.class);
		assertEquals("Carol", HelperSetting.getString(ctx, R.string.key_name, null));
	}
}
