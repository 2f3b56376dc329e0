/*
 * Tests the pick-one-of-two panel on the map screen. share() posts pictures to the per-test
 * server, and openPanel() opens the screen as user 9 and the panel from the toolbar menu. The
 * tests cover picking, skipping and confirming pairs, opening a picture full size and
 * pinch-zooming it, jumping from a poster's name to the share on the map, the ranking dialog, a
 * missing server, and DBIdeal storing a rank. closeScreen destroys the screen each test opened.
 */
package com.renvifen;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.renvifen.activities.PassengerMap;
import com.renvifen.constants.AppStorage;
import com.renvifen.db.DBIdeal;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick one of two on the map screen, with posts two users shared with pictures. */
public class IdealTest extends AppTest {
	/**
	 * The activity controller and its activity, set by openPanel(); null if a test never opened
	 * the panel.
	 */
	ActivityController<PassengerMap> screen;
	PassengerMap map;

	@After
	public void closeScreen() {
		if (screen != null)
			screen.destroy();
	}

	/** A post shared with a picture; the server answers it. */
	private void share(long uid, long time, int cat, String name) throws Exception {
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// A 400×300 picture, JPEG at quality 90, sent base64-encoded as "img".
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		JsonObject o = new JsonObject();
		o.addProperty("uid", uid);
		o.addProperty("time", time);
		o.addProperty("cat", cat);
		o.addProperty("data", "post " + time);
		o.addProperty("lat", 22.3);
		// Each post gets its own longitude from its time: time 200 gives 114.1 + 0.2 = 114.3,
		// which the map test checks.
		o.addProperty("lng", 114.1 + time / 1000.0);
		// "user" is itself a JSON string holding the poster's Name, which the panel shows as
		// "Posted by <name>".
		o.addProperty("user", "{\"Name\":\"" + name + "\"}");
		o.addProperty("img", Base64.getEncoder().encodeToString(jpg.toByteArray()));
		assertEquals("soc_share ok", request("soc_share " + o));
	}

	/** The map screen of user 9 with the pick-one panel opened from the toolbar menu. */
	private void openPanel() {
		// The panel is opened as user 9, a user who has shared nothing.
		HelperSetting.saveSetting(ctx, R.string.key_IDuser, 9L);
		HelperSetting.saveSetting(ctx, R.string.key_logined, 1);
		screen = Robolectric.buildActivity(PassengerMap.class).setup();
		map = screen.get();
		shadowOf(map).clickMenuItem(R.id.menuIdeal);
	}

	private String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	private void waitForTitle(int res) {
		// Waits for the panel title to become the given string; the pairs load from the server, so
		// the title changes later.
		waitFor(() -> text(R.id.txtIdlTitle).equals(map.getString(res)));
	}

	@Test
	public void pickConfirmAndNextPairsUntilNoneIsLeft() throws Exception {
		// Two category-1 and two category-5 shares, one from each user. The title is Beauty for
		// category 1 and Pet for category 5, and each pair shows both users' posts.
		share(1, 100, 1, "Ann");
		share(2, 200, 1, "Bob");
		share(1, 300, 5, "Ann");
		share(2, 400, 5, "Bob");
		openPanel();
		waitForTitle(R.string.Beauty);
		assertEquals("Posted by Bob", text(R.id.txtBY2));
		// Confirm stays disabled until one of the two pictures is picked.
		assertFalse(map.findViewById(R.id.btnIdlConf).isEnabled());

		// Next skips a pair without a vote.
		map.findViewById(R.id.btnIdlNext).performClick();
		waitForTitle(R.string.Pet);
		// Picking the second picture clears the first and shows only its own mark.
		map.findViewById(R.id.cbFav2).performClick();
		assertEquals(View.INVISIBLE, map.findViewById(R.id.txtFav1).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.txtFav2).getVisibility());
		assertFalse(((CheckBox) map.findViewById(R.id.cbFav1)).isChecked());
		assertTrue(map.findViewById(R.id.btnIdlConf).isEnabled());

