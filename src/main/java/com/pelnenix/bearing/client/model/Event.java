package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.ApplicationSettings;

public class Event {

    private final String oid;

    public Event(String oid) {
        this.oid = oid;
    }

    /**
     * The event this app is set up for.
     */
    public static Event getSelectedEvent() {
        return new Event(ApplicationSettings.getEventOid());
    }

    public String getOid() {
        return oid;
    }
}
