// Stand-in for the Google Mobile Ads banner sizes (play-services-ads, an ad service): the two
// sizes the app asks for, as plain tokens.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
    public static final AdSize LARGE_BANNER = new AdSize();

    private AdSize() {
    }
}
