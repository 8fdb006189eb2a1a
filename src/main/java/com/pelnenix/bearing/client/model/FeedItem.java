/*
 * One post of the feed, loaded from the feed-items table. Its flag tells whether the post includes
 * the current user and is parsed from the text JSONSync stored.
 */
package com.pelnenix.bearing.client.model;

import android.database.Cursor;

import com.pelnenix.bearing.client.socialsharing.FlagIncludesYou;

/**
 * A post of the event's activity feed.
 */
public class FeedItem extends SyncObject implements FlagIncludesYou {

    private String body;
    private boolean flagIncludesYou;

    @Override
    protected String getEntityName() {
        return "feed-items";
    }

    @Override
    protected void load(Cursor cursor) {
        oid = getString(cursor, "oid");
        body = getString(cursor, "body");
        // parseBoolean gives true only for "true" in any letter case; null or any other text gives
        // false.
        flagIncludesYou = Boolean.parseBoolean(getString(cursor, "flag_includes_you"));
    }

    public String getBody() {
        return body;
    }

    @Override
    public boolean getFlagIncludesYou() {
        return flagIncludesYou;
    }
}
