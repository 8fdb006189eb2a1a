/*
 * Keeps the local event database in step with the server through one shared instance. sync() puts
 * upsync and then downsync on AsyncTask's serial executor, so runs started through sync() never
 * overlap, and queued changes reach the server before downsync reads data back. Upsync replays the
 * requests held by QueuedRequestDatastore. Downsync fetches the event's sync answer, clears the
 * user's schedule and invitations, and then stores each object through JSONSync.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.net.httpclient.HttpClientManager;
import com.pelnenix.bearing.net.httpclient.HttpUtils;
import com.pelnenix.bearing.net.queue.QueuedRequest;
import com.pelnenix.bearing.net.queue.QueuedRequestDatastore;
import com.pelnenix.bearing.net.queue.QueuedShareItem;
import com.pelnenix.bearing.net.request.FetchDataRequest;
import com.pelnenix.util.CCLogger;

import org.json.JSONArray;

/**
 * Upsync sends the queued requests while the app is online; downsync brings the event's objects
 * for the signed-in user and broadcasts com.pelnenix.downsync.finished.
 */
public class SynchronizationClient {

    private static final String TAG = SynchronizationClient.class.getSimpleName();
    private static final SynchronizationClient instance = new SynchronizationClient();

    public static SynchronizationClient getInstance() {
        return instance;
    }

    /**
     * This only writes the item to the queue; nothing is sent until the next upsync.
     */
    public void enqueueUpsyncItem(QueuedShareItem item) {
        QueuedRequestDatastore.enqueueToDb(item);
    }

    /**
     * Upsyncs, then downsyncs, one after the other in the background.
     */
    public void sync() {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                upsync();
                downsync();
            }
        });
    }

    /**
     * Sends each queued request, oldest first, and removes the ones that the server took. The
     * server's answer is saved like downsync's objects.
     */
    public void upsync() {
        for (QueuedRequest request : QueuedRequestDatastore.getQueuedRequests()) {
            // The check runs before each request, so going offline partway through stops the loop
            // and leaves the rest queued for a later run.
            if (!HttpUtils.isOnline()) {
                return;
            }
            try {
                JSONSync.buildObject(HttpClientManager.getThreadSafeClient().fetch(request.toRequest()));
                QueuedRequestDatastore.remove(request);
            } catch (HubError e) {
                CCLogger.warn(TAG, "upsync", "request kept in the queue: " + e.getMessage());
            } catch (Exception e) {
                CCLogger.error(TAG, "upsync", "answer not saved", e);
                QueuedRequestDatastore.remove(request);
            }
        }
    }

    public void downsync() {
        try {
            FetchDataRequest request = new FetchDataRequest();
            request.setUrlWithParam(CompassUriBuilder.getEventUrl("sync"));
            JSONArray objects = HttpClientManager.getThreadSafeClient().fetch(request).getJSONArray("objects");

            // The schedule and the invitations are the user's: the answer holds all of them.
            Event event = Event.getSelectedEvent();
            // Deleting before the loop removes rows the server no longer lists. If the fetch above
            // fails, these deletes never run and the old rows stay. If a later buildObject throws,
            // the tables stay partly filled and no broadcast is sent.
            ApplicationDelegate.getContext().getContentResolver().delete(EventContentProvider.buildEntityUri(event, "schedule").build(), null, null);
            ApplicationDelegate.getContext().getContentResolver().delete(EventContentProvider.buildEntityUri(event, "invitations").build(), null, null);
            for (int i = 0; i < objects.length(); i++) {
                JSONSync.buildObject(objects.getJSONObject(i));
            }
            // This is reached only when every object was stored. Any failure ends in the catch
            // below with a warning and no broadcast.
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(new Intent("com.pelnenix.downsync.finished"));
        } catch (Exception e) {
            CCLogger.warn(TAG, "downsync", "not synchronized: " + e);
        }
    }
}
