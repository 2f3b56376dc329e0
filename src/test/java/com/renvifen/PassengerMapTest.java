package com.renvifen;

import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.renvifen.activities.PassengerMap;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PassengerMapTest extends AppTest {

	@Test
	public void opensOnTheMapAtTheLastLocation() {
		HelperSetting.saveSetting(ctx, new LatLng(22.25, 114.15));
		ActivityController<PassengerMap> screen = Robolectric.buildActivity(PassengerMap.class).setup();
		assertTrue(PassengerMap.instanceNotNull());
		SupportMapFragment fragment = (SupportMapFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.map);
		GoogleMap[] map = new GoogleMap[1];
		fragment.getMapAsync(m -> map[0] = m);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(22.25, map[0].getCameraPosition().target.latitude, 1e-4);
		assertEquals(114.15, map[0].getCameraPosition().target.longitude, 1e-4);
		screen.destroy();
		assertFalse(PassengerMap.instanceNotNull());
	}
}
