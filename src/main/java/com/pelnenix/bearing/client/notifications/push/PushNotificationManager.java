/*
 * Stores each non-null push message as an unread notification and posts a system notification that
 * opens the main screen. It also keeps the device's push endpoint in step with the user's push
 * setting. The constructor registers a local broadcast receiver built around this manager, and
 * unregister removes it, so the two calls pair up. The "push_enabled" preference is written by the
 * enable and disable methods and read by onTokenRefreshed, so a refreshed token is sent on only
 * while push is on.
 */
package com.pelnenix.bearing.client.notifications.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.model.Notification;
import com.pelnenix.bearing.client.model.SyncDateHelper;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.notifications.push.sns.SnsPushNotificationBroadcastReceiver;
import com.pelnenix.stubs.push.PushProvider;
import com.pelnenix.stubs.push.SnsClient;
import com.pelnenix.util.date.DateFormatterConstants;

import java.util.Date;

import mobile.app1NjI4AWo6e.R;

/**
 * Handles push messages and the device's registration for them. A message's bundle holds
 * "message", and may hold "nx_url" and "published_at".
 */
public class PushNotificationManager {

    private static final String CHANNEL_ID = "push";

    private final Context context;
    private final SnsPushNotificationBroadcastReceiver receiver;

    public PushNotificationManager(Context context) {
        this.context = context;
        receiver = new SnsPushNotificationBroadcastReceiver(this);
        // Registered on the local broadcast manager, so the receiver hears broadcasts sent within
        // this app process only.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, receiver.buildIntentFilter());
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Stores the message as an unread notification and shows it; a null bundle is no message.
     */
    public void onPushReceived(Context context, Bundle message) {
        if (message == null) {
            return;
        }
        String text = message.getString("message");
        // A message without "published_at" is stamped with the current time, formatted in UTC.
        Notification.insertUnread(text, message.getString("nx_url"),
                message.getString("published_at", SyncDateHelper.formatDate(new Date(), DateFormatterConstants.UTC_TZ)));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O on, a notification needs a channel; creating a channel whose id already
        // exists leaves it as it is, so repeating this on each message is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent openList = PendingIntent.getActivity(context, 0,
                new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, "nx://home"), PendingIntent.FLAG_IMMUTABLE);
        // The id is the millisecond clock cast to int, so messages posted at different
        // milliseconds get separate entries instead of replacing one another.
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(openList)
                .setAutoCancel(true)
                .build());
    }

    public void onTokenRefreshed() {
        // The default of true means a device that never changed the setting registers its new
        // token.
        if (ApplicationSettings.getPreferences().getBoolean("push_enabled", true)) {
            SnsClient.createEndpoint(PushProvider.getToken(context));
        }
    }

    public void enablePushNotifications() {
        ApplicationSettings.getPreferences().edit().putBoolean("push_enabled", true).apply();
        SnsClient.createEndpoint(PushProvider.getToken(context));
    }

    public void disablePushNotifications() {
        ApplicationSettings.getPreferences().edit().putBoolean("push_enabled", false).apply();
        SnsClient.deleteEndpoint(PushProvider.getToken(context));
    }
}
