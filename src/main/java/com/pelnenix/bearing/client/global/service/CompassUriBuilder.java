/*
 * Joins the base-URL setting, an event oid and a relative path into a server URL. For example,
 * path "sync" for event oid abc gives the base URL plus "/events/abc/sync".
 */
package com.pelnenix.bearing.client.global.service;

import android.net.Uri;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.model.Event;

/**
 * Builds the server's URLs from the base-URL setting.
 */
public class CompassUriBuilder {

    public static String getEventUrl(String eventOid, String path) {
        return ApplicationSettings.getServerBaseUrl() + "/events/" + eventOid + "/" + path;
    }

    /**
     * The oid comes from the selected event held in ApplicationSettings.
     */
    public static String getEventUrl(String path) {
        return getEventUrl(Event.getSelectedEvent().getOid(), path);
    }

    /**
     * appendQueryParameter encodes the redirect URL, so any ? or & in it stays inside the
     * parameter value.
     */
    public static String getAuthenticationUrl(String eventOid, String redirectUrl) {
        return Uri.parse(getEventUrl(eventOid, "auth")).buildUpon()
                .appendQueryParameter("redirect_url", redirectUrl).build().toString();
    }
}
