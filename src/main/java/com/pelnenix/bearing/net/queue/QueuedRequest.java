/*
 * Stores a request as a row of the queued_requests table and rebuilds it for sending. The public
 * constructor turns headers and parameters into JSON, and toContentValues gives the row. The
 * Cursor constructor reads a row back, and toRequest builds a FetchDataRequest from either.
 */
package com.pelnenix.bearing.net.queue;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.bearing.net.request.FetchDataRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request stored in the queue until upsync sends it. Byte values are kept as Base64, as the
 * form sends them.
 */
public class QueuedRequest {

    /**
     * Set only when read from a row; a newly built request keeps 0, and toContentValues leaves it
     * out so the table assigns _id.
     */
    long id;
    private final String url;
    private final String method;
    private final JSONObject headers;
    private final JSONObject parameters;

    public QueuedRequest(String url, String method, HttpHeaders headers, Map<String, Object> parameters) {
        this.url = url;
        this.method = method;
        this.headers = new JSONObject(headers.getHeaders());
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            Object value = parameter.getValue();
            // Each value becomes a string: a byte array becomes one-line Base64 and anything else
            // goes through String.valueOf, so 5 becomes "5" and null becomes "null".
            values.put(parameter.getKey(), value instanceof byte[] ? Base64.encodeToString((byte[]) value, Base64.NO_WRAP) : String.valueOf(value));
        }
        this.parameters = new JSONObject(values);
    }

    QueuedRequest(Cursor cursor) throws JSONException {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        method = cursor.getString(cursor.getColumnIndexOrThrow("method"));
        // Headers and parameters are stored as JSON text and parse back here; a malformed value
        // throws JSONException.
        headers = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("headers")));
        parameters = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("parameters")));
    }

    ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("method", method);
        values.put("headers", headers.toString());
        values.put("parameters", parameters.toString());
        return values;
    }

    public FetchDataRequest toRequest() {
        FetchDataRequest request = new FetchDataRequest();
        request.setUrl(url);
        request.setMethod(method);
        for (Iterator<String> names = headers.keys(); names.hasNext(); ) {
            String name = names.next();
            request.getHeaders().setHeader(name, headers.optString(name));
        }
        Map<String, Object> values = new LinkedHashMap<>();
        for (Iterator<String> names = parameters.keys(); names.hasNext(); ) {
            String name = names.next();
            // Every parameter comes back as a string, so a Base64 value stays encoded when sent.
            values.put(name, parameters.optString(name));
        }
        request.setParameters(values);
        return request;
    }
}
