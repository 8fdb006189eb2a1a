/*
 * Keeps header names and values in insertion order; setting a name again replaces its value, and
 * getHeaders returns the live map.
 */
package com.pelnenix.bearing.net.httpclient;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders {

    private final Map<String, String> headers = new LinkedHashMap<>();

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