		map.findViewById(R.id.btnIdlConf).performClick();
		waitForTitle(R.string.Beauty);
		// Confirming records a win: in category 5, iid 4 (the fourth share, picked above) now has
		// one win.
		assertTrue(request("soc_getRnk 5").startsWith("soc_getRnk [{\"iid\":4,\"cat\":5,\"wins\":1,"));
		// The skipped pair returns; after it is confirmed no pair is left, the pair view is hidden
		// and Confirm is disabled.
		map.findViewById(R.id.cbFav1).performClick();
		map.findViewById(R.id.btnIdlConf).performClick();
		waitForTitle(R.string.IdlNoPair);
		assertEquals(View.GONE, map.findViewById(R.id.conIdlPair).getVisibility());
		assertFalse(map.findViewById(R.id.btnIdlConf).isEnabled());
	}

	/**
	 * Builds a MotionEvent from flat x,y pairs, one pointer per pair with ids 0, 1, and so on. For
	 * example, four floats make two pointers at (x0,y0) and (x1,y1).
	 */
	private static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// Arguments after the coordinates: meta state 0, button state 0, precision 1 in x and y,
		// device 0, edge flags 0, source 0 and flags 0.
		return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pictureOpensFullSizeZoomsAndCloses() throws Exception {
		share(1, 100, 1, "Ann");
		share(2, 200, 1, "Bob");
		openPanel();
		// The first picture is saved as imgs/<uid>/<time>.jpg; the test waits until it is on disk
		// before tapping it.
		waitFor(() -> new File(AppStorage.packageDir + "/imgs/1/100.jpg").isFile());
		map.findViewById(R.id.imgFav1).performClick();
		View full = map.findViewById(R.id.con_picFav);
		assertEquals(View.VISIBLE, full.getVisibility());

		ImageView img = map.findViewById(R.id.viewImageFav);
		// The image must be laid out before its matrix changes under touch.
		waitFor(() -> img.getWidth() > 0);
		float[] before = new float[9], after = new float[9];
		new Matrix(img.getImageMatrix()).getValues(before);
		img.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// The second finger goes down; its pointer index 1 is shifted into the action.
		img.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 150));
		// The fingers spread from about 71 px apart to about 283 px apart, about 4 times, so the
		// scale more than doubles.
		img.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50, 250, 250));
		new Matrix(img.getImageMatrix()).getValues(after);
		assertTrue(after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X] * 2);

		map.findViewById(R.id.btnCloseFav).performClick();
		assertEquals(View.GONE, full.getVisibility());
	}

	@Test
	public void nameUnderAPictureOpensThatShare() throws Exception {
		share(1, 100, 1, "Ann");
		share(2, 200, 1, "Bob");
		openPanel();
		waitForTitle(R.string.Beauty);
		// The name under the second picture belongs to the share by uid 2 at time 200.
		map.findViewById(R.id.txtBY2).performClick();
		GoogleMap[] gm = new GoogleMap[1];
		((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> gm[0] = m);
		// getMapAsync hands over the map; the test waits for the share's marker.
		waitFor(() -> !gm[0].getMarkers().isEmpty());
		Marker marker = gm[0].getMarkers().get(0);
		// The marker tag is <uid>/<time> and the title is the post text; the camera centres on the
		// share's longitude, and the panel closes.
		assertEquals("2/200", marker.getTag());
		assertEquals("post 200", marker.getTitle());
		assertEquals(114.3, gm[0].getCameraPosition().target.longitude, 1e-6);
		assertEquals(View.GONE, map.findViewById(R.id.conIdeal).getVisibility());
	}

	@Test
	public void rankingListsThePicturesByWins() throws Exception {
		share(1, 100, 1, "Ann");
		share(2, 200, 1, "Bob");
		share(2, 300, 1, "Bob");
		// Votes by other users on the three category-1 shares: iid 3 wins twice, iid 1 once and
		// iid 2 never.
		request("soc_idlWin {\"uid\":\"50\",\"fid1\":\"1\",\"fid2\":\"3\",\"win\":\"3\"}");
		request("soc_idlWin {\"uid\":\"51\",\"fid1\":\"2\",\"fid2\":\"3\",\"win\":\"3\"}");
		request("soc_idlWin {\"uid\":\"51\",\"fid1\":\"1\",\"fid2\":\"2\",\"win\":\"1\"}");
		openPanel();
		waitForTitle(R.string.Beauty);
		shadowOf(map).clickMenuItem(R.id.menuIdlRank);
		// The ranking opens as an AlertDialog; its adapter fills once the server answers.
		ListView list = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		waitFor(() -> list.getAdapter().getCount() == 3);
		String[] rows = new String[3];
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows[i] = ((TextView) row.findViewById(R.id.txtRank)).getText() + " " + ((TextView) row.findViewById(R.id.txtName)).getText()
					+ " " + ((TextView) row.findViewById(R.id.txtCounts)).getText();
		}
		// Rows are ordered by wins: the poster of iid 3 with 2, then iid 1 with 1, then iid 2 with
		// 0.
		assertEquals("1 Bob 2 votes", rows[0]);
		assertEquals("2 Ann 1 votes", rows[1]);
		assertEquals("3 Bob 0 votes", rows[2]);
		// The top entry's picture is downloaded to imgs/2/300.jpg as well.
		waitFor(() -> new File(AppStorage.packageDir + "/imgs/2/300.jpg").isFile());
	}

	@Test
	public void withoutTheServerThePanelSaysSo() {
		// With the server stopped, opening the panel shows CannotConnecttoServer as a toast.
		server.stop();
		openPanel();
		waitFor(() -> map.getString(R.string.CannotConnecttoServer).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRankNotYetStoredIsKept() {
		DBIdeal db = new DBIdeal(ctx);
		// Updating a rank that isn't stored yet still adds it: wins 3 can be read back for
		// category 5 and id 1.
		assertTrue(db.updateRank(5, 1, 3) > 0);
		Cursor c = db.getRank(5, 1);
		assertTrue(c.moveToFirst());
		assertEquals(3, c.getLong(c.getColumnIndexOrThrow("wins")));
		c.close();
		db.close();
	}
}
