package com.google.ads.mediation.tad;

import com.google.ads.mediation.NetworkExtras;

/**
 * This class is required by AdMob.
 */
public final class TadExtras implements NetworkExtras {

    // Just a marker class.  This adapter has no extras.
}
