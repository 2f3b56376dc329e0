// Stand-in for Facebook's Graph API client (a web service, not rebuilt here): the answer to a
// GraphRequest, either the JSON object asked for or an error message.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final GraphRequest request;
    private final JSONObject object;
    private final String error;

    GraphResponse(GraphRequest request, JSONObject object, String error) {
        this.request = request;
        this.object = object;
        this.error = error;
    }

    public GraphRequest getRequest() {
        return request;
    }

    /** The answered object, or null when the request failed. */
    public JSONObject getJSONObject() {
        return object;
    }

    /** Stand-in extra: why the request failed, or null on success. */
    public String getErrorMessage() {
        return error;
    }

    @Override
    public String toString() {
        return error != null ? "GraphResponse{error=" + error + "}" : "GraphResponse{" + object + "}";
    }
}
