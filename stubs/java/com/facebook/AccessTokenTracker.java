// Stand-in for Facebook's login SDK (sign-in service, not rebuilt here): subclasses are told when
// the current AccessToken changes. A tracker tracks from construction until stopTracking().
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> TRACKERS = new ArrayList<>();

    private boolean tracking;

    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                        AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (TRACKERS) {
            if (!tracking) {
                TRACKERS.add(this);
                tracking = true;
            }
        }
    }

    public void stopTracking() {
        synchronized (TRACKERS) {
            TRACKERS.remove(this);
            tracking = false;
        }
    }

    public boolean isTracking() {
        synchronized (TRACKERS) {
            return tracking;
        }
    }

    /** A copy of the trackers now tracking. */
    static List<AccessTokenTracker> tracking() {
        synchronized (TRACKERS) {
            return new ArrayList<>(TRACKERS);
        }
    }
}
