/*
 * Base for schedulable rows. The user's schedule lives in the selected event's "schedule" table as
 * pairs of user_ident and session_oid. isScheduled and getSchedulable both filter sessions with
 * the same IN_SCHEDULE subquery, bound to the current user's ident, and setScheduled edits that
 * table directly. Results are built as Session objects whatever the subclass.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleCriteriaHelper;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Something that can be put on the user's schedule.
 */
public abstract class Activity extends SyncObject {

    /**
     * The subquery takes one argument, the user ident, which goes after any arguments already
     * bound earlier in the selection.
     */
    private static final String IN_SCHEDULE = "oid IN (SELECT session_oid FROM schedule WHERE user_ident = ?)";

    private static Uri getScheduleUri() {
        return EventContentProvider.buildEntityUri(Event.getSelectedEvent(), "schedule").build();
    }

    /**
     * This always queries the sessions table. It is true when a row has this oid and the schedule
     * lists that oid for the current user.
     */
    public boolean isScheduled() {
        return !query(Session.class, getEntityUri(Session.class), "oid = ? AND " + IN_SCHEDULE,
                new String[]{oid, User.getInstance().getIdent()}, null).isEmpty();
    }

    /**
     * Puts the activity on the signed-in user's schedule or takes it off, on this device only.
     */
    public static void setScheduled(String oid, boolean scheduled) {
        String user = User.getInstance().getIdent();
        if (scheduled) {
            ContentValues values = new ContentValues();
            values.put("user_ident", user);
            values.put("session_oid", oid);
            ApplicationDelegate.getContext().getContentResolver().insert(getScheduleUri(), values);
        } else {
            // The delete removes every row for this user and session, so calling it again with
            // false changes nothing.
            ApplicationDelegate.getContext().getContentResolver().delete(getScheduleUri(),
                    "user_ident = ? AND session_oid = ?", new String[]{user, oid});
        }
    }

    /**
     * The sessions of the criteria's list on its day, whose names hold its search term, and only
     * the scheduled ones when asked or when its filter says so.
     */
    public static List<Activity> getSchedulable(ScheduleCriteriaHelper criteria, boolean scheduledOnly) {
        // Starting with "1", which is always true in SQL, lets each filter be added with " AND
        // ..." without checking whether it comes first. Arguments are added in the same order as
        // their ? placeholders.
        StringBuilder selection = new StringBuilder("1");
        List<String> arguments = new ArrayList<>();
        if (!TextUtils.isEmpty(criteria.getDateValue())) {
            selection.append(" AND start_datetime LIKE ?");
            // The date value becomes a prefix pattern, so a day matches every start_datetime that
            // begins with that day's text.
            arguments.add(criteria.getDateValue() + "%");
        }
        if (!TextUtils.isEmpty(criteria.getSearchTerm())) {
            selection.append(" AND name LIKE ?");
            arguments.add("%" + criteria.getSearchTerm() + "%");
        }
        // The scheduled-only condition applies when the caller asks for it or when the criteria's
        // filter asks for it; a null filter counts as not asking.
        if (scheduledOnly || (criteria.getScheduleFilter() != null && criteria.getScheduleFilter().isScheduledOnly())) {
            selection.append(" AND ").append(IN_SCHEDULE);
            arguments.add(User.getInstance().getIdent());
        }
        // This reads from the list URI for the criteria's event and list name, not from
        // getEntityUri. Each row is still loaded as a Session.
        Uri uri = EventContentProvider.buildListUri(criteria.getSelectedEvent(), criteria.getListName()).build();
        return new ArrayList<Activity>(query(Session.class, uri, selection.toString(), arguments.toArray(new String[0]), null));
    }
}
