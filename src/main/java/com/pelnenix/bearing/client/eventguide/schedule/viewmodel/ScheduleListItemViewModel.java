/*
 * Copies one schedule-list row out of a Session when the row is built, so the row reads nothing
 * from the database afterwards. Rows sort by start time first and then by name.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel;

import com.pelnenix.bearing.client.model.Session;

/**
 * A row of the schedule list: a top-level session and its state for the user.
 */
public class ScheduleListItemViewModel implements Comparable<ScheduleListItemViewModel> {

    public String activityOid;
    public String scheduledSubsessionOid;
    public String name;
    public String startDatetime;
    public String locationName;
    public String capacityType;
    public String sessionState;
    public boolean isScheduled;
    /**
     * isProcessingUserAction and isReservationPending start false, because the constructor does
     * not set them; the caller sets them.
     */
    public boolean isProcessingUserAction;
    public boolean isReservationPending;

    /**
     * @param scheduledSubsessionOid the oid of the session's scheduled subsession, or null
     */
    public ScheduleListItemViewModel(Session session, String scheduledSubsessionOid) {
        this.activityOid = session.getOid();
        this.scheduledSubsessionOid = scheduledSubsessionOid;
        this.name = session.getName();
        this.startDatetime = session.getStartDatetime();
        this.locationName = session.getLocationName();
        this.capacityType = session.getCapacityType();
        this.sessionState = session.getSessionState();
        // A scheduled subsession marks the row as scheduled even when the parent session is not.
        // Because of the short-circuit, session.isScheduled() runs its query only when
        // scheduledSubsessionOid is null.
        this.isScheduled = scheduledSubsessionOid != null || session.isScheduled();
    }

    @Override
    public int compareTo(ScheduleListItemViewModel other) {
        // String.valueOf turns a null field into the text "null", so nulls compare as that text
        // instead of throwing. Start datetimes in one fixed-width format sort in time order as
        // text.
        int byStart = String.valueOf(startDatetime).compareTo(String.valueOf(other.startDatetime));
        return byStart != 0 ? byStart : String.valueOf(name).compareTo(String.valueOf(other.name));
    }
}
