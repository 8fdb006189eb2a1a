/*
 * Builds the restricted-access dialog shown for the attendee directory. Its positive button
 * registers the user as an attendee and shows a progress dialog while the request runs. It then
 * reports success, or the error, to the finish action given to the superclass.
 */
package com.pelnenix.bearing.client.navigation.access;

import android.content.Context;
import android.os.Bundle;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.global.service.HubError;

public class MustRegisterAsAttendeeBuilder extends AccessDialogBuilder {

    /**
     * The context parameter is not used here. The click delegate is set once at construction and
     * read back by build.
     */
    public MustRegisterAsAttendeeBuilder(String urlString, Bundle arguments, final Context context, final FinishAction finishAction) {
        super(urlString, arguments, finishAction);
        setOnClickDelegate(new AlertDialogFragment.DialogOnClickListener() {
            @Override
            public void doPositiveClick(AlertDialogFragment alertDialog) {
                // Each outcome callback first stops the progress dialog that didStart opened, so
                // the dialog does not stay up after the request ends. Only then does it pass the
                // result on.
                new RegisterAttendeeHelper(){
                    @Override
                    public void didStart() {
                        startProgressDialog();
                    }

                    @Override
                    protected void didFinish() {
                        stopProgressDialog();
                        getFinishAction().finishedWithSuccess();
                    }

                    @Override
                    protected void didFail(HubError error) {
                        stopProgressDialog();
                        getFinishAction().finishedWithFailure(error);
                    }
                }.registerAttendee(true);
            }
        });
    }

    @Override
    public AlertDialogFragment build() {
        AlertDialogFragment.DialogOnClickListener dialogDelegate = getOnClickDelegate();
        return buildDialog(R.string.attendee_directory_restricted_access_dialog_title, R.string.attendee_directory_restricted_access_dialog_message, R.string.attendees_join_dialog_affirmative_button, R.string.universal_no_thank_you, dialogDelegate);
    }

}
