/*
 * A session row from the selected event's sessions table, filled column by column when
 * SyncObject.query calls load. Sessions form a tree through parent_activity_oid, and
 * getSubsessions finds the children of this session in child_sort_order.
 */
package com.pelnenix.bearing.client.model;

import android.database.Cursor;

import java.util.List;

/**
 * A stored session, as com.pelnenix.syncclient.model.Session wrote it to the sessions table.
 */
public class Session extends Activity {

    private String name;
    private String startDatetime;
    private String locationName;
    private String parentSessionOid;
    private String capacityType;
    private String sessionState;

    @Override
    protected String getEntityName() {
        return "sessions";
    }

    @Override
    protected void load(Cursor cursor) {
        oid = getString(cursor, "oid");
        name = getString(cursor, "name");
        startDatetime = getString(cursor, "start_datetime");
        locationName = getString(cursor, "location_name");
        // The parent comes from the parent_activity_oid column, the same column getSubsessions
        // filters on.
        parentSessionOid = getString(cursor, "parent_activity_oid");
        capacityType = getString(cursor, "capacity_type");
        sessionState = getString(cursor, "session_state");
    }

    public static List<Session> getSessions() {
        // Returns every session, top-level and subsession alike, in the provider's default order.
        return query(Session.class, getEntityUri(Session.class), null, null, null);
    }

    public List<Session> getSubsessions() {
        // Each call runs a new query. An empty list means the session has no children, which
        // SessionReservationManager passes on as the third argument of SessionSchedulingRequest.
        return query(Session.class, getEntityUri(Session.class), "parent_activity_oid = ?", new String[]{oid}, "child_sort_order");
    }

    public String getName() {
        return name;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getParentSessionOid() {
        return parentSessionOid;
    }

    public String getCapacityType() {
        return capacityType;
    }

    public String getSessionState() {
        return sessionState;
    }
}
