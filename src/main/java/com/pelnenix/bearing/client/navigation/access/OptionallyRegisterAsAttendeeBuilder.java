/*
 * Builds the optional dialog that asks the user to join the attendee list for the opened event,
 * and hands out a new click listener each time one is asked for. Accepting while signed in records
 * that the user was asked, starts attendee registration with a progress dialog and forwards the
 * click to the external delegate. Accepting while signed out sends the user to the login page with
 * the destination URL. Declining also records the setting and may open the destination, while the
 * neutral button only forwards.
 */
package com.pelnenix.bearing.client.navigation.access;

import android.os.Bundle;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.util.CCLogger;

class OptionallyRegisterAsAttendeeBuilder extends AccessDialogBuilder {

    private static final String TAG = OptionallyRegisterAsAttendeeBuilder.class.getSimpleName();

    /**
     * When true, declining still opens the destination URL as a base-activity intent.
     */
    private boolean showNextActions;
    /**
     * Optional listener told of each button press after this class's own handling. Null is allowed
     * and is checked for every button.
     */
    private AlertDialogFragment.DialogOnClickListener externalDelegate;

    public OptionallyRegisterAsAttendeeBuilder(String destinationUrl, Bundle arguments, boolean showNextActions, AlertDialogFragment.DialogOnClickListener externalDelegate, FinishAction finishAction) {
        super(destinationUrl, arguments, finishAction);

        this.showNextActions = showNextActions;
        this.externalDelegate = externalDelegate;
    }

    @Override
    public AlertDialogFragment build() {

        // without login enabled, no dialog is shown and nothing is persisted
        OpenedEvent currentEvent = new OpenedEvent();
        if (!currentEvent.isLoginEnabled()) {
            return null;
        }

        // Resolves to the override below, so each build gets a new listener.
        AlertDialogFragment.DialogOnClickListener dialogDelegate = getOnClickDelegate();
        return buildDialog(Type.OPTIONALLY_REGISTER, dialogDelegate);
    }

    @Override
    public AlertDialogFragment.DialogOnClickListener getOnClickDelegate() {
        return new AlertDialogFragment.DialogOnClickListener() {
            @Override
            public void doPositiveClick(AlertDialogFragment dialog) {
                try {
                    // Any exception in this block is logged and swallowed, including one thrown
                    // while starting registration or redirecting to login, so the external
                    // delegate may not be called.
                    if (AuthenticationHelper.isAuthenticated()) {
                        saveAskToJoinAttendeeListSetting();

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

                        // The external delegate runs as soon as registration has started, not
                        // after it finishes.
                        if (externalDelegate != null) {
                            externalDelegate.doPositiveClick(dialog);
                        }
                    } else {
                        // An empty destination is replaced by the home URL, so the redirect always
                        // gets a non-empty destination.
                        if (getDestinationUrl().isEmpty()) {
                            setUrl("nx://home");
                        }
                        redirectToLoginPage(dialog.getActivity(), getDestinationUrl());

                    }
                } catch (Exception e) {
                    CCLogger.error(TAG, "showJoinAttendeeListDialog", "Exception occurred while saving user as attendee", e);
                }

            }
            @Override
            public void doNegativeClick(AlertDialogFragment dialog) {
                // Saved before forwarding, so declining counts as having been asked, just like
                // accepting while signed in. Accepting while signed out saves nothing.
                saveAskToJoinAttendeeListSetting();
                if (externalDelegate != null) {
                    externalDelegate.doNegativeClick(dialog);
                }

                if (showNextActions) {
                    IntentBuilder builder = new IntentBuilder();
                    dialog.getActivity().startActivity(builder.buildBaseActivityIntentFromNxUrl(dialog.getActivity(), getDestinationUrl()));
                }
            }

            @Override
            public void doNeutralClick(AlertDialogFragment dialog) {
                if (externalDelegate != null) {
                    externalDelegate.doNeutralClick(dialog);
                }
            }
        };
    }

    private void saveAskToJoinAttendeeListSetting() {
        EventSetting.saveSettingValueForName(Boolean.TRUE.toString(), "didAskUserToJoinAttendee", true);
    }
}
