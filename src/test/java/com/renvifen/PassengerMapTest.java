/*
 * Tests the map screen, PassengerMap, for a logged-in user: where the camera opens, how a
 * simulated device fix reaches the server's nearby search, and how resume applies the
 * keep-screen-on and exit settings. open stores the user id and login flag before setup. map gets
 * the GoogleMap from the fragment by idling the main looper until getMapAsync calls back.
 */
package com.renvifen;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.WindowManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.renvifen.activities.PassengerMap;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PassengerMapTest extends AppTest {

	/** The map screen of a logged-in user. */
	private ActivityController<PassengerMap> open(long me) {
		// The cast boxes the id so the Long overload of saveSetting is chosen.
		HelperSetting.saveSetting(ctx, R.string.key_IDuser, (Long) me);
		HelperSetting.saveSetting(ctx, R.string.key_logined, 1);
		return Robolectric.buildActivity(PassengerMap.class).setup();
	}

	private static GoogleMap map(PassengerMap screen) {
		SupportMapFragment fragment = (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map);
		// A one-element array lets the lambda hand out the map. Idling the looper runs the
		// callback so map[0] is set before it is returned.
		GoogleMap[] map = new GoogleMap[1];
		fragment.getMapAsync(m -> map[0] = m);
		shadowOf(Looper.getMainLooper()).idle();
		return map[0];
	}

	@Test
	public void opensOnTheMapAtTheLastLocation() {
		// A stored last location must become the camera target, within 1e-4 degrees.
		HelperSetting.saveSetting(ctx, new LatLng(22.25, 114.15));
		ActivityController<PassengerMap> screen = open(1);
		assertTrue(PassengerMap.instanceNotNull());
		assertEquals(22.25, map(screen.get()).getCameraPosition().target.latitude, 1e-4);
		assertEquals(114.15, map(screen.get()).getCameraPosition().target.longitude, 1e-4);
		screen.destroy();
		// Destroying the screen clears the static instance that instanceNotNull checks.
		assertFalse(PassengerMap.instanceNotNull());
	}

	/**
	 * Bob (1002) sends his position; Ann (1001), with visible to others as given, gets her device's fix
	 * (22.30, 114.17) on the map screen and opens Users nearby. What Bob then gets near him (0.01° north).
	 */
	private JsonArray nearBobAfterAnnsFix(int annVisible) throws Exception {
		request("regis {\"Login\":\"+85290000001\",\"Password\":\"secret1\",\"Name\":\"Ann\"}");
		request("regis {\"Login\":\"+85290000002\",\"Password\":\"secret1\",\"Name\":\"Bob\"}");
		// Bob's position request is sent twice: once to put him on the server, and again after
		// Ann's fix to read who is near him.
		String bob = "soc_getByLoc {\"uid\":1002,\"lat\":22.31,\"lng\":114.17}";
		request(bob);
		shadowOf((Application) ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		HelperSetting.saveSetting(ctx, R.string.key_cansee, annVisible);
		PassengerMap screen = open(1001).get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.30);
		fix.setLongitude(114.17);
		// The fix goes to the location manager's listeners, and idling lets the screen handle it
		// and move the camera to 22.30.
		shadowOf(ctx.getSystemService(LocationManager.class)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(22.30, map(screen).getCameraPosition().target.latitude, 1e-4);
		shadowOf(screen).clickMenuItem(R.id.menuByLoc);
		// Waits until the Users nearby dialog lists its single row, so Ann's request with her fix
		// has been answered.
		waitFor(() -> ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getCount() == 1);
		// The reply is "soc_getByLoc " followed by a JSON array of the users near Bob.
		return JsonParser.parseString(request(bob).substring("soc_getByLoc ".length())).getAsJsonArray();
	}

	@Test
	public void theDevicesPositionCentresTheMapAndReachesUsersNearby() throws Exception {
		JsonArray near = nearBobAfterAnnsFix(1);
		assertEquals(1, near.size());
		assertEquals("Ann", near.get(0).getAsJsonObject().get("Name").getAsString());
		// Ann is 0.01° of latitude south of Bob. At about 111.2 km per degree that is about 1112
		// m, checked to within 5 m.
		assertEquals(1112, near.get(0).getAsJsonObject().get("distance").getAsDouble(), 5);
	}

	@Test
	public void notVisibleToOthersLeavesMeOutOfTheirUsersNearby() throws Exception {
		// With key_cansee 0, Ann's own search still runs but she is left out of Bob's result.
		assertEquals(0, nearBobAfterAnnsFix(0).size());
	}

	@Test
	public void resumingKeepsTheScreenOnAsSetAndFinishesAfterAnExit() {
		ActivityController<PassengerMap> screen = open(1);
		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// The keep-screen-on flag starts set. After key_preventSleep is saved as 0, the next
		// resume clears it.
		assertTrue((screen.get().getWindow().getAttributes().flags & keepOn) != 0);
		HelperSetting.saveSetting(ctx, R.string.key_preventSleep, 0);
		screen.pause().resume();
		assertEquals(0, screen.get().getWindow().getAttributes().flags & keepOn);
		assertFalse(screen.get().isFinishing());
		HelperSetting.saveSetting(ctx, R.string.key_exit, 1); // as SelectLang sets it
		// With key_exit 1 saved, the next resume finishes the screen.
		screen.pause().resume();
		assertTrue(screen.get().isFinishing());
	}
}
