/*
 * Tests the settings screen under Robolectric. Each test registers a user on the test server,
 * stores that login in the app's settings, and opens SettingPage from the map screen's toolbar
 * menu. It then taps list rows by position and checks the dialogs, started intents, stored
 * settings and server replies that result. Row positions are fixed: 0 share, 1 language, 2 marker
 * notifications, 3 visibility, 4 keep screen on, 5 password, 6 name, 7 email, 8 contact, 9 about,
 * 10 legal info, 11 agreement and 12 version or debug download. Tests that change the default
 * Locale or Debugger.enabled put them back in finally, because both are static and outlive a test.
 */
package com.renvifen;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renvifen.activities.LegalInfoActivity;
import com.renvifen.activities.PassengerMap;
import com.renvifen.activities.SelectLang;
import com.renvifen.activities.SettingPage;
import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.Main;
import com.renvifen.mapchat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.zip.ZipFile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTest {
	private static final String PHONE = "+85211112222";

	/** Logs a registered user in and opens the settings from the map screen's menu. */
	private SettingPage open() throws Exception {
		// The new user's id is parsed from the registration reply after its first three
		// characters. A reply of any other shape throws NumberFormatException, so the test fails
		// here rather than later.
		long id = Long.parseLong(request("regis {\"Login\":\"" + PHONE + "\",\"Password\":\"secret1\",\"Name\":\"Ann\",\"Email\":\"ann@example.com\"}").substring(3));
		// These settings are written before the map screen is built, so it starts as a logged-in
		// user with this id, login and name.
		HelperSetting.saveSetting(ctx, R.string.key_IDuser, (Long) id);
		HelperSetting.saveSetting(ctx, R.string.key_logined, 1);
		HelperSetting.saveSetting(ctx, R.string.key_login, PHONE);
		HelperSetting.saveSetting(ctx, R.string.key_name, "Ann");
		PassengerMap map = Robolectric.buildActivity(PassengerMap.class).setup().get();
		// Runs the work the map posted during setup, so the toolbar menu exists before it is used.
		shadowOf(getMainLooper()).idle();
		// performIdentifierAction returns false when no item handles the id, so a missing settings
		// entry fails here.
		assertTrue(((Toolbar) map.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(R.id.menu_setting, 0));
		Intent in = nextStarted(map, SettingPage.class);
		// The MAP extra is true when the settings page is opened from the map screen. The legal
		// info page gets the same extra further down.
		assertTrue(in.getBooleanExtra("MAP", false));
		return Robolectric.buildActivity(SettingPage.class, in).setup().get();
	}

	private static ListView list(SettingPage p) {
		return p.findViewById(R.id.list_setting);
	}

	private static TextView click(SettingPage p, int pos) {
		return click(list(p), pos);
	}

	/** Taps a row and returns the row view it was given. */
	private static TextView click(ListView l, int pos) {
		// Passing a null convertView makes the adapter inflate a fresh row. That same view is
		// clicked and returned, so callers can read any text the click handler writes back into
		// it.
		View v = l.getAdapter().getView(pos, null, l);
		l.performItemClick(v, pos, pos);
		// Idles the main looper so dialogs, toasts and activity starts caused by the click exist
		// before the caller asserts.
		shadowOf(getMainLooper()).idle();
		return (TextView) v;
	}

	private static AlertDialog dialog() {
		// The cast assumes the newest dialog is an AlertDialog. Any other dialog type throws
		// ClassCastException.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void ok(AlertDialog d) {
		press(d, DialogInterface.BUTTON_POSITIVE);
	}

	private static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Button handlers may post further work. Idling lets it run before the test looks at the
		// dialog again.
		shadowOf(getMainLooper()).idle();
	}

	private String loginReply(String password) throws Exception {
		// Logs in as the test user with the given password. The reply shows what the server now
		// holds for the account.
		return request("login {\"Login\":\"" + PHONE + "\",\"Password\":\"" + password + "\"}");
	}

	@Test
	public void menuOpensTheSettingsWithStatesAndVersion() throws Exception {
		SettingPage p = open();
		ListView l = list(p);
		// Thirteen rows means positions 0 to 12. The version text sits in the last row.
		assertEquals(13, l.getCount());
		assertEquals("Language: System language", l.getItemAtPosition(1).toString());
		assertEquals("Visible to others: On", l.getItemAtPosition(3).toString());
		assertEquals("Keep screen on: On", l.getItemAtPosition(4).toString());
		assertEquals("Version: 1.0", l.getItemAtPosition(12).toString());
		// The page's private channel field is read by reflection. The test waits until it is
		// non-null, and a failed reflective read counts as not yet.
		java.lang.reflect.Field channel = SettingPage.class.getDeclaredField("channel");
		channel.setAccessible(true);
		waitFor(() -> { try { return channel.get(p) != null; } catch (Exception e) { return false; } });
	}

	@Test
	public void shareOpensTheChooserWithTheInvite() throws Exception {
		SettingPage p = open();
		click(p, 0);
		Intent chooser = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent in EXTRA_INTENT. Its text is the invite string
		// formatted with the user's phone.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(p.getString(R.string.ShareText4, PHONE), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pickedLanguageIsStoredAndTheAppRestartsIntoIt() throws Exception {
		// Picking a language replaces the JVM's default Locale, so the old value is kept and
		// restored for later tests.
		Locale before = Locale.getDefault();
		try {
			SettingPage p = open();
			click(p, 1);
			SelectLang s = Robolectric.buildActivity(SelectLang.class, nextStarted(p, SelectLang.class)).setup().get();
			ListView l = s.findViewById(R.id.list_lang);
			assertEquals(p.getString(R.string.FR), l.getItemAtPosition(7).toString());
			// Position 7 is French, as checked against the FR string above. The positive button
			// below confirms the restart.
			click(l, 7);
			ok(dialog());
			assertEquals("fr", HelperSetting.getString(ctx, R.string.key_language, null));
			assertEquals(Locale.FRENCH, Locale.getDefault());
			assertTrue(HelperSetting.exited(ctx) && s.isFinishing());
			// The restart is an alarm: the PendingIntent of the next scheduled alarm wraps an
			// intent for the Main activity.
			Intent restart = shadowOf(shadowOf(p.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
			assertEquals(Main.class.getName(), restart.getComponent().getClassName());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void keepingTheSessionLeavesTheLanguageForLater() throws Exception {
		Locale before = Locale.getDefault();
		try {
			SettingPage p = open();
			click(p, 1);
			SelectLang s = Robolectric.buildActivity(SelectLang.class, nextStarted(p, SelectLang.class)).setup().get();
			ListView l = s.findViewById(R.id.list_lang);
			click(l, 1);
			// The negative button keeps the session. The chosen language is still stored, but
			// nothing is marked as exited and no restart alarm is set.
			press(dialog(), DialogInterface.BUTTON_NEGATIVE);
			assertEquals("en", HelperSetting.getString(ctx, R.string.key_language, null));
			assertTrue(s.isFinishing());
			assertFalse(HelperSetting.exited(ctx));
			assertNull(shadowOf(p.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void markerNotificationsWithSoundAndVibrationAreStored() throws Exception {
		SettingPage p = open();
		click(p, 2);
		Dialog d = dialog();
		// The three check boxes in the dialog are, in order, the notification switch and its sound
		// and vibration options.
		CheckBox lc = d.findViewById(R.id.cb_LC), so = d.findViewById(R.id.cb_So), vi = d.findViewById(R.id.cb_Vi);
		assertTrue(lc.isChecked() && !so.isChecked() && !vi.isChecked());
		// Each click is stored at once, without a confirm button. The defaults given to getInt
		// differ from the expected values, so only a real write passes.
		so.performClick();
		vi.performClick();
		assertEquals(1, HelperSetting.getInt(ctx, R.string.key_sound_LC, 0));
		assertEquals(1, HelperSetting.getInt(ctx, R.string.key_vibr_LC, 0));
		// Turning the notification switch off stores 0 and disables both sub-options.
		lc.performClick();
		assertEquals(0, HelperSetting.getInt(ctx, R.string.key_noti_lc, 1));
		assertFalse(so.isEnabled() || vi.isEnabled());
	}

	@Test
	public void visibleAndPreventSleepToggleAndShowTheirState() throws Exception {
		SettingPage p = open();
		// The tapped row's own text changes to the new state. Tapping the same row twice returns
		// it to On.
		assertEquals("Visible to others: Off", click(p, 3).getText().toString());
		assertEquals(0, HelperSetting.getInt(ctx, R.string.key_cansee, 1));
		assertEquals("Visible to others: On", click(p, 3).getText().toString());
		assertEquals("Keep screen on: Off", click(p, 4).getText().toString());
		assertEquals(0, HelperSetting.getInt(ctx, R.string.key_preventSleep, 1));
	}

	@Test
	public void newPasswordIsStoredAndLogsIn() throws Exception {
		SettingPage p = open();
		click(p, 5);
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.txtPW1)).setText("newpass1");
		((EditText) d.findViewById(R.id.txtPW2)).setText("newpass1");
		ok(d);
		// The password change goes to the server off the main thread, so the test waits for the
		// dialog to close before checking the toast, the stored password and a login with it.
		waitFor(() -> !d.isShowing());
		assertEquals(p.getString(R.string.Success), ShadowToast.getTextOfLatestToast());
		assertEquals("newpass1", HelperSetting.getString(ctx, R.string.key_password, null));
		assertTrue(loginReply("newpass1").contains("\"result\":\"ok\""));
	}

	@Test
	public void newNameIsStoredOnTheServerAndInTheSettings() throws Exception {
		SettingPage p = open();
		click(p, 6);
		AlertDialog d = dialog();
		EditText t = d.findViewById(R.id.txtText);
		assertEquals("Ann", t.getText().toString());
		t.setText("Bob");
		ok(d);
		waitFor(() -> !d.isShowing());
		assertEquals("Bob", HelperSetting.getString(ctx, R.string.key_name, null));
		assertTrue(loginReply("secret1").contains("\"Name\":\"Bob\""));
	}

	@Test
	public void emailTakenShowsTheServersMessageThenAFreeOneIsStored() throws Exception {
		SettingPage p = open();
		request("regis {\"Login\":\"+85233334444\",\"Password\":\"secret1\",\"Email\":\"bob@example.com\"}");
		click(p, 7);
		AlertDialog d = dialog();
		EditText t = d.findViewById(R.id.txtText);
		t.setText("bob@example.com");
		ok(d);
		waitFor(() -> t.getError() != null);
		// The server's reply, including its leading word, is shown as the field error. The dialog
		// stays open so another address can be tried.
		assertEquals("fail Email already used by another user", t.getError().toString());
		assertTrue(d.isShowing());
		t.setText("ann2@example.com");
		ok(d);
		waitFor(() -> !d.isShowing());
		assertEquals("ann2@example.com", HelperSetting.getString(ctx, R.string.key_email, null));
		assertTrue(loginReply("secret1").contains("ann2@example.com"));
	}

	@Test
	public void emptyOrInvalidInputIsRefusedOnTheField() throws Exception {
		SettingPage p = open();
		click(p, 6);
		AlertDialog name = dialog();
		EditText t = name.findViewById(R.id.txtText);
		t.setText("");
		ok(name);
		// Validation runs before any request is sent. The last check shows the server still has
		// the name Ann.
		assertEquals(p.getString(R.string.error_field_required), t.getError().toString());
		press(name, DialogInterface.BUTTON_NEGATIVE);
		click(p, 5);
		AlertDialog pw = dialog();
		EditText pw1 = pw.findViewById(R.id.txtPW1), pw2 = pw.findViewById(R.id.txtPW2);
		// Five characters are too short for a password. Six pass the length check but then fail on
		// the mismatch with the second field.
		pw1.setText("12345");
		ok(pw);
		assertEquals(p.getString(R.string.error_invalid_password_length), pw1.getError().toString());
		pw1.setText("123456");
		pw2.setText("654321");
		ok(pw);
		assertEquals(p.getString(R.string.PWnotMatch), pw2.getError().toString());
		assertTrue(loginReply("secret1").contains("\"Name\":\"Ann\""));
	}

	@Test
	public void editDialogsWithoutTheServerSayCannotConnectAndShowTheFieldsAgain() throws Exception {
		SettingPage p = open();
		// With the server stopped, each of the password, name and email rows is tried in turn.
		server.stop();
		for (int row = 5; row <= 7; row++) {
			click(p, row);
			AlertDialog d = dialog();
			if (row == 5) {
				((EditText) d.findViewById(R.id.txtPW1)).setText("newpass1");
				((EditText) d.findViewById(R.id.txtPW2)).setText("newpass1");
			}
			ok(d);
			// The dialog's progress bar going GONE marks the end of the failed attempt. The dialog
			// must still be showing with its fields.
			waitFor(() -> d.findViewById(R.id.fragPB).getVisibility() == View.GONE);
			assertEquals(p.getString(R.string.CannotConnecttoServer), ShadowToast.getTextOfLatestToast());
			assertTrue(d.isShowing());
			press(d, DialogInterface.BUTTON_NEGATIVE);
		}
	}

	@Test
	public void contactAboutAndAgreementShowTheirTexts() throws Exception {
		SettingPage p = open();
		// Rows and message strings are paired by index. Row 10 opens an activity instead and is
		// tested on its own.
		int[] rows = {8, 9, 11};
		int[] texts = {R.string.ContactUs_C, R.string.AboutUs_C, R.string.EUA_C};
		for (int i = 0; i < rows.length; i++) {
			click(p, rows[i]);
			assertEquals(p.getString(texts[i]), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
		}
	}

	@Test
	public void legalInfoOpens() throws Exception {
		SettingPage p = open();
		click(p, 10);
		Intent in = nextStarted(p, LegalInfoActivity.class);
		assertTrue(in.getBooleanExtra("MAP", false));
		LegalInfoActivity a = Robolectric.buildActivity(LegalInfoActivity.class, in).setup().get();
		assertFalse(a.isFinishing());
		assertTrue(a.findViewById(R.id.legal_info).isShown());
	}

	@Test
	public void debugLogsAreZippedIntoDownloads() throws Exception {
		Debugger.enabled = true;
		try {
			// The debug logs are expected in the app's debugs folder under external storage. The
			// zip is expected in the public Downloads folder.
			File logs = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + ctx.getPackageName() + "/debugs/");
			File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			logs.mkdirs();
			downloads.mkdirs();
			Files.writeString(new File(logs, "log.txt").toPath(), "line");
			SettingPage p = open();
			// With Debugger enabled, the last row offers the download instead of the version.
			assertEquals("Download", list(p).getItemAtPosition(12).toString());
			click(p, 12);
			// The log file being deleted is the sign that zipping has finished.
			waitFor(() -> !new File(logs, "log.txt").exists());
			File[] zips = downloads.listFiles((dir, n) -> n.startsWith("debug-") && n.endsWith(".zip"));
			assertEquals(1, zips.length);
			try (ZipFile z = new ZipFile(zips[0])) {
				// The entry name keeps the leading /debugs/ path.
				assertNotNull(z.getEntry("/debugs/log.txt"));
			}
		} finally {
			// Debugger.enabled is static, so it is reset even when an assertion fails.
			Debugger.enabled = false;
		}
	}
}
