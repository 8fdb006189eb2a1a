/*
 * Turns one JSON object from the server into a row insert through the content resolver, and picks
 * the selected event's entity table from the object's "type" field. Jackson reads a session into
 * the sync-client Session model, whose parse() gives the row values. Feed items, settings,
 * schedule entries and invitations are copied field by field as strings. Upsync and downsync both
 * store server objects through this method.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import android.content.ContentValues;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.syncclient.model.Session;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

/**
 * Saves an object of the server's JSON into the table of its "type". Sessions go through the sync
 * model; the other types are stored key by key. Other types are left out.
 */
public class JSONSync {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static void buildObject(JSONObject object) throws JSONException, IOException {
        ContentValues values = null;
        String entity;
        // optString gives "" when "type" is missing, so such an object falls to default and
        // nothing is inserted.
        switch (object.optString("type")) {
            case "session":
                entity = "sessions";
                values = MAPPER.readValue(object.toString(), Session.class).parse();
                break;
            case "feed_item":
                entity = "feed-items";
                break;
            case "setting":
                entity = "settings";
                break;
            case "schedule":
                entity = "schedule";
                break;
            case "invitation":
                entity = "invitations";
                break;
            default:
                return;
        }
        // A null here means the object is not a session. Each key except "type" goes in through
        // getString, so numbers and booleans are stored as their text.
        if (values == null) {
            values = new ContentValues();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!"type".equals(key)) {
                    values.put(key, object.getString(key));
                }
            }
        }
        ApplicationDelegate.getContext().getContentResolver()
                .insert(EventContentProvider.buildEntityUri(Event.getSelectedEvent(), entity).build(), values);
    }
}
