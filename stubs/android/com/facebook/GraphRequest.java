/*
 * Stand-in for the Facebook SDK's Graph request: there is no Graph API here; the me-request answers
 * on the main thread with {id, name, email} of the profile held by the access token.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * A "fields" parameter (comma-separated) limits the answer to those of id, name and email.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers later on the main looper, as the real request does after its network call.
     */
    public void executeAsync() {
        final JSONObject object;
        final GraphResponse response;
        if (accessToken == null) {
            object = null;
            response = new GraphResponse(null, "No access token: not signed in");
        } else {
            object = meObject();
            response = new GraphResponse(object, null);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(object, response);
                }
            }
        });
    }

    private JSONObject meObject() {
        String fields = parameters == null ? null : parameters.getString("fields");
        List<String> wanted = TextUtils.isEmpty(fields) ? null : Arrays.asList(fields.replace(" ", "").split(","));
        JSONObject object = new JSONObject();
        try {
            if (wanted == null || wanted.contains("id")) {
                object.put("id", accessToken.getUserId());
            }
            if (wanted == null || wanted.contains("name")) {
                object.put("name", accessToken.getName());
            }
            // Like the Graph API, an account without an e-mail has no "email" key.
            if ((wanted == null || wanted.contains("email")) && !TextUtils.isEmpty(accessToken.getEmail())) {
                object.put("email", accessToken.getEmail());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }
}
