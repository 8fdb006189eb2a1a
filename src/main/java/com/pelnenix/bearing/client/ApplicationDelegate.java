package com.pelnenix.bearing.client;

import android.app.Application;
import android.content.Context;

import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.notifications.push.PushNotificationManager;

/**
 * The app's Application: holds the application context, starts push handling and the first
 * downsync.
 */
public class ApplicationDelegate extends Application {

    private static Context context;
    private PushNotificationManager pushNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        pushNotificationManager = new PushNotificationManager(this);
        SynchronizationClient.getInstance().sync();
    }

    @Override
    public void onTerminate() {
        // Only emulated processes are terminated; a device just kills the process.
        pushNotificationManager.unregister();
        super.onTerminate();
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isTablet() {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
