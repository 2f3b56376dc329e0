// Stand-in for Facebook's Graph API client (a web service, not rebuilt here): only the "me"
// request. It answers, posted on the main looper, with the profile of the device account
// (LoginManager.setDeviceAccount) whose id the access token carries, cut down to the "fields"
// parameter when one is set; an absent/expired token or unknown account gives a null object and
// an error in the GraphResponse.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = answer();
            if (callback != null)
                callback.onCompleted(response.getJSONObject(), response);
        });
    }

    private GraphResponse answer() {
        if (accessToken == null)
            return new GraphResponse(null, "no access token");
        if (accessToken.isExpired())
            return new GraphResponse(null, "access token expired");
        JSONObject profile = LoginManager.findAccount(accessToken.getUserId());
        if (profile == null)
            return new GraphResponse(null, "unknown user " + accessToken.getUserId());
        String fields = parameters.getString("fields");
        if (fields == null || fields.trim().isEmpty())
            return new GraphResponse(profile, null);
        JSONObject picked = new JSONObject();
        try {
            for (String f : fields.split(",")) {
                String name = f.trim();
                int cut = indexOfAny(name, "{.(");
                if (cut >= 0)
                    name = name.substring(0, cut);
                if (!name.isEmpty() && profile.has(name))
                    picked.put(name, profile.get(name));
            }
        } catch (JSONException e) {
            return new GraphResponse(null, e.toString());
        }
        return new GraphResponse(picked, null);
    }

    private static int indexOfAny(String s, String chars) {
        for (int i = 0; i < s.length(); i++)
            if (chars.indexOf(s.charAt(i)) >= 0)
                return i;
        return -1;
    }
}
