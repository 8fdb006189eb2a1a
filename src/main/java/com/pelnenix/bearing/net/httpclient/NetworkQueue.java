/*
 * Keeps one Volley request queue for the app, created lazily on the application context. It also
 * defines a JSON request type whose headers are only those added to it.
 */
package com.pelnenix.bearing.net.httpclient;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.pelnenix.bearing.client.ApplicationDelegate;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's Volley request queue; its answers arrive on the main thread.
 */
public class NetworkQueue {

    private static NetworkQueue instance;
    private final RequestQueue requestQueue;

    private NetworkQueue() {
        requestQueue = Volley.newRequestQueue(ApplicationDelegate.getContext());
    }

    /**
     * Synchronized so that two threads asking at once still share a single queue.
     */
    public static synchronized NetworkQueue getInstance() {
        if (instance == null) {
            instance = new NetworkQueue();
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * A JSON request that sends the headers added to it.
     */
    public static class CCJsonObjectRequest extends JsonObjectRequest {

        private final Map<String, String> headers = new HashMap<>();

        public CCJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, jsonRequest, listener, errorListener);
        }

        public void addHeader(String name, String value) {
            // Adding a name again replaces its value.
            headers.put(name, value);
        }

        @Override
        public Map<String, String> getHeaders() {
            // Volley asks for this when sending, and this map takes the place of the superclass's
            // headers instead of adding to them.
            return headers;
        }
    }
}
