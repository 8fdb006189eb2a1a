package com.pelnenix.bearing.net.httpclient;

public class HttpClientManager {

    private static final HttpClient client = new HttpClient();

    /**
     * The client keeps no state between requests, so one serves every thread.
     */
    public static HttpClient getThreadSafeClient() {
        return client;
    }
}
