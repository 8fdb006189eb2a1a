/*
 * Tests the notification list on the event guide screen. It covers row styling for read and unread
 * entries, relative timestamps, and what tapping a row opens. It also checks that a push broadcast
 * becomes a stored unread row with a badge and a system notification, that leaving the screen
 * marks rows read, and that push enable and token-refresh broadcasts add or remove the device's
 * endpoint. A third test drives NotificationsAdapter directly with a MatrixCursor to check row
 * padding, timestamp thresholds, and state and date parsing.
 */
package com.pelnenix.bearing.client.eventguide.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnenix.AppTestCase;
import com.pelnenix.bearing.client.eventguide.EventGuideActivity;
import com.pelnenix.bearing.client.model.Notification.NotificationState;
import com.pelnenix.bearing.client.model.SyncDateHelper;
import com.pelnenix.bearing.widget.BaseDrawerActivity;
import com.pelnenix.stubs.push.PushProvider;
import com.pelnenix.stubs.push.SnsClient;
import com.pelnenix.util.date.DateFormatterConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobile.app1NjI4AWo6e.R;

public class NotificationsTest extends AppTestCase {

    /**
     * Formats the moment the given number of seconds before now in UTC with the sync date format,
     * so tests can give rows fixed ages.
     */
    private static String secondsAgo(long seconds) {
        return SyncDateHelper.formatDate(new Date(System.currentTimeMillis() - seconds * 1000), DateFormatterConstants.UTC_TZ);
    }

