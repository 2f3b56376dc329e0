// Stand-in for Google Play services' availability checker (play-services-base, a host service not
// rebuilt here): the stand-in host is always present, so the check answers ConnectionResult.SUCCESS.
// Only the members the app calls: getInstance, isGooglePlayServicesAvailable, isUserResolvableError,
// getErrorDialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    protected GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** The stand-in services are part of this build, so they are always there. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Errors a user could fix (install, update or enable the services). */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED
                || errorCode == ConnectionResult.SERVICE_INVALID;
    }

    /**
     * A dialog telling the user what is wrong, or null when the code is not an error.
     * The request code is not used: the stand-in dialog only informs.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS)
            return null;
        String what;
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                what = "Google Play services is missing.";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                what = "Google Play services must be updated.";
                break;
            case ConnectionResult.SERVICE_DISABLED:
                what = "Google Play services is disabled.";
                break;
            default:
                what = "Google Play services is not available (error " + errorCode + ").";
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(what)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
