// Stand-in for Google Maps' camera move description (play-services-maps, a map renderer not
// rebuilt here): made by CameraUpdateFactory, applied by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final CameraPosition position; // whole new position, or null
    private final LatLng target;           // new target, when position is null
    private final Float zoom;              // new zoom, or null to keep the current one

    CameraUpdate(CameraPosition position, LatLng target, Float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    /** The camera after this update, starting from current. */
    CameraPosition applyTo(CameraPosition current) {
        if (position != null)
            return position;
        CameraPosition.Builder b = new CameraPosition.Builder(current).target(target);
        if (zoom != null)
            b.zoom(zoom);
        return b.build();
    }

    @Override
    public String toString() {
        return position != null ? "CameraUpdate{" + position + "}"
                : "CameraUpdate{target=" + target + (zoom != null ? ", zoom=" + zoom : "") + "}";
    }
}
