package com.pelnenix.bearing.client.navigation.access;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.util.CCLogger;

/**
 * A screen's gate for actions that need the user's access: it shows the attendee dialog that the
 * event calls for, must-register where the event admits attendees only, else the optional one.
 */
public class AccessHandler extends Fragment implements AccessDialogBuilder.FinishAction {

    private static final String TAG = AccessHandler.class.getSimpleName();

    /**
     * @param finishAction told of the dialog's outcome; null to have it logged only
     */
    public void handleAccess(SyncableAction action, String destinationUrl, Bundle arguments, AccessDialogBuilder.FinishAction finishAction) {
        AccessDialogBuilder.FinishAction finish = finishAction != null ? finishAction : this;
        AccessDialogBuilder builder = new OpenedEvent().isAttendeeRegistrationRequired()
                ? new MustRegisterAsAttendeeBuilder(destinationUrl, arguments, getActivity(), finish)
                : new OptionallyRegisterAsAttendeeBuilder(destinationUrl, arguments, false, null, finish);
        AlertDialogFragment dialog = builder.build();
        if (dialog != null) {
            dialog.show(getFragmentManager(), "access_dialog_" + action);
        }
    }

    @Override
    public void finishedWithSuccess() {
        CCLogger.log(TAG, "access granted");
    }

    @Override
    public void finishedWithFailure(HubError error) {
        CCLogger.warn(TAG, "access not granted: " + error.getMessage());
    }
}
