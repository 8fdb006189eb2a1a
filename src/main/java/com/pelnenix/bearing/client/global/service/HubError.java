/*
 * Carries the HTTP status of a failed server call and maps it to a coarse HubErrorCode that
 * callers can branch on.
 */
package com.pelnenix.bearing.client.global.service;

import java.net.HttpURLConnection;

/**
 * A failed call to the server: its HTTP status, or 0 when no answer came.
 */
public class HubError extends Exception {

    public enum HubErrorCode {
        NETWORK_ERROR, NOT_AUTHORIZED, ITEM_NOT_FOUND, SERVER_ERROR
    }

    private final int httpStatus;

    public HubError(int httpStatus) {
        super("HTTP status " + httpStatus);
        this.httpStatus = httpStatus;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    /**
     * 0 maps to NETWORK_ERROR, 401 and 403 to NOT_AUTHORIZED, and 404 to ITEM_NOT_FOUND. Every
     * other status, including the 500 that RegisterAttendeeHelper creates, falls to SERVER_ERROR.
     */
    public HubErrorCode getStatusCode() {
        switch (httpStatus) {
            case 0:
                return HubErrorCode.NETWORK_ERROR;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN:
                return HubErrorCode.NOT_AUTHORIZED;
            case HttpURLConnection.HTTP_NOT_FOUND:
                return HubErrorCode.ITEM_NOT_FOUND;
            default:
                return HubErrorCode.SERVER_ERROR;
        }
    }
}
