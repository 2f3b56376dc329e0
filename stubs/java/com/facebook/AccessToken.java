// Stand-in for Facebook's login SDK (sign-in service, not rebuilt here): the access token of the
// logged-in account. The current token lives in this process only (nothing is remembered across
// processes); changing it notifies every tracking AccessTokenTracker.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.List;

public final class AccessToken {

    /** Lifetime of a token the stand-in issues: 60 days. */
    public static final long LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static final Object LOCK = new Object();
    private static AccessToken current;

    private final String userId;
    private final long expiresAt;

    /** Stand-in extra: a token for the account userId, expiring at expiresAtMillis (epoch ms). */
    public AccessToken(String userId, long expiresAtMillis) {
        this.userId = userId;
        this.expiresAt = expiresAtMillis;
    }

    public static AccessToken getCurrentAccessToken() {
        synchronized (LOCK) {
            return current;
        }
    }

    /** Replaces the current token (null logs out) and notifies the trackers. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old;
        synchronized (LOCK) {
            old = current;
            current = token;
        }
        if (old == token)
            return;
        List<AccessTokenTracker> trackers = AccessTokenTracker.tracking();
        Runnable notify = () -> {
            for (AccessTokenTracker t : trackers) {
                if (t.isTracking())
                    t.onCurrentAccessTokenChanged(old, token);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper())
            notify.run();
        else
            new Handler(Looper.getMainLooper()).post(notify);
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    @Override
    public String toString() {
        return "AccessToken{userId=" + userId + ", expires=" + new Date(expiresAt) + "}";
    }
}
