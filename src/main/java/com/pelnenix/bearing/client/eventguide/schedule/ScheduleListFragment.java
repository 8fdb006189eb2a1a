/*
 * Shows one schedule list, the sessions or the invitations depending on the listName argument, for
 * a chosen day, search term and my-schedule filter. A view model loads the rows and hands them to
 * the observer set in onCreate, and the row adapter reads them straight from the view model. Each
 * input change, and each onResume, calls load with the current day, filter and term. Row taps go
 * back to the view model, which reports through onSuccess and onError, and onDestroy must clear
 * the view model to unregister its broadcast receiver.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.databinding.ObservableArrayList;
import android.databinding.ObservableList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnenix.arch.lifecycle.ObservedViewModel;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.BaseScheduleListViewModel;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleListItemViewModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.widget.BaseToolbarActivity;

import java.util.ArrayList;
import java.util.TreeSet;

import mobile.app1NjI4AWo6e.R;

/**
 * The schedule screen: the sessions of a list (the event's sessions, or the user's invitations)
 * on the chosen day, with search, the my-schedule filter and the add-remove control of each row.
 */
public class ScheduleListFragment extends Fragment implements BaseScheduleListViewModel.OnUserActionsCallback {

    /**
     * Every instance shares these tabs, and each tab's view id must exist in the schedule_list
     * layout, or setText fails on the null view.
     */
    private static final ScheduleTab[] TABS = {
            new ScheduleTab(R.id.schedule_tab, R.string.schedule_sessions_tab_title, true, "nx://schedule"),
            new InvitationsTab()
    };

    private BaseScheduleListViewModel viewModel;
    private final RowAdapter adapter = new RowAdapter();
    /**
     * The day stays empty until the day list is built, and a store with no sessions keeps it
     * empty.
     */
    private String selectedDate = "";
    /**
     * The search term is null until the user types in the search field.
     */
    private String searchTerm;
    private ScheduleFilter filter = new ScheduleFilter(false);

