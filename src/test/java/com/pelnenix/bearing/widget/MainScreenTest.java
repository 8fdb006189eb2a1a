package com.pelnenix.bearing.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.AppTestCase;
import com.pelnenix.bearing.client.eventguide.EventGuideActivity;
import com.pelnenix.bearing.client.model.SyncDateHelper;
import com.pelnenix.util.date.DateFormatterConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;
import java.util.concurrent.Callable;

import mobile.app1NjI4AWo6e.R;

public class MainScreenTest extends AppTestCase {

    /**
     * Current time formatted by SyncDateHelper in UTC, used as each notification's timestamp.
     */
    private static String now() {
        return SyncDateHelper.formatDate(new Date(), DateFormatterConstants.UTC_TZ);
    }

    @Test
    public void drawerToggleBackAndBadgeFollowUnreadMessages() throws Exception {
        insertNotification("UNREAD", null, "one", now());
        insertNotification("UNREAD", null, "two", now());
        BaseDrawerActivity activity = Robolectric.buildActivity(EventGuideActivity.class).setup().get();
        sync();
        // The wait checks for null before reading isHidden, since badgeView may not exist until
        // sync has finished.
        waitFor(() -> activity.badgeView != null && !activity.badgeView.isHidden());
        TextView badge = (TextView) activity.badgeView.getChildAt(0);
        assertEquals("2", badge.getText().toString());

        insertNotification("UNREAD", null, "three", now());
        // The third notification reaches the screen only through this local broadcast; the wait
        // then expects the same badge TextView to read 3.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.pelnenix.unreadMessages"));
        waitFor(() -> "3".equals(badge.getText().toString()));
        assertEquals("3", badge.getText().toString());

        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Each poll draws the whole window onto a 100 by 100 bitmap before asking isDrawerOpen, so
        // the check runs after a draw pass.
        Callable<Boolean> drawerOpen = () -> {
            activity.getWindow().getDecorView().draw(canvas);
            return activity.isDrawerOpen();
        };
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitFor(drawerOpen);
        assertTrue(activity.isDrawerOpen());
        // With the drawer open, back must close the drawer, not finish the activity, which the
        // isFinishing check confirms.
        activity.onBackPressed();
        waitFor(() -> !drawerOpen.call());
        assertFalse(activity.isDrawerOpen());
        assertFalse(activity.isFinishing());

        activity.openDrawer();
        waitFor(drawerOpen);
        ((ViewGroup) activity.findViewById(R.id.navigation_drawer)).getChildAt(1).performClick();
        waitFor(() -> !drawerOpen.call() && shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("nx://schedule", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
