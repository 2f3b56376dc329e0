// Stand-in for Facebook's login SDK (sign-in service, not rebuilt here). The Facebook account a
// device would log in with is given by the run (a test or a launcher) through setDeviceAccount —
// a profile JSON with id, name, email, gender, location{name,country} — never by the app.
// A login (LoginButton click) makes that account's token current, or is cancelled without one.
// Nothing is remembered across processes.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private static final Object LOCK = new Object();
    private static JSONObject deviceAccount;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Stand-in extra: the Facebook account on this "device" (copied; must have a non-empty "id").
     * null removes it, after which logins are cancelled and Graph requests find no profile.
     */
    public static void setDeviceAccount(JSONObject profile) {
        JSONObject copy = null;
        if (profile != null) {
            if (profile.optString("id", "").isEmpty())
                throw new IllegalArgumentException("profile needs an id");
            copy = copyOf(profile);
        }
        synchronized (LOCK) {
            deviceAccount = copy;
        }
    }

    /** Stand-in extra: a copy of the device account's profile when its id is userId, else null. */
    public static JSONObject findAccount(String userId) {
        synchronized (LOCK) {
            if (deviceAccount == null || userId == null
                    || !userId.equals(deviceAccount.optString("id")))
                return null;
            return copyOf(deviceAccount);
        }
    }

    /**
     * Stand-in extra, what a LoginButton click runs: with a device account its token becomes the
     * current one (trackers notified) and callback.onSuccess follows; without, callback.onCancel.
     */
    public void logInWithDeviceAccount(Collection<String> permissions,
                                       FacebookCallback<LoginResult> callback) {
        String id;
        synchronized (LOCK) {
            id = deviceAccount == null ? null : deviceAccount.optString("id");
        }
        if (id == null) {
            if (callback != null)
                callback.onCancel();
            return;
        }
        AccessToken token = new AccessToken(id,
                System.currentTimeMillis() + AccessToken.LIFETIME_MILLIS);
        AccessToken.setCurrentAccessToken(token);
        if (callback != null)
            callback.onSuccess(new LoginResult(token));
    }

    private static JSONObject copyOf(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
