/*
 * Refreshes the stored user token with one background POST to the token endpoint.
 * fetchNewUserToken checks for a context and a signed-in user, sends the current token and the
 * user id, and on a successful reply overwrites the token in PrefManager; errors are only logged.
 */
package com.raldevia.pavika.services;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for a fresh token for the signed-in user and stores it. Runs in the background
 * with no dialog; when nobody is signed in, or the call fails, the stored token stays as it is.
 */
public class NewDeviceLogin {

    public static void fetchNewUserToken(Context context) {
        if (context == null) return;
        PrefManager prefManager = new PrefManager(context);
        // A user id of 0 is taken to mean nobody is signed in, so no request is sent.
        if (prefManager.getUserId() == 0) return;

        RequestQueue queue = AppRequestQueue.get(context);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                UrlEndPoints.TOKEN_URL,
                response -> {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // optBoolean treats a missing or non-boolean "success" as false, so such a
                        // reply changes nothing.
                        if (jsonResponse.optBoolean("success", false)) {
                            // A missing data object or token throws and is caught below, which
                            // leaves the old token in place.
                            prefManager.setUserTokenId(jsonResponse.getJSONObject("data").getString("token"));
                        }
                    } catch (Exception e) {
                        Log.e("API_ERROR_TOKEN", e.toString());
                    }
                },
                error -> Log.e("API_ERROR_TOKEN", error.toString())) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The current stored token authorizes the call, read when Volley sends it.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(prefManager.getUserId()));
                return params;
            }
        };
        queue.add(stringRequest);
    }
}
