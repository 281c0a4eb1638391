// Stand-in for the Facebook Android SDK's GraphRequest (the Graph API is not reachable here): a
// request completes at once with an error response and no object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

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
        this.parameters = parameters;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(null,
                new GraphResponse(null, new FacebookException("Graph API not available"))));
    }
}
