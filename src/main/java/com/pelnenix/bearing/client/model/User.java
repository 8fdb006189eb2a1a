package com.pelnenix.bearing.client.model;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;

import org.json.JSONObject;

/**
 * The signed-in user. The ident is empty until someone signs in.
 */
public class User {

    private static final User instance = new User();

    public static User getInstance() {
        return instance;
    }

    public String getIdent() {
        return ApplicationSettings.getPreferences().getString("user_ident", "");
    }

    public String getName() {
        return ApplicationSettings.getPreferences().getString("user_name", "");
    }

    /**
     * Signs in the user that the server's answer names, tells the app and downsyncs the user's data.
     */
    public void signIn(JSONObject user) {
        ApplicationSettings.getPreferences().edit()
                .putString("user_ident", user.optString("ident"))
                .putString("user_name", user.optString("name"))
                .apply();
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(new Intent("com.pelnenix.userUpdated"));
        SynchronizationClient.getInstance().sync();
    }
}
