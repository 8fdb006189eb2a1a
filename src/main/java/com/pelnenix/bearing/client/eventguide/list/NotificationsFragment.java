/*
 * Shows the notification store in a list through a cursor and keeps it current while the screen is
 * visible. onStart registers a content observer and queries, and each store change queries again.
 * onStop stops watching and marks everything read unless the activity is only being recreated.
 */
package com.pelnenix.bearing.client.eventguide.list;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.client.model.Notification;

/**
 * The home screen: the notifications, newest first. The ones it showed are read once the user
 * leaves it, not when the screen is only recreated.
 */
public class NotificationsFragment extends Fragment {

    private NotificationsAdapter adapter;
    /**
     * The adapter shows this cursor; refresh replaces it and closes the old one.
     */
    private Cursor cursor;

    private final ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new NotificationsAdapter(null);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().getContentResolver().registerContentObserver(Notification.getUri(), false, observer);
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getContentResolver().unregisterContentObserver(observer);
        // isChangingConfigurations is true during a rotation, so a rotation marks nothing read.
        if (!getActivity().isChangingConfigurations()) {
            Notification.markAllRead();
        }
    }

    private void refresh() {
        Cursor previous = cursor;
        // Newest published first, with the higher _id first when two share a publish time.
        cursor = getActivity().getContentResolver().query(Notification.getUri(), null, null, null, "published_at DESC, _id DESC");
        adapter.swapCursor(cursor);
        // The old cursor is closed only after the adapter has the new one, so the adapter never
        // holds a closed cursor.
        if (previous != null) {
            previous.close();
        }
    }
}
