/*
 * Bundles the inputs of one schedule query (event, list name, day, search term and filter), which
 * are set only through its Builder.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import com.pelnenix.bearing.client.model.Event;

/**
 * What a schedule list shows: the event's list of that name, on a day, narrowed by a search term
 * and a filter.
 */
public class ScheduleCriteriaHelper {

    private Event selectedEvent;
    private String listName;
    private String dateValue;
    private String searchTerm;
    private ScheduleFilter scheduleFilter;

    /**
     * The getters return what the Builder set, and null for anything it never set.
     */
    public Event getSelectedEvent() {
        return selectedEvent;
    }

    public String getListName() {
        return listName;
    }

    public String getDateValue() {
        return dateValue;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public ScheduleFilter getScheduleFilter() {
        return scheduleFilter;
    }

    public static class Builder {

        /**
         * Every setter writes into this one instance, and build returns it rather than a copy. A
         * setter called after build therefore changes the object already handed out, and calling
         * build twice gives the same object.
         */
        private final ScheduleCriteriaHelper criteria = new ScheduleCriteriaHelper();

        public Builder selectedEvent(Event event) {
            criteria.selectedEvent = event;
            return this;
        }

        public Builder listName(String listName) {
            criteria.listName = listName;
            return this;
        }

        public Builder dateValue(String dateValue) {
            criteria.dateValue = dateValue;
            return this;
        }

        public Builder searchTerm(String searchTerm) {
            criteria.searchTerm = searchTerm;
            return this;
        }

        public Builder scheduleFilter(ScheduleFilter scheduleFilter) {
            criteria.scheduleFilter = scheduleFilter;
            return this;
        }

        public ScheduleCriteriaHelper build() {
            return criteria;
        }
    }
}
