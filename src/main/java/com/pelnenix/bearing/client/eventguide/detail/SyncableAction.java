package com.pelnenix.bearing.client.eventguide.detail;

/**
 * An action on a synced object that needs the user's access.
 */
public enum SyncableAction {
    FLAG
}
