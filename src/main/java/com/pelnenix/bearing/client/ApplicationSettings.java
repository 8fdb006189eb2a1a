package com.pelnenix.bearing.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings kept in shared preferences: the server's base URL, the event the app is for
 * and the features that are switched on.
 */
public class ApplicationSettings {

    public static SharedPreferences getPreferences() {
        return ApplicationDelegate.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static boolean isFeatureEnabled(String feature) {
        return getPreferences().getBoolean("feature_" + feature, false);
    }

    public static String getServerBaseUrl() {
        return getPreferences().getString("server_base_url", "http://localhost:8480");
    }

    public static String getEventOid() {
        return getPreferences().getString("event_oid", "event-1");
    }
}
