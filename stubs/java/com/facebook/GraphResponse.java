// Stand-in for Facebook's Graph API client (a web service, not rebuilt here): the answer to a
// GraphRequest, either the JSON object asked for or an error message.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject object;
    private final String error;

    GraphResponse(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }

    /** The answered object, or null when the request failed. */
    public JSONObject getJSONObject() {
        return object;
    }

    @Override
    public String toString() {
        return error != null ? "GraphResponse{error=" + error + "}" : "GraphResponse{" + object + "}";
    }
}
