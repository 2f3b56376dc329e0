// Stand-in for Google Maps' map object (play-services-maps, a map renderer not rebuilt here):
// nothing is drawn; it keeps the camera (zoom held within [getMinZoomLevel, getMaxZoomLevel],
// tilt within [0, 90], bearing within [0, 360)) and the markers it is given, which getMarkers()
// shows to the tests. Camera changes apply at once (no animation).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private final List<Marker> markers = new ArrayList<>();

    /** Stand-in extra: a map without a fragment (SupportMapFragment makes its own). */
    public GoogleMap() {
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.applyTo(camera);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        float tilt = Math.max(0f, Math.min(90f, next.tilt));
        float bearing = ((next.bearing % 360f) + 360f) % 360f;
        camera = new CameraPosition(next.target, zoom, tilt, bearing);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        markers.add(m);
        return m;
    }

    /** Stand-in extra (tests read it): the markers now on the map, in the order added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }
}
