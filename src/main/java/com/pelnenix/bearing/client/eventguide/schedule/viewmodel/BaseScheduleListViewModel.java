/*
 * Keeps an observable list of top-level schedule sessions for one date, filter and search term,
 * and keeps it current from local broadcasts. loadScheduleListData records the criteria, builds
 * the items on a serial background task and hands them to deliverResult. When shouldReload finds
 * nothing changed, it delivers the current data again instead. A scheduleItemsChanged broadcast
 * updates the flags of matching rows in place and marks the content as changed, while a finished
 * downsync reloads only when the user differs from the one at the last load. The toggle methods
 * mark a row as processing and then send the same broadcast with the outcome, so updates always
 * pass through onBroadcastReceived.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.ObservableArrayList;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.pelnenix.arch.lifecycle.ObservedViewModel;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleCriteriaHelper;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleFilter;
import com.pelnenix.bearing.client.eventguide.schedule.service.ScheduleManager;
import com.pelnenix.bearing.client.eventguide.schedule.service.SessionReservationManager;
import com.pelnenix.bearing.client.model.Activity;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseScheduleListViewModel extends ObservedViewModel<ObservableArrayList<ScheduleListItemViewModel>> {

    /**
     * Empty until the first load; loadScheduleListData overwrites it only when a reload actually
     * starts.
     */
    private String selectedDate = "";
    protected String searchTerm;
    protected ScheduleFilter scheduleFilter ;
    /**
     * Ident of the user at the last load; a finished downsync for a different ident triggers a
     * reload.
     */
    private String userIdent = "";
    /**
     * Told when an added session becomes scheduled; cleared in onCleared.
     */
    protected OnUserActionsCallback userActionsCallback;

    public String getSelectedDate() {
        return selectedDate;
    }

    public void setInitialScheduleFilter(ScheduleFilter scheduleFilter) {
        this.scheduleFilter = scheduleFilter;
    }

    public ScheduleFilter getScheduleFilter() {
        return scheduleFilter;
    }

    // Refresh data when schedule has changed or after syncdown
    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {

        // Each extra names at most one session oid, and an extra that is absent reads as null.
        if("com.pelnenix.schedule.scheduleItemsChanged".equals(intent.getAction())){
            // Get sessions added, removed, pending or full to update UI
            String sessionAdded = intent.getStringExtra("sessionsAdded");
            String sessionRemoved = intent.getStringExtra("sessionsRemoved");
            String sessionPending = intent.getStringExtra("sessionsPending");
            String sessionFull = intent.getStringExtra("sessionsFull");
            int removeItemAtIndex = -1;

            // Go through all elements in the adapter and check for additions, removals, pendings or full sessions
            if(data != null) {
                // Each oid is set to null once its row is found, so it is applied to one row only,
                // and the loop stops as soon as all four are empty. With only sessionsAdded set,
                // the scan ends at the matching row; with no extras at all, it ends after the
                // first row.
                for (int i = 0; i < data.size(); i++) {
                    ScheduleListItemViewModel sliViewModel = data.get(i);

                    // Rows without an oid are never matched but still reach the exit check below.
                    if(!TextUtils.isEmpty(sliViewModel.activityOid)){
                        if (sliViewModel.activityOid.equals(sessionRemoved)) {

                            // Found removed oid, set flag to null so no other evaluations are done
                            sessionRemoved = null;

                            // Set the session as removed, reset the capacity flags and update
                            sliViewModel.isScheduled = false;
                            sliViewModel.isProcessingUserAction = false;
                            sliViewModel.isReservationPending = false;
                            // Writing the same object back makes ObservableArrayList notify its
                            // callbacks for this index, which is how the change reaches bound
                            // views; the other branches do the same.
                            data.set(i, sliViewModel);

                            // If it has limited capacity it is a candidate for removal
                            if ("limited".equals(sliViewModel.capacityType)) {
                                // Only one index is remembered, which is enough because the
                                // removed oid is cleared after its first match.
                                removeItemAtIndex = i;
                            }
                        } else if (sliViewModel.activityOid.equals(sessionAdded)) {

                            // Found added oid, set flag to null so no other evaluations are done
                            sessionAdded = null;

                            // Set the session as added, reset the capacity flags and update
                            if(!sliViewModel.isScheduled && userActionsCallback != null) {
                                // Fires only when a row goes from unscheduled to scheduled, so a
                                // repeated sessionsAdded for a row that is already scheduled does
                                // not report success twice.
                                userActionsCallback.onSuccess(true);
                            }
                            sliViewModel.isScheduled = true;
                            sliViewModel.isProcessingUserAction = false;
                            sliViewModel.isReservationPending = false;
                            data.set(i, sliViewModel);

                        } else if (sliViewModel.activityOid.equals(sessionPending)) {

                            // Found a pending oid, set flag to null so no other evaluations are done
                            sessionPending = null;

                            // Set capacity flags for processing and pending
                            if ("limited".equals(sliViewModel.capacityType)) {
                                // Only limited-capacity rows show a pending reservation; other
                                // rows just show that they are processing.
                                sliViewModel.isReservationPending = true;
                            }
                            sliViewModel.isProcessingUserAction = true;
                            data.set(i, sliViewModel);
                        } else if (sliViewModel.activityOid.equals(sessionFull)) {

                            // Set the session as not scheduled, reset the capacity flags, set the full flag and update
                            sessionFull = null;
                            sliViewModel.isScheduled = false;
                            sliViewModel.isProcessingUserAction = false;
                            sliViewModel.isReservationPending = false;
                            sliViewModel.sessionState = "full";
                            data.set(i, sliViewModel);
                        }
                    }

                    // Exit when there are no more oids to evaluate
                    if (    TextUtils.isEmpty(sessionAdded) &&
                            TextUtils.isEmpty(sessionRemoved) &&
                            TextUtils.isEmpty(sessionPending) &&
                            TextUtils.isEmpty(sessionFull)) {
                        break;
                    }
                }

                // If item is set for removal and canRemoveItemFromDataSet is true remove it from the adapter data set
                if (removeItemAtIndex >= 0 && removeItemAtIndex <= data.size() - 1 && canRemoveItemFromDataSet()) {
                    // Removal needs canRemoveItemFromDataSet, which returns false here, so this
                    // class only updates flags; an override can drop limited-capacity rows that
                    // were unscheduled.
                    data.remove(removeItemAtIndex);
                }
            }
            // Set even when data is null, so a later load reloads if
            // enableReloadWhenContentChanged is on.
            contentChanged = true;
        } else if("com.pelnenix.downsync.finished".equals(intent.getAction()) &&
                !User.getInstance().getIdent().equals(userIdent)){
            // Reloads with the stored criteria; isRefresh true makes shouldReload return true
            // regardless of the other checks.
            loadScheduleListData(selectedDate, scheduleFilter, searchTerm, true);
        }
    }

    /**
     * Hook for subclasses; returning true lets a removed limited-capacity row leave the list.
     */
    protected boolean canRemoveItemFromDataSet(){
        return false;
    }

    public void setOnUserActionsCallback(OnUserActionsCallback callback){
        userActionsCallback = callback;
    }

    public void clearUserAction(){
        userActionsCallback = null;
    }

    /**
     * Returns true when a background load was started and false when the current data was
     * delivered again unchanged. The criteria and user ident are stored before the task runs. So a
     * repeated call with the same arguments while a load is pending, with data already present,
     * finds nothing changed and delivers the old data.
     */
    public boolean loadScheduleListData(String dateValue, ScheduleFilter scheduleFilter, String searchTerm, boolean isRefresh) {

        if (shouldReload(dateValue, scheduleFilter, searchTerm, isRefresh)) {

            selectedDate = dateValue;

            // Reset the pending content change flag
            contentChanged = false;
            userIdent = User.getInstance().getIdent();
            this.scheduleFilter = scheduleFilter;
            this.searchTerm = searchTerm;

            // SERIAL_EXECUTOR runs one load at a time in the order submitted, so results are
            // delivered in the order they were requested.
            new AsyncTask<ScheduleCriteriaHelper, Void, List<ScheduleListItemViewModel>>() {
                @Override
                protected List<ScheduleListItemViewModel> doInBackground(ScheduleCriteriaHelper... params) {
                    List<ScheduleListItemViewModel> viewModelList = new ArrayList<>();

                    List<Activity> schedulable = Activity.getSchedulable(params[0], false);
                    Session currentSession;

                    // Build the ViewModels for Main Sessions that have not been scheduled
                    for (Activity activity : schedulable) {
                        // Only Session instances without a parent oid become rows; subsessions and
                        // other activities are skipped.
                        if (activity instanceof Session) {
                            currentSession = (Session) activity;
                            if (TextUtils.isEmpty(currentSession.getParentSessionOid())) {
                                // Holds the oid of the first scheduled subsession, or null if none
                                // is scheduled.
                                String subOid = null;

                                // Check if the subsession is scheduled
                                for (Activity sub : currentSession.getSubsessions()) {
                                    if(sub.isScheduled()){
                                        subOid = sub.getOid();
                                        break;
                                    }
                                }
                                viewModelList.add(new ScheduleListItemViewModel(currentSession, subOid));
                            }
                        }
                    }

                    // The order comes from ScheduleListItemViewModel's own comparison.
                    Collections.sort(viewModelList);
                    return viewModelList;
                }

                @Override
                protected void onPostExecute(List<ScheduleListItemViewModel> scheduleListItemViewModels) {
                    ObservableArrayList<ScheduleListItemViewModel> scheduleItems = null;

                    // doInBackground always returns a list, so a new list, possibly empty, is
                    // always delivered.
                    if(scheduleListItemViewModels != null){
                        scheduleItems = new ObservableArrayList<>();
                        scheduleItems.addAll(scheduleListItemViewModels);
                    }
                    deliverResult(scheduleItems);
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, getScheduleCriteriaHelper(dateValue, scheduleFilter, searchTerm));
        }else{
            deliverResult(data);
            return false;
        }
        return true;
    }

    /**
     * True for a forced refresh, when there is no data yet, when the date, search term or filter
     * changed, or when a broadcast changed the content and enableReloadWhenContentChanged is set.
     * A filter going from set to null counts as a change, but null to null does not. Example: the
     * same date and term, an equal filter, loaded data and no broadcast since give false.
     */
    private boolean shouldReload(String dateValue, ScheduleFilter scheduleFilter, String searchTerm, boolean isRefresh) {
        return isRefresh
                || data == null
                || !TextUtils.equals(dateValue, selectedDate)
                || !TextUtils.equals(searchTerm, this.searchTerm)
                || (scheduleFilter == null && this.scheduleFilter != null)
                || (scheduleFilter != null && !scheduleFilter.equals(this.scheduleFilter))
                || (enableReloadWhenContentChanged && contentChanged);
    }

    @Override
    protected IntentFilter getBroadcastIntentFilter() {
        // Receives the schedule change broadcast, sent by this class and by
        // SessionReservationTask, and the end of a downsync.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnenix.schedule.scheduleItemsChanged");
        filter.addAction("com.pelnenix.downsync.finished");
        return filter;
    }

    protected ScheduleCriteriaHelper getScheduleCriteriaHelper(String dateValue, ScheduleFilter scheduleFilter, String searchTerm) {
        // Criteria for the selected event's activity-tracks list; subclasses may override it.
        return new ScheduleCriteriaHelper.Builder()
                .selectedEvent(Event.getSelectedEvent())
                .listName("activity-tracks")
                .dateValue(dateValue)
                .searchTerm(searchTerm)
                .scheduleFilter(scheduleFilter)
                .build();
    }

    /**
     * The row at position must exist in data. Adds or removes the session through ScheduleManager
     * in the background, then broadcasts sessionsAdded or sessionsRemoved according to
     * intendToAdd, which clears the processing flag through onBroadcastReceived.
     */
    @Deprecated
    public void toggleAddToSchedule(int position, final String sessionOid, final boolean intendToAdd) {

        // Mark the item as processing the user action and update the data set
        ScheduleListItemViewModel sliVM = data.get(position);
        sliVM.isProcessingUserAction = true;
        data.set(position, sliVM);

        AsyncTask<Void, Void, Void> scheduleRequestTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                ScheduleManager manager = new ScheduleManager();
                if (intendToAdd) {
                    manager.scheduleActivity(sessionOid);
                } else {
                    manager.unScheduleActivity(sessionOid);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Intent intent = new Intent("com.pelnenix.schedule.scheduleItemsChanged");
                if(intendToAdd){
                    intent.putExtra("sessionsAdded", sessionOid);
                } else {
                    intent.putExtra("sessionsRemoved", sessionOid);
                }
                LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
            }
        };

        // The SERIAL_EXECUTOR guarantees that only one thread is allowed to execute at a time.
        scheduleRequestTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * The row at position must exist in data. On REQUEST_SUCCESS the flag passed is inverted, so
     * an intended add broadcasts sessionsAdded and an intended removal broadcasts sessionsRemoved.
     * On failure or any other result the opposite key is sent, which returns the row to its
     * previous state and clears processing. A null result sends nothing.
     */
    public void toggleAddToScheduleForLimitedCapacitySession(final int position, final String sessionOid, final boolean intendToAdd) {

        // Mark the item as processing the user action and update the data set
        ScheduleListItemViewModel sliVM = data.get(position);
        sliVM.isProcessingUserAction = true;
        data.set(position, sliVM);

        SessionReservationManager requestor = new SessionReservationManager() {
            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    switch (result) {
                        case SessionReservationManager.REQUEST_SUCCESS:

                            // Sending success broadcast through schedule changed.
                            // The data will be updated and the elements in adapter will be adjusted
                            sendScheduleChangedFailedBroadcast(sessionOid, !intendToAdd);
                            break;

                        case SessionReservationManager.REQUEST_FAILURE:
                        default:
                            sendScheduleChangedFailedBroadcast(sessionOid, intendToAdd);
                            break;
                    }
                }
            }
        };

        requestor.execute(sessionOid);
    }

    /**
     * Maps true to sessionsRemoved and false to sessionsAdded. Passing the intent that failed
     * therefore undoes it, and passing its inverse confirms it.
     */
    final void sendScheduleChangedFailedBroadcast(String sessionOid, boolean intendToAdd) {
        Intent intent = new Intent("com.pelnenix.schedule.scheduleItemsChanged");
        intent.putExtra(intendToAdd ? "sessionsRemoved" : "sessionsAdded", sessionOid);
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Drops the callback so that no success is reported after the view model is cleared.
        clearUserAction();
    }


    /**
     * onSuccess is called from onBroadcastReceived; onError is not called anywhere in this class.
     */
    public interface OnUserActionsCallback{

        void onSuccess(boolean addedToSchedule);

        void onError(int errorCode, boolean userIntend);
    }


}
