// Stand-in for the Facebook Android SDK's GraphResponse (the Graph API is not reachable here).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject object;
    private final FacebookException error;

    public GraphResponse(JSONObject object, FacebookException error) {
        this.object = object;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    public FacebookException getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + (error != null ? error.getMessage() : String.valueOf(object)) + "}";
    }
}
