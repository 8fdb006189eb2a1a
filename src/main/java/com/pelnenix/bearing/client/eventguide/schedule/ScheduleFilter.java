/*
 * An immutable flag for whether the schedule shows only the user's own sessions; two filters are
 * equal when their flags match, and hashCode agrees with that.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

/**
 * Narrows the schedule list: with scheduledOnly, to the user's own schedule.
 */
public class ScheduleFilter {

    private final boolean scheduledOnly;

    public ScheduleFilter(boolean scheduledOnly) {
        this.scheduledOnly = scheduledOnly;
    }

    public boolean isScheduledOnly() {
        return scheduledOnly;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ScheduleFilter && ((ScheduleFilter) other).scheduledOnly == scheduledOnly;
    }

    @Override
    public int hashCode() {
        return Boolean.valueOf(scheduledOnly).hashCode();
    }
}
