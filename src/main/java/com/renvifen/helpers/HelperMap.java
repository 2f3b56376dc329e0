/*
 * Static helpers for the map screen: they animate a map camera to a point with a preset or
 * explicit zoom, and they check the fine-location permission and the location providers. checkGPS
 * ties the checks together. With permission granted, it verifies that GPS or network location is
 * on and otherwise shows a settings alert. Without permission, it asks for it through a request
 * throttled by the shared lastrequest timestamp. Request code 10002 equals
 * HelperPermission.MY_PERM_ACCESS_FINE_LOCATION, so the activity receives one code whichever path
 * asked.
 */
package com.renvifen.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class HelperMap {
    private static final int FINE_LOCATION = 10002;
    private static final String PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Starts at class-load time, so requestLocPermission makes no request during the first minute
     * after this class is first used.
     */
    private static long lastrequest = System.currentTimeMillis();

    public static void changeCamera(GoogleMap googleMap, LatLng latLng, float zoom, float tilt) {
        try {
            CameraPosition currentPlace = googleMap.getCameraPosition();
            // Seeding the builder from the current position keeps the current bearing, and also
            // the current zoom when no branch below sets one.
            CameraPosition.Builder builder = new CameraPosition.Builder(currentPlace);
            builder.target(latLng).tilt(tilt);
            float maxZoom = googleMap.getMaxZoomLevel();
            // Zoom values 1, 2, 3 and 999 are presets relative to the map's maximum; with a
            // maximum of 21 they give 14, 17.5, about 18.67 and 21. Any other value is used only
            // when it lies strictly between the minimum and maximum zoom; otherwise the current
            // zoom is kept.
            if (zoom==1) {
                builder.zoom(maxZoom / 1.5f);
            }
            else if (zoom==2) {
                builder.zoom(maxZoom / 1.2f);
            }
            else if (zoom==3) {
                builder.zoom(maxZoom / 1.125f);
            }
            else if (zoom==999) {
                builder.zoom(maxZoom);
            }
            else if (zoom>googleMap.getMinZoomLevel() && zoom<maxZoom) {
                builder.zoom(zoom);
            }
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean locationPermissionGranted(Context ctx) {
        int result = ContextCompat.checkSelfPermission(ctx, PERMISSION);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static void checkLocactionPermission(Activity activity) {
        HelperPermission.checkAndRerquestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, FINE_LOCATION);
    }

    // Requests the permission at most once per minute
    private static void requestLocPermission(Activity activity) {
        if (System.currentTimeMillis() - lastrequest > 60000) {
            lastrequest = System.currentTimeMillis();
            ActivityCompat.requestPermissions(activity,
                    new String[]{PERMISSION},
                    FINE_LOCATION);
        }
    }

    public static void checkGPS(LocationManager locationManager, Activity activity, boolean shoudlRequestGPS) {
        if (locationPermissionGranted(activity)) {
            boolean isGPSEnabled;
            boolean isNetworkEnabled;

            if (locationManager==null)
                locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isGPSEnabled && !isNetworkEnabled)
                Helper.showSettingsAlert(activity);
        }
        else if (shoudlRequestGPS)
            requestLocPermission(activity);
    }
}
