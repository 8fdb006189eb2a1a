/*
 * Drives a feed item's flag toggle button. It draws the active or inactive icon from whether the
 * flag includes the current user, and wires the click that leads to the caller's flag action.
 * Signed-out users are sent to the access handler fragment instead. Setting a new flag needs a
 * confirmation dialog, while a flag that already includes the user runs the action at once. It
 * also builds the HTTP callback for the flag request, which stores the server's JSON on a
 * background thread or puts the queued item back for upsync after an error.
 */
package com.pelnenix.bearing.client.socialsharing;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.controller.ScreenLocker;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.sync.JSONSync;
import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.bearing.net.queue.QueuedShareItem;
import com.pelnenix.view.StyledCustomToggleButton;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

public class FlagButtonHandler {
    static final String TAG = FlagButtonHandler.class.getSimpleName();

    StyledCustomToggleButton flagButton;

    /**
     * Held weakly so this handler does not keep the activity alive, and activity.get() returns
     * null once the activity is gone.
     */
    WeakReference<Activity> activity;

    public FlagButtonHandler(StyledCustomToggleButton flagButton, Activity activity) {
        this.flagButton = flagButton;
        this.activity = new WeakReference<>(activity);
    }

    /**
     * A null item leaves the button unchanged. The drawable and the checked state are always set
     * together, so they stay in step.
     */
    public void updateFlagButton(FlagIncludesYou flagItem) {
        if (flagItem != null) {
            if (flagItem.getFlagIncludesYou()) {
                flagButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_icon_active, 0, 0, 0);
                flagButton.setCheckedState(true);
            } else {
                flagButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_icon_inactive, 0, 0, 0);
                flagButton.setCheckedState(false);
            }
        }

    }

    /**
     * A null item installs no listener and leaves any earlier one in place. The callback performs
     * the flag action itself and runs on the UI thread, from the click or from the dialog button.
     */
    public void bindFlagButton(final FlagIncludesYou flagItem, final Runnable callback) {
        if (flagItem != null) {
            flagButton.setOnClickListener(new View.OnClickListener() {

                       @Override
                       public void onClick(final View v) {
                           // Checked on every click rather than at bind time, so signing in after
                           // binding takes effect without rebinding. In this case the access
                           // handler, found by its fragment tag, receives the flag action, and the
                           // callback does not run.
                           if (!AuthenticationHelper.isAuthenticated()
                                   && v.getContext() instanceof FragmentActivity) {
                               AccessHandler accessHandler = (AccessHandler) ((FragmentActivity) v.getContext()).getSupportFragmentManager().findFragmentByTag("access_handler");
                               accessHandler.handleAccess(SyncableAction.FLAG, null, null, null);
                               return;
                           }

                           // Read at click time, so changes made to the item after binding are
                           // seen.
                           if (flagItem.getFlagIncludesYou()) {
                               callback.run();
                           } else {
                               // Built on the weakly held activity, not on the clicked view's
                               // context.
                               AlertDialog dialog = new AlertDialog.Builder(activity.get())
                                       .setCancelable(true)
                                       .setTitle(R.string.activity_feed_flag_dialog_title)
                                       .setMessage(R.string.activity_feed_flag_dialog_message)
                                       .setPositiveButton(R.string.activity_feed_flag_dialog_flag_button, new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int which) {
                                               // The callback runs before rotation is turned back
                                               // on.
                                               callback.run();
                                               ScreenLocker.enableScreenRotation(activity.get());
                                           }
                                       }).setNegativeButton(R.string.universal_cancel, new DialogInterface.OnClickListener() {

                                           @Override
                                           public void onClick(DialogInterface dialog, int which) {
                                               dialog.dismiss();
                                               ScreenLocker.enableScreenRotation(activity.get());
                                           }

                                       }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                                           @Override
                                           public void onCancel(DialogInterface dialog) {
                                               ScreenLocker.enableScreenRotation(activity.get());
                                           }

                                       }).create();

                               dialog.show();
                               // Rotation stays locked while the dialog is up, and either button
                               // or a cancel turns it back on.
                               ScreenLocker.disableScreenRotation(activity.get());
                           }
                       }
                   }
            );
        }
    }

    /**
     * queueItem is the pending upsync entry that is put back on the queue when the request fails.
     */
    public HttpClientResultCallback getFlagResultCallback(final FeedItem item, final QueuedShareItem queueItem) {
        return new HttpClientResultCallback() {
            @Override
            public void didStartRequest() {
            }

            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, Object result) {
                // Only a String body is parsed, and any other result type is ignored. Parsing and
                // storing go to the thread pool, so the callback's thread is not held up by JSON
                // work.
                if (result instanceof String) {

                    AsyncTask<Object, Void, Void> saveTask = new AsyncTask<Object, Void, Void>() {

                        @Override
                        protected Void doInBackground(Object... params) {
                            String resultStr = (String) params[0];

                            try {
                                JSONObject syncItem = new JSONObject(resultStr);
                                JSONSync.buildObject(syncItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return null;
                        }
                    };

                    saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                }
            }

            @Override
            public void didFinishWithError(HubError hubError) {
                // Requeue the item unless the server reports it as not found.
                if (hubError == null || HubError.HubErrorCode.ITEM_NOT_FOUND != hubError.getStatusCode()) {
                    // A null error counts as retryable, so the item goes back on the queue.
                    SynchronizationClient.getInstance().enqueueUpsyncItem(queueItem);
                }
            }

        };
    }
}
