/*
 * Base for rows read back from the selected event's entity tables. A subclass names its table
 * through getEntityName and fills its own fields in load. query creates a new instance by
 * reflection for each cursor row and lets it load itself, so every subclass needs an accessible
 * no-argument constructor.
 */
package com.pelnenix.bearing.client.model;

import android.database.Cursor;
import android.net.Uri;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * An object that downsync stores, read back from its entity table.
 */
public abstract class SyncObject {

    protected String oid;

    public String getOid() {
        return oid;
    }

    protected abstract String getEntityName();

    protected abstract void load(Cursor cursor);

    public static <T extends SyncObject> T findFirstByOid(Class<T> type, String oid) {
        // When several rows share the oid, the first one returned wins; no row gives null.
        List<T> found = query(type, getEntityUri(type), "oid = ?", new String[]{oid}, null);
        return found.isEmpty() ? null : found.get(0);
    }

    public static Uri getEntityUri(Class<? extends SyncObject> type) {
        // An instance is created here only to read the entity name, because getEntityName is an
        // instance method.
        return EventContentProvider.buildEntityUri(Event.getSelectedEvent(), newInstance(type).getEntityName()).build();
    }

    protected static <T extends SyncObject> List<T> query(Class<T> type, Uri uri, String selection, String[] selectionArgs, String sortOrder) {
        List<T> objects = new ArrayList<>();
        Cursor cursor = ApplicationDelegate.getContext().getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
        // The finally block closes the cursor even when a subclass's load throws partway through.
        try {
            while (cursor.moveToNext()) {
                T object = newInstance(type);
                object.load(cursor);
                objects.add(object);
            }
        } finally {
            cursor.close();
        }
        return objects;
    }

    private static <T extends SyncObject> T newInstance(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A class without a usable no-argument constructor fails here, with the class name as
            // the message.
            throw new IllegalArgumentException(type.getName(), e);
        }
    }

    protected static String getString(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is missing, so
        // load fails instead of reading the wrong column.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
