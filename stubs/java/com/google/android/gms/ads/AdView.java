// Stand-in for the Google Mobile Ads banner view (play-services-ads, an ad service not served by
// Maven Central): a plain empty View that keeps its size, unit id and last request and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdSize adSize;
    private String adUnitId;
    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public void pause() {
    }

    public void destroy() {
        request = null;
    }
}
