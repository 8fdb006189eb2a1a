/*
 * Reads and writes name/value rows in the selected event's settings table. A user setting's name
 * gets the signed-in user's ident and a colon in front, so for ident u1 the setting "theme" is
 * stored as "u1:theme". Event settings use the bare name.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

/**
 * A named setting of the event, from the server or saved by the app. A user setting is kept for
 * the signed-in user only.
 */
public class EventSetting {

    private static Uri getUri() {
        return EventContentProvider.buildEntityUri(Event.getSelectedEvent(), "settings").build();
    }

    private static String getKey(String name, boolean userSetting) {
        return userSetting ? User.getInstance().getIdent() + ":" + name : name;
    }

    public static String getSettingValueForName(String name, boolean userSetting) {
        Cursor cursor = ApplicationDelegate.getContext().getContentResolver().query(getUri(), new String[]{"value"},
                "name = ?", new String[]{getKey(name, userSetting)}, null);
        try {
            // Returns the value of the first matching row, or null when no row has that name. The
            // finally block closes the cursor on both paths.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static void saveSettingValueForName(String value, String name, boolean userSetting) {
        ContentValues values = new ContentValues();
        values.put("name", getKey(name, userSetting));
        values.put("value", value);
        ApplicationDelegate.getContext().getContentResolver().insert(getUri(), values);
    }
}
