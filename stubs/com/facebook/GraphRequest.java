// Stand-in for the Facebook SDK's sign-in (com.facebook, com.facebook.login), which Maven Central
// does not serve. The sign-in screen and the Graph server are not rebuilt.
// There is no Graph server here, so a request completes with a null user.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject user, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    // No Graph server reads the fields asked for.
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        // This calls back before returning, while the SDK answers later.
        callback.onCompleted(null, new GraphResponse());
    }
}
