package com.pelnenix.bearing.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.client.model.EventSetting;

/**
 * App-wide settings kept in shared preferences: the server's base URL and the event the app is
 * for. A feature is switched on by the event's setting of its name.
 */
public class ApplicationSettings {

    public static SharedPreferences getPreferences() {
        return ApplicationDelegate.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static boolean isFeatureEnabled(String feature) {
        return Boolean.parseBoolean(EventSetting.getSettingValueForName(feature, false));
    }

    public static String getServerBaseUrl() {
        return getPreferences().getString("server_base_url", "http://localhost:8480");
    }

    public static String getEventOid() {
        return getPreferences().getString("event_oid", "event-1");
    }
}
