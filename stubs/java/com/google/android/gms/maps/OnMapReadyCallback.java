// Stand-in for Google Maps' map-ready callback (play-services-maps, a map renderer not rebuilt
// here): SupportMapFragment.getMapAsync calls it with the fragment's GoogleMap.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
