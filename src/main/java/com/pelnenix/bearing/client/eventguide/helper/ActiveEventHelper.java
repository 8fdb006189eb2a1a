package com.pelnenix.bearing.client.eventguide.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelnenix.bearing.client.model.Event;

/**
 * Gives a screen the event it works on: the saved one after recreation, else the one its intent
 * names, else the selected event.
 */
public class ActiveEventHelper {

    public interface IActiveEventContext {
        Event getActiveEvent();

        void setActiveEvent(Event event);
    }

    public static void initActiveEvent(Bundle savedInstanceState, Intent intent, IActiveEventContext eventContext) {
        String oid = savedInstanceState != null ? savedInstanceState.getString("eventOid") : intent.getStringExtra("eventOid");
        eventContext.setActiveEvent(oid != null ? new Event(oid) : Event.getSelectedEvent());
    }

    public static void saveActiveEvent(Bundle outState, IActiveEventContext eventContext) {
        outState.putString("eventOid", eventContext.getActiveEvent().getOid());
    }

    public static Event getActiveEvent(Context context) {
        if (context instanceof IActiveEventContext) {
            return ((IActiveEventContext) context).getActiveEvent();
        }
        return Event.getSelectedEvent();
    }
}
