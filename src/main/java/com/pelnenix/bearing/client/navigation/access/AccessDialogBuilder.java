/*
 * Base for builders of access dialogs. Subclasses implement build() and create the
 * AlertDialogFragment through buildDialog, which keeps it in the builder so the progress dialog
 * can later find its activity. The builder carries a destination URL and arguments for the sign-in
 * screen, and a FinishAction for reporting success or a HubError. RegisterAttendeeHelper does the
 * network side of registering: it sends the listed flag to the event's attendees URL off the main
 * thread, signs in the user it gets back, and calls back on the main thread.
 */
package com.pelnenix.bearing.client.navigation.access;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.net.httpclient.HttpClientManager;
import com.pelnenix.bearing.net.request.FetchDataRequest;

import java.util.Collections;

/**
 * Builds the dialog that asks the user for access, such as registering as an attendee, and
 * reports the outcome to its finish action.
 */
public abstract class AccessDialogBuilder {

    public enum Type {
        OPTIONALLY_REGISTER
    }

    public interface FinishAction {
        void finishedWithSuccess();

        void finishedWithFailure(HubError error);
    }

    private String destinationUrl;
    private final Bundle arguments;
    private final FinishAction finishAction;
    private AlertDialogFragment.DialogOnClickListener onClickDelegate;
    private AlertDialogFragment dialog;
    private ProgressDialog progressDialog;

    public AccessDialogBuilder(String destinationUrl, Bundle arguments, FinishAction finishAction) {
        // A null destination becomes "", so getDestinationUrl is non-null until setUrl is given
        // null.
        this.destinationUrl = destinationUrl == null ? "" : destinationUrl;
        this.arguments = arguments;
        this.finishAction = finishAction;
    }

    /**
     * @return the dialog, or null when there is none to show
     */
    public abstract AlertDialogFragment build();

    protected AlertDialogFragment buildDialog(int titleId, int messageId, int positiveId, int negativeId,
                                              AlertDialogFragment.DialogOnClickListener delegate) {
        dialog = AlertDialogFragment.newInstance(titleId, messageId, positiveId, negativeId);
        dialog.setOnClickListener(delegate);
        return dialog;
    }

    /**
     * Type has a single constant, so the type is never read and every call builds the
     * attendee-join dialog.
     */
    protected AlertDialogFragment buildDialog(Type type, AlertDialogFragment.DialogOnClickListener delegate) {
        return buildDialog(R.string.attendees_join_dialog_title, R.string.attendees_join_dialog_message,
                R.string.attendees_join_dialog_affirmative_button, R.string.universal_no_thank_you, delegate);
    }

    public void setOnClickDelegate(AlertDialogFragment.DialogOnClickListener onClickDelegate) {
        this.onClickDelegate = onClickDelegate;
    }

    public AlertDialogFragment.DialogOnClickListener getOnClickDelegate() {
        return onClickDelegate;
    }

    public FinishAction getFinishAction() {
        return finishAction;
    }

    public String getDestinationUrl() {
        return destinationUrl;
    }

    public void setUrl(String destinationUrl) {
        this.destinationUrl = destinationUrl;
    }

    /**
     * Shows a progress dialog over the activity of the built dialog.
     */
    protected void startProgressDialog() {
        // Call this only after buildDialog and once the dialog is attached, because it reads the
        // dialog's activity. The progress dialog is indeterminate, with no title or message.
        progressDialog = ProgressDialog.show(dialog.getActivity(), null, null, true);
    }

    protected void stopProgressDialog() {
        // When no progress dialog is showing this does nothing, and clearing the field makes a
        // repeated call do nothing too.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Opens the sign-in screen; the destination url and the arguments go with it.
     */
    protected void redirectToLoginPage(Activity activity, String destinationUrl) {
        // The destination comes from the parameter, not from the builder's destinationUrl field.
        // It goes with the builder's arguments as the extras "destinationUrl" and "arguments".
        activity.startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(activity, "nx://login")
                .putExtra("destinationUrl", destinationUrl)
                .putExtra("arguments", arguments));
    }

    /**
     * Registers the user as an attendee with the server, which signs in the attendee it answers
     * with. didStart is called at once, didFinish or didFail later on the main thread.
     */
    public abstract static class RegisterAttendeeHelper {

        public void didStart() {
        }

        protected abstract void didFinish();

        protected abstract void didFail(HubError error);

        public void registerAttendee(final boolean listed) {
            // didStart runs on the caller's thread before the task is queued, so a subclass can
            // show progress there.
            didStart();
            // THREAD_POOL_EXECUTOR runs this task beside other work instead of queuing it behind
            // the serial executor that sync() uses.
            new AsyncTask<Void, Void, HubError>() {
                @Override
                protected HubError doInBackground(Void... params) {
                    FetchDataRequest request = new FetchDataRequest();
                    request.setUrlWithParam(CompassUriBuilder.getEventUrl("attendees"));
                    request.setParameters(Collections.<String, Object>singletonMap("listed", listed));
                    try {
                        // signIn stores the user, broadcasts the update and starts a sync. An
                        // answer without a "user" object throws JSONException, which the second
                        // catch handles.
                        User.getInstance().signIn(HttpClientManager.getThreadSafeClient().fetch(request).getJSONObject("user"));
                        return null;
                    } catch (HubError e) {
                        return e;
                    } catch (Exception e) {
                        // Any failure that is not a HubError is reported as HTTP 500, which
                        // getStatusCode maps to SERVER_ERROR.
                        return new HubError(500);
                    }
                }

                @Override
                protected void onPostExecute(HubError error) {
                    // A null result means success, because doInBackground returns null only after
                    // signIn has run.
                    if (error == null) {
                        didFinish();
                    } else {
                        didFail(error);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
