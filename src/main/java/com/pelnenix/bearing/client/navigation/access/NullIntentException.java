package com.pelnenix.bearing.client.navigation.access;

/**
 * No activity on the device can take the intent for a url.
 */
public class NullIntentException extends Exception {

    public NullIntentException(String url) {
        super("No activity for " + url);
    }
}
