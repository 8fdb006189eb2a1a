/*
 * Stores notifications in the selected event's table and tells observers after each insert and
 * after each bulk read-marking. States are stored by enum name, and stored text that matches no
 * name reads back as UNKNOWN. Observers sit in one static Observable and stay registered until
 * unregisterStateChangeObserver removes them.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.net.Uri;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

import java.util.Observable;
import java.util.Observer;

/**
 * A message to the user, stored in the notifications table. Observers are told whenever a
 * notification's state changes.
 */
public class Notification {

    public enum NotificationState {
        READ, UNREAD, UNKNOWN;

        /**
         * The match is case-sensitive, so null or "read" both give UNKNOWN.
         */
        public static NotificationState fromString(String state) {
            for (NotificationState value : values()) {
                if (value.name().equals(state)) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * java.util.Observable reaches its observers only after setChanged(), which is protected. This
     * subclass calls setChanged() on every notifyObservers, so every call reaches them. Observers
     * run on the thread that made the change.
     */
    private static final Observable stateObservable = new Observable() {
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    };

    public static void registerStateChangeObserver(Observer observer) {
        stateObservable.addObserver(observer);
    }

    public static void unregisterStateChangeObserver(Observer observer) {
        stateObservable.deleteObserver(observer);
    }

    public static void forceNotifyObservers() {
        stateObservable.notifyObservers(null);
    }

    public static Uri getUri() {
        return EventContentProvider.buildEntityUri(Event.getSelectedEvent(), "notifications").build();
    }

    public static void insertUnread(String message, String nxUrl, String publishedAt) {
        ContentValues values = new ContentValues();
        values.put("notification_state", NotificationState.UNREAD.name());
        values.put("message", message);
        values.put("nx_url", nxUrl);
        values.put("published_at", publishedAt);
        ApplicationDelegate.getContext().getContentResolver().insert(getUri(), values);
        // Observers are told only after the insert has returned.
        forceNotifyObservers();
    }

    public static void markAllRead() {
        ContentValues values = new ContentValues();
        values.put("notification_state", NotificationState.READ.name());
        // Only UNREAD rows change; rows in any other state stay as they are.
        ApplicationDelegate.getContext().getContentResolver().update(getUri(), values,
                "notification_state = ?", new String[]{NotificationState.UNREAD.name()});
        forceNotifyObservers();
    }
}
