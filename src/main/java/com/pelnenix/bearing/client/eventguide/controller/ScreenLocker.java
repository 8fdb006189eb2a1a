package com.pelnenix.bearing.client.eventguide.controller;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Locks the screen's orientation while something must not be recreated, such as an open dialog.
 * A null activity, one that is gone already, is left alone.
 */
public class ScreenLocker {

    public static void disableScreenRotation(Activity activity) {
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    public static void enableScreenRotation(Activity activity) {
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
