// Stand-in for Firebase Analytics (firebase-analytics, a reporting service not rebuilt here):
// nothing is reported; the collection switch the app sets is remembered for the process.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (context == null)
            throw new NullPointerException("context");
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Stand-in extra: what setAnalyticsCollectionEnabled last set (true before any call). */
    public boolean isAnalyticsCollectionEnabled() {
        return collectionEnabled;
    }
}
