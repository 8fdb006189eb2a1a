/*
 * Serves every URI of this authority from one SQLite database, eventguide.db, whose tables SCHEMA
 * creates when the file is first opened. A URI path is events/{oid}/{kind}/{name}: kind "entity"
 * reads and writes the table of that name, while kind "list" reads sessions. The event oid only
 * shapes URIs and change notifications; all events share the same tables. Each insert, update and
 * delete announces the change on both the entity and the list URI of the name, so observers of
 * either kind hear it.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.pelnenix.bearing.client.model.Event;

/**
 * The app's one database. Entity URIs (.../events/{oid}/entity/{name}) read and write the table of
 * that name; list URIs (.../events/{oid}/list/{name}) read a list built from the tables. Every
 * change is announced on the entity and the list URI of its name.
 */
public class EventContentProvider extends ContentProvider {

    public static final String AUTHORITY = "mobile.app1NjI4AWo6e.events";

    /**
     * The helper's version stays 1 and onUpgrade does nothing, so a statement changed here reaches
     * only databases created afterwards.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE sessions (oid TEXT PRIMARY KEY, name TEXT, activity_description TEXT, activity_code TEXT,"
                    + " location_name TEXT, location_oid TEXT, start_datetime TEXT, end_datetime TEXT, is_all_day INTEGER,"
                    + " track_oid TEXT, parent_activity_oid TEXT, child_sort_order TEXT, custom_one TEXT, custom_two TEXT,"
                    + " custom_three TEXT, custom_four TEXT, custom_five TEXT, icon_name TEXT, external_ref TEXT,"
                    + " capacity_type TEXT, session_state TEXT, created_at TEXT, updated_at TEXT)",
            "CREATE TABLE schedule (user_ident TEXT, session_oid TEXT, PRIMARY KEY (user_ident, session_oid))",
            "CREATE TABLE invitations (session_oid TEXT PRIMARY KEY, state TEXT)",
            "CREATE TABLE notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, notification_state TEXT, nx_url TEXT,"
                    + " message TEXT, published_at TEXT)",
            "CREATE TABLE settings (name TEXT PRIMARY KEY, value TEXT)",
            "CREATE TABLE feed_items (oid TEXT PRIMARY KEY, body TEXT, flag_includes_you TEXT)",
            "CREATE TABLE queued_requests (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, method TEXT, headers TEXT,"
                    + " parameters TEXT)"
    };

    private SQLiteOpenHelper helper;

    public static Uri.Builder buildEntityUri(Event event, String name) {
        return buildUri(event, "entity", name);
    }

    public static Uri.Builder buildListUri(Event event, String name) {
        return buildUri(event, "list", name);
    }

    private static Uri.Builder buildUri(Event event, String kind, String name) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath("events").appendPath(event.getOid()).appendPath(kind).appendPath(name);
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "eventguide.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String statement : SCHEMA) {
                    db.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // The database itself opens on the first query or write, when the helper is first asked
        // for it.
        return true;
    }

    /**
     * The table behind a URI: the entity's own table, or for a list the sessions it shows.
     */
    private static String getTable(Uri uri) {
        String name = uri.getLastPathSegment();
        // Path segments are [events, oid, kind, name], so index 2 is the kind. The "invitations"
        // list is a subquery of the sessions that have an invitation row; any other list name
        // reads the whole sessions table.
        if ("list".equals(uri.getPathSegments().get(2))) {
            return "invitations".equals(name)
                    ? "(SELECT sessions.* FROM sessions JOIN invitations ON sessions.oid = invitations.session_oid)"
                    : "sessions";
        }
        // Entity names map dashes to underscores, so "feed-items" reads the feed_items table.
        return name.replace('-', '_');
    }

    private void notifyChange(Uri uri) {
        Event event = new Event(uri.getPathSegments().get(1));
        // The last segment goes into the notified URIs unchanged, with its dashes kept, so
        // observers match the URI form they registered with.
        getContext().getContentResolver().notifyChange(buildEntityUri(event, uri.getLastPathSegment()).build(), null);
        getContext().getContentResolver().notifyChange(buildListUri(event, uri.getLastPathSegment()).build(), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // On a primary-key clash the existing row is replaced, so inserting the same schedule pair
        // twice leaves one row.
        long id = helper.getWritableDatabase().insertWithOnConflict(getTable(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
        // Observers are notified even when no row changed.
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
