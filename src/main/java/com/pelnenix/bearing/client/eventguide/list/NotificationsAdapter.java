/*
 * Binds rows of a notifications cursor into a RecyclerView list. onBindViewHolder moves the shared
 * cursor to the row and reads its state, url, message and publish time. It styles unread rows and
 * makes a row clickable only when it has a url, then adjustRowPadding looks at the neighbouring
 * rows to widen the padding at the edges of runs of unread rows. One lazily built click listener
 * serves all rows and opens the url stored in the clicked view's tag. swapCursor replaces the data
 * and redraws every row.
 */
package com.pelnenix.bearing.client.eventguide.list;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Notification;
import com.pelnenix.bearing.client.model.SyncDateHelper;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.util.date.DateFormatterConstants;
import com.pelnenix.util.date.DateUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobile.app1NjI4AWo6e.R;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    /**
     * Full and half row padding, read once per adapter from the application context's resources;
     * adjustRowPadding chooses between the two for each edge of a row.
     */
    private int padding = ApplicationDelegate.getContext().getResources().getDimensionPixelSize(R.dimen.notifications_list_item_padding);
    private int paddingHalf = ApplicationDelegate.getContext().getResources().getDimensionPixelSize(R.dimen.notifications_list_item_padding_half);

    /**
     * Source of all rows; it may be null, which gives an empty list. Its position is moved on
     * every bind, so each column read must come after a moveToPosition.
     */
    private Cursor cursor;

    public NotificationsAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_list_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public synchronized void  onBindViewHolder(final ViewHolder holder, int position) {
        cursor.moveToPosition(position);

        // Only the UNREAD state counts as unread; any other value that fromString returns is
        // styled as read.
        boolean showUnreadIcon = Notification.NotificationState.fromString(cursor.getString(cursor.getColumnIndex("notification_state"))) == Notification.NotificationState.UNREAD;
        final String nx_url = cursor.getString(cursor.getColumnIndex("nx_url"));

        // A null or empty nx_url leaves the arrow hidden and the row disabled.
        boolean showActionArrow = !TextUtils.isEmpty(nx_url);

        if(showUnreadIcon){
            holder.itemView.setBackgroundResource(android.R.color.white);
            holder.unreadIcon.setVisibility(View.VISIBLE);
            holder.notificationContent.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.itemView.setBackground(null);
            holder.unreadIcon.setVisibility(View.INVISIBLE);
            holder.notificationContent.setTypeface(Typeface.DEFAULT);
        }

        holder.actionIcon.setVisibility(showActionArrow ? View.VISIBLE : View.INVISIBLE);
        holder.contentContainer.setEnabled(showActionArrow);
        // Rows without nx_url get no listener and are not clickable. All rows with a url share one
        // listener that reads the url from the tag. Setting a listener, even null, makes a view
        // clickable, so clickable is set after it.
        holder.contentContainer.setOnClickListener(showActionArrow ? getOnClickListener() : null);
        holder.contentContainer.setClickable(showActionArrow);
        // The url travels on the view's tag so that one shared listener can tell rows apart; rows
        // without a url store null, which the listener's instanceof check rejects.
        holder.contentContainer.setTag(nx_url);
        holder.notificationContent.setText(cursor.getString(cursor.getColumnIndex("message")));

        // Every column read for this row finishes before adjustRowPadding runs, because that call
        // leaves the cursor on a neighbouring row.
        holder.timestamps.setText(getTimestampText(cursor.getString(cursor.getColumnIndex("published_at"))));

        // padding logic
        adjustRowPadding(holder.contentContainer, position, showUnreadIcon);
    }

    /**
     * Created on first use by getOnClickListener and then reused for every row.
     */
    private View.OnClickListener onClickListener;

    /**
     * Returns the single shared listener. On a click it reads the url from the view's tag. Http
     * and https urls go through buildIntentFromUrl and any other string goes through
     * buildBaseActivityIntentFromNxUrl. A NullIntentException from the first branch or an
     * ActivityNotFoundException from the second is swallowed, so the tap then does nothing.
     */
    public View.OnClickListener getOnClickListener(){
        if (onClickListener == null) {
            onClickListener =  new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof String) {
                        final String nx_url = (String) v.getTag();
                        final Context context = v.getContext();
                        IntentBuilder intentBuilder = new IntentBuilder();
                        if (URLUtil.isHttpUrl(nx_url) || URLUtil.isHttpsUrl(nx_url)) {
                            try {
                                context.startActivity(intentBuilder.buildIntentFromUrl(context, nx_url));
                            } catch (NullIntentException e) {
                                // Intent not found
                            }
                        } else {
                            try {
                                context.startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(v.getContext(), nx_url));
                            } catch (ActivityNotFoundException e) {
                                // Non-existing activity
                            }
                        }
                    }
                }
            };
        }
         return onClickListener;
    }

    /**
     * Rows start with half padding at top and bottom. Full padding goes on the top of the first
     * row, the bottom of the last row, the top of a read row under an unread one, and the bottom
     * of an unread row above a row that is not unread. For states U, U, R: row 0 gets a full top
     * and a half bottom, row 1 a half top and a full bottom, and row 2 a full top and a full
     * bottom.
     */
    private void adjustRowPadding(View view, int position, boolean itemIsUnread) {
        int top = paddingHalf, bottom = paddingHalf;

        // UNKNOWN is kept when there is no neighbour, so the unread comparisons below treat a list
        // end as a row that is not unread.
        Notification.NotificationState aboveItemState = Notification.NotificationState.UNKNOWN;
        Notification.NotificationState belowItemState = Notification.NotificationState.UNKNOWN;

        //Get top position state
        if(position - 1 >= 0){
            cursor.moveToPosition(position -1);
            aboveItemState = Notification.NotificationState.fromString(cursor.getString(cursor.getColumnIndex("notification_state")));
        }

        //Get bottom position state
        if(position + 1 < getItemCount()){
            cursor.moveToPosition(position +1);
            belowItemState = Notification.NotificationState.fromString(cursor.getString(cursor.getColumnIndex("notification_state")));
        }

        if (position == 0 || (!itemIsUnread && aboveItemState == Notification.NotificationState.UNREAD)) {
            top = padding;
        }

        if (position == getItemCount() -1 || (itemIsUnread && belowItemState != Notification.NotificationState.UNREAD)) {
            bottom = padding;
        }

        view.setPadding(0, top, 0, bottom);
    }

    @Override
    public int getItemCount() {
        // A null cursor yields zero rows instead of failing.
        return cursor != null ? cursor.getCount() : 0;
    }

    /**
     * Accepts null to empty the list; every row is rebound after the swap.
     */
    public void swapCursor(Cursor newCursor) {
        cursor = newCursor;
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once at construction, so binds reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View unreadIcon;
        TextView  notificationContent;
        View actionIcon;
        TextView timestamps;
        View contentContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            unreadIcon = itemView.findViewById(R.id.notification_unread_icon);
            notificationContent = itemView.findViewById(R.id.notification_content);
            actionIcon = itemView.findViewById(R.id.notification_action_icon);
            timestamps = itemView.findViewById(R.id.notification_timestamps);
            contentContainer = itemView.findViewById(R.id.content);
        }
    }


    /**
     * Groups the age of a UTC publish time into buckets. Under 60 seconds it returns a fixed
     * string. Under an hour it returns whole minutes, so 150 s gives 2. Under a day it returns
     * whole hours, so 7300 s gives 2. Anything older is shown as weekday, day and month in the
     * default locale. Returns null when the application context has no resources.
     */
    protected String getTimestampText(String publishedAtString) {
        Resources res = ApplicationDelegate.getContext().getResources();

        if (res == null) {
            return null;
        }

        Date publishedAt = SyncDateHelper.getDate(publishedAtString, DateFormatterConstants.UTC_TZ);

        long secondsSoFar =  DateUtility.getElapsedTimeInSecondsSinceCreation(publishedAt);

        if (secondsSoFar < 60) {
            return res.getString(com.pelnenix.bearing.R.string.notification_timestamps_few_seconds);
        }

        if (secondsSoFar < 60 * 60) {
            int minutesSoFar = (int)(secondsSoFar/ 60);
            return res.getQuantityString(R.plurals.notification_timestamps_minute, minutesSoFar, minutesSoFar);
        }

        if (secondsSoFar < 24 * 60 * 60) {
            int hoursSoFar = (int)(secondsSoFar/ (60 * 60));
            return res.getQuantityString(R.plurals.notification_timestamps_hour, hoursSoFar, hoursSoFar);
        }

        SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM", Locale.getDefault());
        return fmt.format(publishedAt);
    }

}
