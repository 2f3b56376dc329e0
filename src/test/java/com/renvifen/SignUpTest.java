/*
 * Robolectric tests that drive the SignUp activity against the test server and context from
 * AppTest. start() clears FileProvider's cache, grants storage access and builds the activity;
 * fill() enters a complete form; takeAvatar() goes through the picture dialog to a fake camera
 * result. Each sign-up test then presses btnCon and checks the outcome: the map opens, a duplicate
 * is refused, a lost reply is recovered from, or validation blocks the send. One test counts open
 * streams to check that every HelperBitmap decoder closes what it opens.
 */
package com.renvifen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.renvifen.activities.PassengerMap;
import com.renvifen.activities.SignUp;
import com.renvifen.constants.AppStorage;
import com.renvifen.helpers.HelperBitmap;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends AppTest {

	private SignUp start() throws Exception {
		// FileProvider keeps its roots in a static cache, which would hold the last test's folders.
		java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		// The field is private, so reflection needs access before get(null) can read the static
		// map.
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
		// Both storage permissions are granted before the activity is built, so it starts with
		// them already held.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return Robolectric.buildActivity(SignUp.class, new Intent().putExtra("type", 4)).setup().get();
	}

	private void fill(SignUp s, String phone, String pw, String pw2, String mail) {
		((Spinner) s.findViewById(R.id.spinCountry)).setSelection(41);
		// The spinner delivers its selection through the main looper, so idling lets that callback
		// run before the text fields are set.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) s.findViewById(R.id.txtPhone)).setText(phone);
		((EditText) s.findViewById(R.id.txtName)).setText("Dora");
		((EditText) s.findViewById(R.id.txtPW)).setText(pw);
		((EditText) s.findViewById(R.id.txtPW2)).setText(pw2);
		((EditText) s.findViewById(R.id.txtEmail)).setText(mail);
		((RadioButton) s.findViewById(R.id.rdgen1)).setChecked(true);
		((CheckBox) s.findViewById(R.id.cbAggree)).setChecked(true);
	}

	/** The avatar as a user gives it: the picture dialog's camera row, then the camera's photo. */
	private void takeAvatar(SignUp s) throws Exception {
		s.findViewById(R.id.imgHead).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		RecyclerView list = dialog.findViewById(R.id.list);
		// A RecyclerView that has never been measured and laid out has no view holders, and
		// findViewHolderForAdapterPosition would return null.
		list.measure(0, 0);
		list.layout(0, 0, 600, 1200);
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		ShadowActivity.IntentForResult camera = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		android.net.Uri target = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// No camera app runs under Robolectric, so the test writes the JPEG itself under the file
		// name from the URI the activity put in EXTRA_OUTPUT.
		File photo = new File(s.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), target.getLastPathSegment());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The data intent is null because the photo travels through the EXTRA_OUTPUT file, not the
		// result.
		shadowOf(s).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	@Test
	public void registersWithAvatarAndOpensTheMap() throws Exception {
		SignUp s = start();
		fill(s, "91234567", "secret1", "secret1", "dora@example.com");
		takeAvatar(s);
		s.findViewById(R.id.btnCon).performClick();
		waitForStarted(s, PassengerMap.class);
		// -1 is only the fallback; the avatar path below is built from whatever id sign-up saved.
		long id = HelperSetting.getLong(ctx, R.string.key_IDuser, -1);
		assertTrue(HelperSetting.logined(ctx));
		assertEquals("+85291234567", HelperSetting.getString(ctx, R.string.key_login, null));
		assertEquals("HKD", HelperSetting.getString(ctx, R.string.key_currCode, null));
		assertTrue(new File(AppStorage.packageDir + "/Avatars/" + id + ".png").exists());
		// The server must also hold the uploaded avatar under the "avt" kind.
		assertNotNull(server.image(id, "avt"));
		// A raw login with the form's password proves the server stored the account and not only
		// the phone's settings.
		assertTrue(request("login {\"Login\":\"+85291234567\",\"Password\":\"secret1\"}").contains("\"ok\""));
	}

	/** How many of this process's open descriptors point at the file (Linux's /proc). */
	private static long openOn(File f) throws Exception {
		// toRealPath resolves links, so it compares equal to what the descriptor links resolve to.
		Path real = f.toPath().toRealPath();
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(real);
				} catch (Exception e) {
					// A descriptor can close between listing and reading, so an unreadable link
					// counts as not pointing at the file.
					return false;
				}
			}).count();
		}
	}

	@Test
	public void pictureDecodingClosesTheStreamsItOpens() throws Exception {
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		int[] open = new int[1];
		Uri uri = Uri.parse("content://com.renvifen.test/picture");
		// Each open adds one and each close takes one away, so a balance of 0 after all decoders
		// means opens and closes matched.
		shadowOf(ctx.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			open[0]++;
			return new ByteArrayInputStream(jpg.toByteArray()) {
				@Override
				public void close() {
					open[0]--;
				}
			};
		});
		assertNotNull(HelperBitmap.decodeFile3(ctx, uri, 100));
		assertNotNull(HelperBitmap.decodeFile(ctx, uri, 100));
		assertNotNull(HelperBitmap.decodeFile(ctx, uri, 50, 50));
		assertNotNull(HelperBitmap.decodeFile2(ctx, uri, 100));
		assertEquals(0, open[0]);

		// The File overload bypasses the content resolver, so the supplier's counter can't see it,
		// and the check uses /proc instead.
		File file = new File(ctx.getCacheDir(), "picture.jpg");
		Files.write(file.toPath(), jpg.toByteArray());
		assertNotNull(HelperBitmap.decodeFile(file, 100));
		assertEquals(0, openOn(file));
	}

	@Test
	public void samePhoneTwiceShowsPhoneNoExisted() throws Exception {
		// The same login is registered straight on the server first, so the form's sign-up
		// collides with it.
		request("regis {\"Login\":\"+85291234567\",\"Password\":\"secret1\",\"Name\":\"X\",\"Type\":5,\"Type2\":4}");
		SignUp s = start();
		fill(s, "91234567", "secret1", "secret1", "dora@example.com");
		takeAvatar(s);
		s.findViewById(R.id.btnCon).performClick();
		waitFor(() -> s.getString(R.string.PhoneNoExisted).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted(s, PassengerMap.class));
	}

	@Test
	public void serverClosingWithoutAReplyEndsTheWaitAndASecondTryIsSent() throws Exception {
		// Port 0 lets the system pick a free port.
		ServerSocket closing = new ServerSocket(0);
		AtomicInteger requests = new AtomicInteger();
		new Thread(() -> {
			while (true)
				try (Socket c = closing.accept()) {
					// One line is read per connection, then the socket closes without any reply
					// being written.
					new BufferedReader(new InputStreamReader(c.getInputStream())).readLine();
					requests.incrementAndGet();
				} catch (IOException e) {
					// accept fails once the finally block closes the socket, which ends the
					// thread.
					return;
				}
		}).start();
		HelperSetting.saveSetting(ctx, R.string.key_ServerPort, closing.getLocalPort());
		try {
			SignUp s = start();
			fill(s, "91234567", "secret1", "secret1", "dora@example.com");
			takeAvatar(s);
			s.findViewById(R.id.btnCon).performClick();
			// A hidden progress bar shows the first attempt gave up after the connection closed.
			waitFor(() -> s.findViewById(R.id.con_pb).getVisibility() == View.GONE);
			s.findViewById(R.id.btnCon).performClick();
			// Two requests show the second press reached the server rather than being blocked by
			// the failed first one.
			waitFor(() -> requests.get() == 2);
		} finally {
			closing.close();
		}
	}

	@Test
	public void fieldChecksRefuseBeforeSending() throws Exception {
		SignUp s = start();
		// Each value breaks one rule: a space in the phone, different passwords and a malformed
		// email; the unchecked box adds a fourth.
		fill(s, "9123 4567", "secret1", "secret2", "not-an-email");
		((CheckBox) s.findViewById(R.id.cbAggree)).setChecked(false);
		s.findViewById(R.id.btnCon).performClick();
		assertEquals(s.getString(R.string.error_space_notallow), ((EditText) s.findViewById(R.id.txtPhone)).getError().toString());
		assertEquals(s.getString(R.string.PWnotMatch), ((EditText) s.findViewById(R.id.txtPW2)).getError().toString());
		assertEquals(s.getString(R.string.error_invalid_email), ((EditText) s.findViewById(R.id.txtEmail)).getError().toString());
		assertEquals(s.getString(R.string.Required), ((CheckBox) s.findViewById(R.id.cbAggree)).getError().toString());

		// A valid form with no avatar still has to stop before sending, so the server keeps zero
		// users.
		fill(s, "91234567", "secret1", "secret1", "dora@example.com");
		s.findViewById(R.id.btnCon).performClick();
		assertEquals(s.getString(R.string.PleaseSelectAvatar), ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.userCount());
	}
}
