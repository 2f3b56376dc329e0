// Stand-in for Google Identity's entry point (play-services-auth, a sign-in service not rebuilt
// here). The Google account a device would offer is given to the stand-in by the run (a test or a
// launcher) through setDeviceAccount; the app itself never supplies one. Nothing is kept across
// processes.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;

public final class Identity {

    private static final Object LOCK = new Object();
    private static String accountId;
    private static String accountName;

    private Identity() {
    }

    public static SignInClient getSignInClient(Activity activity) {
        return new SignInClient(activity);
    }

    /**
     * Stand-in only: the Google account on this "device" (id is the account e-mail, displayName
     * may be null). Pass a null id to remove it; sign-in is then cancelled.
     */
    public static void setDeviceAccount(String id, String displayName) {
        synchronized (LOCK) {
            accountId = id;
            accountName = id == null ? null : displayName;
        }
    }

    /** {id, displayName} of the device account, or null when there is none. */
    static String[] deviceAccount() {
        synchronized (LOCK) {
            return accountId == null ? null : new String[]{accountId, accountName};
        }
    }
}
