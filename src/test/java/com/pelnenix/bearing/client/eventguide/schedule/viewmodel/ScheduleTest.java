/*
 * Robolectric tests of the event schedule screen and its list view model, run against the server
 * the base test case provides. Static helpers read rows from the list adapter, click a row's
 * toggle or the "mine" filter item, and then drain serial tasks so each assertion sees settled
 * state. The first test is one ordered scenario across two signed-in users, so each step depends
 * on the schedule state that earlier toggles left on the server. The second test drives a model
 * directly through local broadcasts, and the third checks how the sync client's session is read
 * from JSON and from a Parcel.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.databinding.ObservableArrayList;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelnenix.AppTestCase;
import com.pelnenix.bearing.client.eventguide.EventGuideActivity;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleFilter;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.net.queue.QueuedRequestDatastore;
import com.pelnenix.stubs.server.EventServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import mobile.app1NjI4AWo6e.R;

public class ScheduleTest extends AppTestCase {

    private static ListView list(EventGuideActivity activity) {
        return (ListView) activity.findViewById(R.id.schedule_list);
    }

    /**
     * Adapter items are the row view models themselves, so the cast gives direct access to a row's
     * flags and state.
     */
    private static ScheduleListItemViewModel row(EventGuideActivity activity, int position) {
        return (ScheduleListItemViewModel) list(activity).getAdapter().getItem(position);
    }

    /**
     * Collects row names in adapter order, reading the count again on each pass, so it reflects
     * whatever search or filter is active.
     */
    private static List<String> names(EventGuideActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
            names.add(row(activity, i).name);
        }
        return names;
    }

    /**
     * Builds a fresh row view with no convert view and clicks its toggle. Draining afterwards lets
     * the queued work run before the caller checks anything.
     */
    private static void toggle(EventGuideActivity activity, int position) throws Exception {
        list(activity).getAdapter().getView(position, null, list(activity)).findViewById(R.id.schedule_item_toggle).performClick();
        drainSerialTasks();
    }

    private static MenuItem menuItem(EventGuideActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static void toggleFilter(EventGuideActivity activity) throws Exception {
        // Routes the menu item through the options-panel path, as a user pick would. The test
        // calls this in pairs, so the full list is back before positions 2 and 3 are used.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem(activity, R.id.schedule_filter_mine));
        drainSerialTasks();
    }

    /**
     * setup() runs the full create-to-resume cycle, and the drain lets the list load before any
     * rows are read.
     */
    private static EventGuideActivity open(String nxUrl) throws Exception {
        EventGuideActivity activity = Robolectric.buildActivity(EventGuideActivity.class, new Intent().setData(Uri.parse(nxUrl))).setup().get();
        drainSerialTasks();
        return activity;
    }

    @Test
    public void scheduleListsSearchesFiltersAddsAndReserves() throws Exception {
        // Once ada has synced, the schedule lists four sessions in this order, and later positions
        // index into this list.
        signInAs("ada");
        sync();
        EventGuideActivity activity = open("nx://schedule");
        assertEquals(asList("Opening keynote", "API design clinic", "Robotics lab", "Speakers' dinner"), names(activity));

        MenuItem search = menuItem(activity, R.id.schedule_search);
        // The search view only filters once it is expanded. "lab" leaves one row, and the query is
        // then cleared so positions match the full list again.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("lab", false);
        drainSerialTasks();
        assertEquals(asList("Robotics lab"), names(activity));
        search.collapseActionView();
        ((SearchView) search.getActionView()).setQuery("", false);
        drainSerialTasks();

        // Adding row 0 shows a toast. With the "mine" filter on, only that session remains, so
        // position 0 still refers to it when it is removed.
        toggle(activity, 0);
        waitFor(() -> row(activity, 0).isScheduled);
        assertEquals("Added to your schedule", ShadowToast.getTextOfLatestToast());
        toggleFilter(activity);
        assertEquals(asList("Opening keynote"), names(activity));
        toggle(activity, 0);
        waitFor(() -> !row(activity, 0).isScheduled);
        assertFalse(row(activity, 0).isScheduled);
        toggleFilter(activity);

        // With the filter off, row 2 becomes scheduled in the local store. Row 3 instead goes into
        // a pending reservation and stays in the processing state.
        toggle(activity, 2);
        waitFor(() -> row(activity, 2).isScheduled);
        assertTrue(SyncObject.findFirstByOid(Session.class, "lab-build").isScheduled());
        toggle(activity, 3);
        waitFor(() -> row(activity, 3).isReservationPending);
        assertTrue(row(activity, 3).isProcessingUserAction);

        activity.findViewById(R.id.invitations_tab).performClick();
        assertEquals("nx://invitations", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(asList("Speakers' dinner"), names(open("nx://invitations")));

        // For the second user the same position is not scheduled, and toggling it ends in state
        // "full" with no action in progress and nothing scheduled locally. A further sync and a
        // newly opened screen keep that "full" state.
        signInAs("alan");
        sync();
        assertFalse(row(activity, 2).isScheduled);
        toggle(activity, 2);
        waitFor(() -> "full".equals(row(activity, 2).sessionState));
        assertFalse(row(activity, 2).isProcessingUserAction);
        assertFalse(SyncObject.findFirstByOid(Session.class, "lab-intro").isScheduled());
        sync();
        assertEquals("full", row(open("nx://schedule"), 2).sessionState);

        // Back as ada, row 2 is still scheduled from earlier, so this toggle removes it.
        signInAs("ada");
        sync();
        toggle(activity, 2);
        waitFor(() -> !row(activity, 2).isScheduled);
        assertFalse(row(activity, 2).isScheduled);
        // The port is saved so the replacement server answers at the same base URL. A toggle made
        // while the server is down is queued as one request, and the next sync replays it.
        int port = Uri.parse(server.getBaseUrl()).getPort();
        server.stop();
        toggle(activity, 1);
        assertEquals(1, QueuedRequestDatastore.getQueuedRequests().size());
        server = new EventServer(port);
        sync();
        assertTrue(SyncObject.findFirstByOid(Session.class, "api-design").isScheduled());
    }

    /**
     * Gives the test the screen's side of the model: its rows, and its removal of limited rows.
     */
    static class ShownModel extends BaseScheduleListViewModel {
        /**
         * Reload-on-change is switched on, and the rows are handed over as the delivered result,
         * so broadcasts update these exact objects.
         */
        ShownModel(ObservableArrayList<ScheduleListItemViewModel> rows) {
            enableReloadWhenContentChanged = true;
            deliverResult(rows);
        }

        /**
         * Returning true lets a "removed" broadcast drop rows from the list. The test shows this
         * for the pending row, while the plainly scheduled row stays.
         */
        @Override
        protected boolean canRemoveItemFromDataSet() {
            return true;
        }
    }

    /**
     * Sends the schedule-change action with one extra naming a session oid. idle() lets the
     * receiver run before the caller asserts.
     */
    private static void broadcast(String key, String oid) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.pelnenix.schedule.scheduleItemsChanged").putExtra(key, oid));
        idle();
    }

    @Test
    public void broadcastsUpdateRowsAndDecideReloads() throws Exception {
        // The rows are built from the synced "keynote" and "lab" sessions, with null as the second
        // constructor argument.
        sync();
        ObservableArrayList<ScheduleListItemViewModel> rows = new ObservableArrayList<>();
        for (String oid : new String[]{"keynote", "lab"}) {
            rows.add(new ScheduleListItemViewModel(SyncObject.findFirstByOid(Session.class, oid), null));
        }
        ShownModel model = new ShownModel(rows);
        // A one-element array lets the anonymous callback count its onSuccess calls.
        int[] added = {0};
        model.setOnUserActionsCallback(new BaseScheduleListViewModel.OnUserActionsCallback() {
            @Override
            public void onSuccess(boolean addedToSchedule) {
                added[0]++;
            }

            @Override
            public void onError(int errorCode, boolean userIntend) {
            }
        });
        // The boolean result reports whether a reload happens. With no content change yet, it is
        // false.
        assertFalse(model.loadScheduleListData("", null, null, false));

        // The same "added" broadcast is sent twice but reaches onSuccess only once.
        broadcast("sessionsAdded", "keynote");
        broadcast("sessionsAdded", "keynote");
        assertTrue(rows.get(0).isScheduled);
        assertEquals(1, added[0]);
        // "Pending" on the already scheduled keynote marks it as processing, not as a reservation.
        // On "lab" it marks a pending reservation, and "full" then clears processing.
        broadcast("sessionsPending", "keynote");
        assertTrue(rows.get(0).isProcessingUserAction);
        assertFalse(rows.get(0).isReservationPending);
        broadcast("sessionsPending", "lab");
        assertTrue(rows.get(1).isReservationPending);
        broadcast("sessionsFull", "lab");
        assertEquals("full", rows.get(1).sessionState);
        assertFalse(rows.get(1).isProcessingUserAction);
        // Removing the keynote unschedules it but keeps both rows. Removing "lab" drops its row,
        // leaving only the keynote.
        broadcast("sessionsRemoved", "keynote");
        assertFalse(rows.get(0).isScheduled);
        assertEquals(2, rows.size());
        broadcast("sessionsRemoved", "lab");
        assertEquals(asList(rows.get(0)), rows);

        // The earlier content change makes one reload true, and repeating the same arguments gives
        // false. A new filter gives true and then false, dropping the filter gives true, and a new
        // date with a search gives true. Identical arguments with the last flag set still return
        // true.
        assertTrue(model.loadScheduleListData("", null, null, false));
        assertFalse(model.loadScheduleListData("", null, null, false));
        assertTrue(model.loadScheduleListData("", new ScheduleFilter(true), null, false));
        assertFalse(model.loadScheduleListData("", new ScheduleFilter(true), null, false));
        assertTrue(model.loadScheduleListData("", null, null, false));
        assertTrue(model.loadScheduleListData("2027-03-02", null, "panel", false));
        assertTrue(model.loadScheduleListData("2027-03-02", null, "panel", true));
        model.onCleared();
    }

    @Test
    public void sessionSyncModelReadsJsonAndParcelAndWritesRows() throws Exception {
        // Snake_case keys map onto the sync-client model. parse() yields 23 content values,
        // including "capacity_type", which the JSON does not supply.
        com.pelnenix.syncclient.model.Session session = new ObjectMapper().readValue(
                "{\"oid\": \"lab\", \"name\": \"Robotics lab\", \"is_all_day\": true, \"track_oid\": \"t1\","
                        + " \"subsessions\": [1], \"seats\": 1}", com.pelnenix.syncclient.model.Session.class);
        ContentValues values = session.parse();
        assertEquals("Robotics lab", values.getAsString("name"));
        assertEquals("t1", values.getAsString("track_oid"));
        assertTrue(values.getAsBoolean("is_all_day"));
        assertTrue(values.containsKey("capacity_type"));
        assertEquals(23, values.size());

        // The Parcel holds seven strings, one byte and twelve more strings, matching the order the
        // CREATOR reads. String 1 becomes the description, string 6 the end time and string 8 the
        // parent oid. The non-zero byte reads as all-day, and string 18 becomes the state.
        Parcel parcel = Parcel.obtain();
        for (int i = 0; i < 7; i++) {
            parcel.writeString("s" + i);
        }
        parcel.writeByte((byte) 2);
        for (int i = 7; i < 19; i++) {
            parcel.writeString("s" + i);
        }
        parcel.setDataPosition(0);
        com.pelnenix.syncclient.model.Session fromParcel = com.pelnenix.syncclient.model.Session.CREATOR.createFromParcel(parcel);
        assertEquals("s1", fromParcel.getSessionDescription());
        assertEquals("s6", fromParcel.getEndDatetime());
        assertTrue(fromParcel.getIsAllDay());
        assertEquals("s8", fromParcel.getParentSessionOid());
        assertEquals("s18", fromParcel.getSessionState());
    }
}
