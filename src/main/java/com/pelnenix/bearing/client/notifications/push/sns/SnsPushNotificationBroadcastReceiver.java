package com.pelnenix.bearing.client.notifications.push.sns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.pelnenix.bearing.client.notifications.push.PushNotificationManager;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;

/**
 * Routes push-related broadcasts to the PushNotificationManager. The action strings here must
 * match those added in buildIntentFilter, or the broadcast is ignored.
 */
public class SnsPushNotificationBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = SnsPushNotificationBroadcastReceiver.class.getSimpleName();
    private static final boolean DEBUG = DebugConstants.DEBUG_PUSH;
    private PushNotificationManager manager;

    public SnsPushNotificationBroadcastReceiver(PushNotificationManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A push message was received; hand its payload to the manager.
        if ("pushMessageReceived".equals(intent.getAction())) {
            // getBundleExtra returns null when "bundlePushMessage" is absent, and that null is
            // passed on as is.
            Bundle extras = intent.getBundleExtra("bundlePushMessage");

            manager.onPushReceived(context, extras);
        }
        // The push token needs to be refreshed.
        else if ("pushTokenRefreshed".equals(intent.getAction())) {
            manager.onTokenRefreshed();
        }
        // Push notifications were enabled or disabled.
        else if ("actionEnablePushMessages".equals(intent.getAction())) {
            // A missing "pushMessagingEnabled" extra reads as false, so such a broadcast disables
            // push.
            boolean enabled = intent.getBooleanExtra("pushMessagingEnabled", false);
            if (DEBUG) {
                CCLogger.log(TAG, "Push Notifications Enabled: " + enabled);
            }
            if (enabled) {
                manager.enablePushNotifications();
            } else {
                manager.disablePushNotifications();
            }
        }
    }

    /**
     * Gets the Intent Filter that is used to filter the Intents that are received by your {@link android.content.BroadcastReceiver}.
     *
     * @return - {@link android.content.IntentFilter} with appropriate Intent Actions.
     */
    public IntentFilter buildIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("pushMessageReceived");
        filter.addAction("pushTokenRefreshed");
        filter.addAction("actionEnablePushMessages");
        // Under Android's category matching, an intent with no categories still matches this
        // filter. An intent that carries categories matches only if each one is listed here.
        filter.addCategory("mobile.appYOUR_APPLICATION_ID");
        return filter;
    }
}
