/*
 * Base for the Robolectric tests. Before each test it starts an EventServer and writes its base
 * URL into the "server_base_url" preference. After each test it waits for AsyncTask pool work,
 * drains the serial executor and stops the server. drainSerialTasks and waitFor move background
 * and main-looper work forward, and insertNotification writes a notification row directly through
 * the content resolver.
 */
package com.pelnenix;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Looper;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.model.Notification;
import com.pelnenix.stubs.server.EventServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Starts the server stand-in for each test and points the app's base-URL setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected EventServer server;

    @Before
    public void startServer() throws Exception {
        server = new EventServer(0);
        // Serial tasks already queued run before the new base URL is written.
        drainSerialTasks();
        ApplicationSettings.getPreferences().edit().putString("server_base_url", server.getBaseUrl()).commit();
    }

    @After
    public void stopServer() throws Exception {
        // Waits up to 100 rounds for no active AsyncTask pool thread, so the server is not stopped
        // while a request is still running.
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        drainSerialTasks();
        server.stop();
    }

    protected static void signInAs(String ident) {
        ApplicationSettings.getPreferences().edit().putString("user_ident", ident).commit();
    }

    /**
     * Downsyncs as the app does at start, and waits for it and for the loads that its broadcast
     * starts.
     */
    protected static void sync() throws Exception {
        SynchronizationClient.getInstance().sync();
        drainSerialTasks();
        // A single drain would miss any task queued while the first drain's idle() ran the main
        // looper.
        drainSerialTasks();
    }

    protected static void drainSerialTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so the marker counts down only
        // after everything queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The await result is ignored, so after 20 seconds the test goes on even if the marker
        // never ran.
        done.await(20, TimeUnit.SECONDS);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 100 rounds, about 2 s of real time and 5 s of looper time. A condition still
        // false after that is not reported, so callers assert afterwards.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Only these four columns are set.
     */
    protected static void insertNotification(String state, String nxUrl, String message, String publishedAt) {
        ContentValues values = new ContentValues();
        values.put("notification_state", state);
        values.put("nx_url", nxUrl);
        values.put("message", message);
        values.put("published_at", publishedAt);
        ApplicationDelegate.getContext().getContentResolver().insert(Notification.getUri(), values);
    }
}