    private static NotificationsAdapter.ViewHolder row(EventGuideActivity activity, int position) {
        // Expects the list to be the first child of R.id.container.
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        // Measures and lays out at 480×800 so the RecyclerView binds its holders. Without a layout
        // pass, findViewHolderForAdapterPosition finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Returns null when the position was not laid out within the 800 pixels.
        return (NotificationsAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void homeListStylesRowsAndOpensTheirUrls() {
        // Three rows aged 10 s, 300 s and 3 h. They are inserted in this order and expected at
        // positions 0, 1 and 2.
        insertNotification("UNREAD", "https://example.org/news", "web", secondsAgo(10));
        insertNotification("READ", "nx://schedule", "app", secondsAgo(300));
        insertNotification("READ", null, "plain", secondsAgo(3 * 3600));
        // Registers a browser activity for exactly this URL, so the web row's ACTION_VIEW intent
        // resolves when it is clicked.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/news")), browser);
        EventGuideActivity activity = Robolectric.buildActivity(EventGuideActivity.class).setup().get();

        NotificationsAdapter.ViewHolder web = row(activity, 0);
        assertEquals("web", web.notificationContent.getText().toString());
        // An unread row is bold and shows the unread icon.
        assertEquals(Typeface.DEFAULT_BOLD, web.notificationContent.getTypeface());
        assertEquals(View.VISIBLE, web.unreadIcon.getVisibility());
        // 10 seconds is under a minute, so the row reads "A few seconds ago".
        assertEquals("A few seconds ago", web.timestamps.getText().toString());
        web.contentContainer.performClick();
        // A web url opens as ACTION_VIEW with the url as its data.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/news", view.getDataString());

        NotificationsAdapter.ViewHolder app = row(activity, 1);
        // A read row uses the regular typeface, and its icon is invisible rather than gone.
        assertEquals(Typeface.DEFAULT, app.notificationContent.getTypeface());
        assertEquals(View.INVISIBLE, app.unreadIcon.getVisibility());
        // 300 s is exactly 5 minutes.
        assertEquals("5 minutes ago", app.timestamps.getText().toString());
        app.contentContainer.performClick();
        // An nx url opens the event guide activity itself with the url as data, not a browser.
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventGuideActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("nx://schedule", screen.getDataString());

        NotificationsAdapter.ViewHolder plain = row(activity, 2);
        // 3 × 3600 s gives 3 hours.
        assertEquals("3 hours ago", plain.timestamps.getText().toString());
        // A row with no url cannot be clicked.
        assertFalse(plain.contentContainer.isClickable());
    }

    /**
     * Searches the view tree depth first for the first BadgeActionView, returning null when there
     * is none.
     */
    private static BaseDrawerActivity.BadgeActionView badge(View view) {
        if (view instanceof BaseDrawerActivity.BadgeActionView) {
            return (BaseDrawerActivity.BadgeActionView) view;
        }
        // Putting instanceof in the loop condition makes a leaf view end the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            BaseDrawerActivity.BadgeActionView found = badge(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static BaseDrawerActivity.BadgeActionView badge(EventGuideActivity activity) {
        return badge(activity.getWindow().getDecorView());
    }

    @Test
    public void pushIsStoredUnreadShownAndReadAfterLeavingTheList() throws Exception {
        sync();
        ActivityController<EventGuideActivity> controller = Robolectric.buildActivity(EventGuideActivity.class).setup();
        Bundle message = new Bundle();
        message.putString("message", "Room change");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // One broadcast carries a message bundle and one does not. Since a single row and a badge
        // of 1 are expected, the bare intent must add nothing.
        manager.sendBroadcast(new Intent("pushMessageReceived").putExtra("bundlePushMessage", message));
        manager.sendBroadcast(new Intent("pushMessageReceived"));
        // Polls until a badge exists and is shown, because the row is stored and counted off the
        // main thread.
        waitFor(() -> badge(controller.get()) != null && !badge(controller.get()).isHidden());
        assertEquals("1", ((TextView) badge(controller.get()).getChildAt(0)).getText().toString());

        NotificationsAdapter.ViewHolder top = row(controller.get(), 0);
        // The adapter holds exactly one item, the pushed message.
        assertEquals(1, ((RecyclerView) top.itemView.getParent()).getAdapter().getItemCount());
        assertEquals("Room change", top.notificationContent.getText().toString());
        assertEquals(Typeface.DEFAULT_BOLD, top.notificationContent.getTypeface());
        assertEquals("A few seconds ago", top.timestamps.getText().toString());
        // The push also posts exactly one system notification.
        assertEquals(1, shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());

        // Recreation alone leaves the row unread.
        controller.recreate();
        assertEquals(Typeface.DEFAULT_BOLD, row(controller.get(), 0).notificationContent.getTypeface());
        // A full pause, stop, restart, start and resume cycle is what marks rows read and removes
        // the badge.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> badge(controller.get()) == null);
        assertNull(badge(controller.get()));
        assertEquals(Typeface.DEFAULT, row(controller.get(), 0).notificationContent.getTypeface());
        assertEquals(View.INVISIBLE, row(controller.get(), 0).unreadIcon.getVisibility());

        // The token is read once and checked against the SnsClient endpoint set after each
        // broadcast.
        String token = PushProvider.getToken(RuntimeEnvironment.getApplication());
        // Disabling removes this token's endpoint, and enabling adds it back.
        manager.sendBroadcast(new Intent("actionEnablePushMessages").putExtra("pushMessagingEnabled", false));
        // idle() runs the main looper so the receivers handle each broadcast before the asserts.
        idle();
        assertFalse(SnsClient.getEndpoints().contains(token));
        manager.sendBroadcast(new Intent("actionEnablePushMessages").putExtra("pushMessagingEnabled", true));
        idle();
        assertTrue(SnsClient.getEndpoints().contains(token));
        // Once the endpoint is deleted outside the app, a token-refresh broadcast has to register
        // it again.
        SnsClient.deleteEndpoint(token);
        manager.sendBroadcast(new Intent("pushTokenRefreshed"));
        idle();
        assertTrue(SnsClient.getEndpoints().contains(token));
    }

    @Test
    public void paddingTimestampsAndStates() {
        // The columns are the four the adapter reads. Four rows, all published now and with no
        // url, have each state's name as their message.
        MatrixCursor cursor = new MatrixCursor(new String[]{"notification_state", "nx_url", "message", "published_at"});
        for (String state : new String[]{"UNREAD", "UNREAD", "READ", "READ"}) {
            cursor.addRow(new Object[]{state, null, state, secondsAgo(0)});
        }
        NotificationsAdapter adapter = new NotificationsAdapter(cursor);
        int full = RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.notifications_list_item_padding);
        int half = RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.notifications_list_item_padding_half);
        // Padding alternates by position whatever the state: even rows get full top and half
        // bottom padding, odd rows half top and full bottom.
        int[][] expected = {{full, half}, {half, full}, {full, half}, {half, full}};
        for (int i = 0; i < 4; i++) {
            // A new holder is bound for each position, so no padding carries over from an earlier
            // bind.
            NotificationsAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
            adapter.onBindViewHolder(holder, i);
            assertEquals("top of row " + i, expected[i][0], holder.contentContainer.getPaddingTop());
            assertEquals("bottom of row " + i, expected[i][1], holder.contentContainer.getPaddingBottom());
        }

        // Boundaries: 58 s is still seconds, 60 s is 1 minute, 3598 s is 59 minutes, 3600 s is 1
        // hour and 86398 s is 23 hours. The values just below a boundary are 2 s under it, so time
        // passing during the test cannot push them over.
        assertEquals("A few seconds ago", adapter.getTimestampText(secondsAgo(58)));
        assertEquals("1 minute ago", adapter.getTimestampText(secondsAgo(60)));
        assertEquals("59 minutes ago", adapter.getTimestampText(secondsAgo(3598)));
        assertEquals("1 hour ago", adapter.getTimestampText(secondsAgo(3600)));
        assertEquals("23 hours ago", adapter.getTimestampText(secondsAgo(86398)));
        // A full day falls back to an absolute date of weekday, day and short month in the default
        // locale.
        Date dayAgo = new Date(System.currentTimeMillis() - 86400 * 1000L);
        assertEquals(new SimpleDateFormat("EEE, dd MMM", Locale.getDefault()).format(dayAgo),
                adapter.getTimestampText(SyncDateHelper.formatDate(dayAgo, DateFormatterConstants.UTC_TZ)));

        assertEquals(NotificationState.UNREAD, NotificationState.fromString("UNREAD"));
        // Unknown text and null both map to UNKNOWN rather than throwing.
        assertEquals(NotificationState.UNKNOWN, NotificationState.fromString("archived"));
        assertEquals(NotificationState.UNKNOWN, NotificationState.fromString(null));
        // An unparseable date string gives null rather than an exception.
        assertNull(SyncDateHelper.getDate("yesterday", DateFormatterConstants.UTC_TZ));
    }
}
