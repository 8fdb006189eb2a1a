/*
 * Gives the badge number for the active event: unread notifications plus invitations whose session
 * is not in the current user's schedule. It also formats that number for display.
 */
package com.pelnenix.bearing.client.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Notification;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

/**
 * Counts what the badge stands for: unread notifications and the invitations that the user has
 * not answered by scheduling the session.
 */
public class BadgeCounter {

    public static int getTotalCount(Context context) {
        Event event = ActiveEventHelper.getActiveEvent(context);
        // Both counts read rows through the content provider's entity URIs; for example, 3 unread
        // notifications and 2 invitations to unscheduled sessions give 5.
        return count(context, EventContentProvider.buildEntityUri(event, "notifications").build(),
                "notification_state = ?", Notification.NotificationState.UNREAD.name())
                + count(context, EventContentProvider.buildEntityUri(event, "invitations").build(),
                "session_oid NOT IN (SELECT session_oid FROM schedule WHERE user_ident = ?)", User.getInstance().getIdent());
    }

    private static int count(Context context, Uri uri, String selection, String argument) {
        Cursor cursor = context.getContentResolver().query(uri, null, selection, new String[]{argument}, null);
        try {
            return cursor.getCount();
        } finally {
            // Closed in finally, so the cursor is released even if getCount throws.
            cursor.close();
        }
    }

    public static String getCountString(int count) {
        // 100 gives "99+", while 99 gives "99".
        return count > 99 ? "99+" : String.valueOf(count);
    }
}
