/*
 * Stores, lists and deletes queued requests through the content resolver, at a URI built for the
 * currently selected event, so each event has its own table of queued requests. enqueueToDb
 * inserts the request's content values and writes the new row id back into the request. remove
 * deletes by that id, so a request has to be enqueued, or loaded by getQueuedRequests, before it
 * can be removed. getQueuedRequests returns rows in ascending _id order.
 */
package com.pelnenix.bearing.net.queue;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of requests waiting to be sent, oldest first, in the app's database.
 */
public class QueuedRequestDatastore {

    private static final String TAG = QueuedRequestDatastore.class.getSimpleName();

    /**
     * The URI is rebuilt on every call, so if the selected event changes between calls, the next
     * call works on the other event's queue.
     */
    private static Uri getUri() {
        return EventContentProvider.buildEntityUri(Event.getSelectedEvent(), "queued-requests").build();
    }

    public static void enqueueToDb(QueuedRequest request) {
        // parseId takes the trailing number of the returned row URI. Storing it in request.id is
        // what lets remove() find the row again.
        request.id = ContentUris.parseId(ApplicationDelegate.getContext().getContentResolver().insert(getUri(), request.toContentValues()));
    }

    public static List<QueuedRequest> getQueuedRequests() {
        List<QueuedRequest> requests = new ArrayList<>();
        // Sorting by _id ascending returns rows in the order their ids were assigned.
        Cursor cursor = ApplicationDelegate.getContext().getContentResolver().query(getUri(), null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                requests.add(new QueuedRequest(cursor));
            }
        } catch (JSONException e) {
            // A JSONException ends the whole loop, so the requests read before the unreadable row
            // are returned and every row after it is skipped on this call.
            CCLogger.warn(TAG, "getQueuedRequests", "unreadable queued request: " + e.getMessage());
        } finally {
            // Closed in finally, so the cursor is released on both the normal path and the
            // parse-failure path.
            cursor.close();
        }
        return requests;
    }

    public static void remove(QueuedRequest request) {
        // Deletes the single row whose _id equals the id stored in the request.
        ApplicationDelegate.getContext().getContentResolver().delete(getUri(), "_id = ?", new String[]{String.valueOf(request.id)});
    }
}
