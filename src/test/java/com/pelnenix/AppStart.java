/*
 * Test that syncs, inserts one unread notification published now, starts the event guide activity
 * and lets the main looper run. It then draws the window's decor view into a bitmap and writes it
 * as a PNG to target/start-screen.png. Native graphics mode is what makes the drawing produce real
 * pixels.
 */
package com.pelnenix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelnenix.bearing.client.eventguide.EventGuideActivity;
import com.pelnenix.bearing.client.model.SyncDateHelper;
import com.pelnenix.util.date.DateFormatterConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Date;

/**
 * The README's start command: the launcher activity with the server stand-in, its first screen
 * saved to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        sync();
        // Published now in UTC, so the row is as new as possible when the screen shows it.
        insertNotification("UNREAD", "nx://feed-items/welcome", "Welcome! Doors open at 8:30.",
                SyncDateHelper.formatDate(new Date(), DateFormatterConstants.UTC_TZ));
        // setup() takes the activity through create, start and resume and makes it visible.
        EventGuideActivity activity = Robolectric.buildActivity(EventGuideActivity.class).setup().get();
        // The condition is always false, so this runs all 100 rounds, each a 20 ms sleep plus 50
        // ms of looper time, letting loads and layout finish.
        waitFor(() -> false);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
