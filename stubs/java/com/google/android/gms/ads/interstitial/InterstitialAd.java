// Stand-in for the Google Mobile Ads interstitial (play-services-ads, an ad service not served by
// Maven Central): no ad is ever filled, so load() tells the callback on the main thread that
// loading failed, and no ad is shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError("No ad to show.")));
    }

    public abstract void show(Activity activity);
}
