package com.pelnenix.bearing.client.socialsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.AppTestCase;
import com.pelnenix.bearing.client.eventguide.detail.FeedItemActivity;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.queue.QueuedRequestDatastore;
import com.pelnenix.bearing.net.queue.QueuedShareItem;
import com.pelnenix.view.StyledCustomToggleButton;
import com.pelnenix.warehouse.auth.AuthenticationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobile.app1NjI4AWo6e.R;

public class FeedItemTest extends AppTestCase {

    /**
     * Each test sets this field before flag() or tapFlag() reads views from it.
     */
    private FeedItemActivity activity;

    private static ActivityController<FeedItemActivity> open(String oid) {
        return Robolectric.buildActivity(FeedItemActivity.class,
                new IntentBuilder().buildBaseActivityIntentFromNxUrl(RuntimeEnvironment.getApplication(), "nx://feed-items/" + oid));
    }

    private StyledCustomToggleButton flag() {
        return (StyledCustomToggleButton) activity.findViewById(R.id.feed_item_flag);
    }

    /**
     * idle() lets the dialog appear. Because this returns the latest dialog overall, it returns an
     * older one when the tap shows nothing new.
     */
    private AlertDialog tapFlag() {
        flag().performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void loadsTheItemThenFlagsWithConfirmationAndUnflagsWithout() throws Exception {
        signInAs("ada");
        // Only create and start have run, so the loading spinner is still visible. After the
        // remaining lifecycle and the load, it is hidden and the item body is shown.
        ActivityController<FeedItemActivity> controller = open("welcome").create().start();
        activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_full_screen_loading_progressbar).getVisibility());
        controller.postCreate(null).resume().visible();
        waitFor(() -> flag() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.view_full_screen_loading_progressbar).getVisibility());
        assertEquals("Welcome! Doors open at 8:30.", ((TextView) activity.findViewById(R.id.feed_item_body)).getText().toString());
        assertFalse(flag().isSelected());

        // The orientation stays locked while the confirmation is open. Cancelling it restores the
        // unspecified orientation, and so does confirming, which also selects the flag.
        AlertDialog confirm = tapFlag();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        confirm.cancel();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        confirm = tapFlag();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(flag()::isSelected);
        assertTrue(flag().isSelected());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // Unflagging opens no new dialog, so the latest dialog is still the earlier confirmation.
        assertSame(confirm, tapFlag());
        waitFor(() -> !flag().isSelected());
        assertFalse(flag().isSelected());

        // An item the server cannot provide makes the screen finish and show a toast.
        FeedItemActivity gone = open("gone").setup().get();
        waitFor(gone::isFinishing);
        assertTrue(gone.isFinishing());
        assertEquals("This post is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedOutTapShowsTheAttendeeDialogThatTheEventCallsFor() throws Exception {
        // Without a sign-in, tapping opens the optional attendee prompt. Declining stores
        // didAskUserToJoinAttendee as "true", and accepting on the next tap starts the sign-in
        // activity.
        sync();
        activity = open("welcome").setup().get();
        waitFor(() -> flag() != null);
        AlertDialog optional = tapFlag();
        assertEquals("Sign in as an attendee to take part.", message(optional));
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("true", EventSetting.getSettingValueForName("didAskUserToJoinAttendee", true));
        tapFlag().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With the registration-required setting on, the prompt becomes mandatory. Accepting
        // dismisses it and leaves the current user as "guest-3".
        EventSetting.saveSettingValueForName("true", "attendee_registration_required", false);
        AlertDialog mustRegister = tapFlag();
        assertEquals("Register as an attendee to do this.", message(mustRegister));
        mustRegister.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("guest-3", User.getInstance().getIdent());
    }

    @Test
    public void failedFlagUploadIsRequeuedUnlessTheItemIsGone() {
        // A 404 drops the flag upload, while error code 0 and a null error each requeue it, giving
        // two queued requests.
        QueuedShareItem shareItem = new QueuedShareItem(SyncableAction.FLAG, "welcome", true);
        HttpClientResultCallback callback = new FlagButtonHandler(null, null).getFlagResultCallback(null, shareItem);
        callback.didFinishWithError(new HubError(404));
        assertEquals(0, QueuedRequestDatastore.getQueuedRequests().size());
        callback.didFinishWithError(new HubError(0));
        callback.didFinishWithError(null);
        assertEquals(2, QueuedRequestDatastore.getQueuedRequests().size());
    }
}