    public static ScheduleListFragment newInstance(String listName) {
        ScheduleListFragment fragment = new ScheduleListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("listName", listName);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Any list name but invitations, activity-tracks included, gives the sessions list.
     */
    private boolean isInvitationsList() {
        return "invitations".equals(getArguments().getString("listName"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The list name lives in the fragment arguments, so a recreated fragment picks the same
        // view model type.
        viewModel = isInvitationsList() ? new InvitationsListViewModel() : new BaseScheduleListViewModel();
        viewModel.setOnUserActionsCallback(this);
        viewModel.observe(new ObservedViewModel.Observer<ObservableArrayList<ScheduleListItemViewModel>>() {
            @Override
            public void onChanged(ObservableArrayList<ScheduleListItemViewModel> rows) {
                if (rows != null) {
                    // Each delivered list gets the adapter's callback, so later in-place changes
                    // to its rows redraw the list; a null list just redraws as empty.
                    rows.addOnListChangedCallback(adapter.listCallback);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_list, container, false);
        for (final ScheduleTab tab : TABS) {
            TextView tabView = view.findViewById(tab.getViewId());
            tabView.setText(tab.getTitleId());
            // A tab is selected when its default flag differs from isInvitationsList. On the
            // sessions list the default tab gives true != false, so it is selected. On the
            // invitations list it gives true != true, so it is not selected, while a non-default
            // tab gives false != true and is selected.
            tabView.setSelected(tab.isDefaultTab() != isInvitationsList());
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(getActivity(), tab.getNxUrl()));
                }
            });
        }

        TreeSet<String> days = new TreeSet<>();
        for (Session session : Session.getSessions()) {
            // The first ten characters of a start time in the form YYYY-MM-DDThh:mm are its day,
            // YYYY-MM-DD, and a shorter start time would throw. The TreeSet drops repeats and
            // sorts ascending, which for this form is date order.
            days.add(session.getStartDatetime().substring(0, 10));
        }
        final Spinner dates = view.findViewById(R.id.schedule_dates);
        dates.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(days)));
        dates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                selectedDate = (String) dates.getItemAtPosition(position);
                load();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (!days.isEmpty()) {
            // The first day is set here so the load in onResume already uses it before the spinner
            // reports a selection.
            selectedDate = days.first();
        }

        ((ListView) view.findViewById(R.id.schedule_list)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads each time the screen comes back, so changes made elsewhere show.
        load();
    }

    private void load() {
        viewModel.loadScheduleListData(selectedDate, filter, searchTerm, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.schedule_list, menu);
        MenuItem search = menu.findItem(R.id.schedule_search);
        ((BaseToolbarActivity) getActivity()).bindSearchItem(search);
        ((SearchView) search.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit is handled the same as a change, so both reload with the text.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String text) {
                searchTerm = text;
                // Every keystroke reloads with the new term.
                load();
                return true;
            }
        });
        // The check mark is set from the kept filter, so a rebuilt menu matches it.
        menu.findItem(R.id.schedule_filter_mine).setChecked(filter.isScheduledOnly());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.schedule_filter_mine) {
            // The menu does not flip a checkable item by itself, so it is flipped here and a new
            // filter is built from the new state.
            item.setChecked(!item.isChecked());
            filter = new ScheduleFilter(item.isChecked());
            load();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // This unregisters the view model's broadcast receiver and drops the observer; without it
        // the receiver stays registered past this fragment.
        viewModel.onCleared();
        super.onDestroy();
    }

    @Override
    public void onSuccess(boolean addedToSchedule) {
        Toast.makeText(getActivity(), R.string.schedule_added, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(int errorCode, boolean userIntend) {
        Toast.makeText(getActivity(), R.string.schedule_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * The invitations list; it reloads when the schedule changed while it was not shown.
     */
    static class InvitationsListViewModel extends BaseScheduleListViewModel {

        InvitationsListViewModel() {
            enableReloadWhenContentChanged = true;
        }

        @Override
        protected ScheduleCriteriaHelper getScheduleCriteriaHelper(String dateValue, ScheduleFilter scheduleFilter, String searchTerm) {
            // Uses the currently selected event and the invitations list name, together with the
            // day, term and filter passed in.
            return new ScheduleCriteriaHelper.Builder()
                    .selectedEvent(Event.getSelectedEvent())
                    .listName("invitations")
                    .dateValue(dateValue)
                    .searchTerm(searchTerm)
                    .scheduleFilter(scheduleFilter)
                    .build();
        }
    }

    private class RowAdapter extends BaseAdapter {

        /**
         * Every kind of list change, even one to a single row, redraws the whole list.
         */
        final ObservableList.OnListChangedCallback<ObservableList<ScheduleListItemViewModel>> listCallback =
                new ObservableList.OnListChangedCallback<ObservableList<ScheduleListItemViewModel>>() {
                    @Override
                    public void onChanged(ObservableList<ScheduleListItemViewModel> sender) {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onItemRangeChanged(ObservableList<ScheduleListItemViewModel> sender, int start, int count) {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onItemRangeInserted(ObservableList<ScheduleListItemViewModel> sender, int start, int count) {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onItemRangeMoved(ObservableList<ScheduleListItemViewModel> sender, int from, int to, int count) {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onItemRangeRemoved(ObservableList<ScheduleListItemViewModel> sender, int start, int count) {
                        notifyDataSetChanged();
                    }
                };

        @Override
        public int getCount() {
            // The count is zero until the view model has delivered a list.
            return viewModel.getData() == null ? 0 : viewModel.getData().size();
        }

        @Override
        public ScheduleListItemViewModel getItem(int position) {
            return viewModel.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id does not stay with a session across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            // Recycled rows are reused, and every field below, the click listener included, is set
            // again, so no value from an earlier row stays.
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_item, parent, false);
            }
            final ScheduleListItemViewModel item = getItem(position);
            boolean full = "full".equals(item.sessionState);
            // The first true flag wins: pending, then processing, then scheduled, then full. A
            // full session the user has scheduled, for example, shows scheduled, and 0 leaves the
            // state text empty.
            int state = item.isReservationPending ? R.string.schedule_state_pending
                    : item.isProcessingUserAction ? R.string.schedule_state_processing
                    : item.isScheduled ? R.string.schedule_state_scheduled
                    : full ? R.string.schedule_state_full : 0;
            ((TextView) row.findViewById(R.id.schedule_item_name)).setText(item.name);
            ((TextView) row.findViewById(R.id.schedule_item_time)).setText(item.startDatetime.replace('T', ' ') + "  " + item.locationName);
            ((TextView) row.findViewById(R.id.schedule_item_state)).setText(state == 0 ? "" : getString(state));

            TextView toggle = row.findViewById(R.id.schedule_item_toggle);
            toggle.setText(item.isScheduled ? R.string.schedule_remove : R.string.schedule_add);
            // The toggle is disabled while a request is in flight, and a full session can still be
            // removed but not added: full and not scheduled gives false.
            toggle.setEnabled(!item.isProcessingUserAction && (item.isScheduled || !full));
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Limited-capacity sessions go through their own view-model call; both calls
                    // get the wanted new state, the opposite of isScheduled.
                    if ("limited".equals(item.capacityType)) {
                        viewModel.toggleAddToScheduleForLimitedCapacitySession(position, item.activityOid, !item.isScheduled);
                    } else {
                        viewModel.toggleAddToSchedule(position, item.activityOid, !item.isScheduled);
                    }
                }
            });
            return row;
        }
    }
}
