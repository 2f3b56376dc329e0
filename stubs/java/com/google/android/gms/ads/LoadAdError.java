// Stand-in for the Google Mobile Ads load error (play-services-ads, an ad service): the reason an
// ad was not loaded.
package com.google.android.gms.ads;

public final class LoadAdError {

    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
