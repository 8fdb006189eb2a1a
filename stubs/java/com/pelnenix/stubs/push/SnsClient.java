package com.pelnenix.stubs.push;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Amazon SNS, which cannot be had here: it keeps, in memory, the device tokens that
 * have a platform endpoint.
 */
public class SnsClient {

    private static final Set<String> endpoints = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static void createEndpoint(String token) {
        endpoints.add(token);
    }

    public static void deleteEndpoint(String token) {
        endpoints.remove(token);
    }

    public static Set<String> getEndpoints() {
        return endpoints;
    }
}
