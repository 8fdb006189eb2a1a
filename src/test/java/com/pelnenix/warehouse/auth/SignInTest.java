/*
 * Covers the authentication screen in three tests. The first walks sign-in through the names
 * challenge and then the registration-code challenge, using back, an activity recreate and a wrong
 * code along the way. It ends when a correct code finishes the activity, stores the user and shows
 * a toast. The second checks that each spinner ring's stroke colour matches its colour resource.
 * The third drives AuthenticationPayload directly, checking that answers to both challenges build
 * up in one body, and that two challenge ids map to no fragment.
 */
package com.pelnenix.warehouse.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelnenix.AppTestCase;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import mobile.app1NjI4AWo6e.R;

public class SignInTest extends AppTestCase {

    /**
     * Set only in the first test; the helpers below read controller.get(), so they must not be
     * called before it is built, and after recreate they see the new activity.
     */
    private ActivityController<AuthenticationActivity> controller;

    /**
     * Fragment currently under the tag authenticationFragment, or null when none is attached.
     */
    private Fragment shown() {
        return controller.get().getSupportFragmentManager().findFragmentByTag("authenticationFragment");
    }

    /**
     * Fills a single field and submits at once, so any other field on the screen must be filled
     * before the call.
     */
    private void answer(int field, String text) {
        ((EditText) controller.get().findViewById(field)).setText(text);
        controller.get().findViewById(R.id.auth_submit).performClick();
    }

    /**
     * True only when the toolbar navigation icon was created from the platform close/cancel
     * drawable.
     */
    private boolean showsCancelButton() {
        return shadowOf(((Toolbar) controller.get().findViewById(R.id.toolbar)).getNavigationIcon()).getCreatedFromResId() == android.R.drawable.ic_menu_close_clear_cancel;
    }

    @Test
    public void signsInThroughNamesThenRegistrationCode() throws Exception {
        controller = Robolectric.buildActivity(AuthenticationActivity.class,
                new IntentBuilder().buildBaseActivityIntentFromNxUrl(RuntimeEnvironment.getApplication(), "nx://login")).setup();
        waitFor(() -> shown() instanceof AuthenticationChallengeNamesFragment);
        assertTrue(showsCancelButton());
        ((EditText) controller.get().findViewById(R.id.auth_first_name)).setText("Ada");
        answer(R.id.auth_last_name, "Lovelace");
        waitFor(() -> shown() instanceof AuthenticationChallengeRegCodeFragment);
        // The registration-code screen shows no cancel icon, unlike the names screen.
        assertTrue(!showsCancelButton());

        // Back from the code screen returns to names, and the last name typed earlier is still
        // there.
        controller.get().onBackPressed();
        assertTrue(shown() instanceof AuthenticationChallengeNamesFragment);
        assertEquals("Lovelace", ((EditText) controller.get().findViewById(R.id.auth_last_name)).getText().toString());
        assertTrue(showsCancelButton());
        answer(R.id.auth_first_name, "Ada");
        waitFor(() -> shown() instanceof AuthenticationChallengeRegCodeFragment);

        // After recreate, the code screen must still be shown and take input.
        controller.recreate();
        answer(R.id.auth_reg_code, "AL-0000");
        waitFor(() -> false);
        assertTrue(shown() instanceof AuthenticationChallengeRegCodeFragment);
        // AL-0000 is a wrong code: the code screen stays shown and the user is not authenticated.
        assertTrue(!AuthenticationHelper.isAuthenticated());
        // After a refused code, going back and resubmitting the names reaches the code screen
        // again.
        controller.get().onBackPressed();
        answer(R.id.auth_first_name, "Ada");
        waitFor(() -> shown() instanceof AuthenticationChallengeRegCodeFragment);
        answer(R.id.auth_reg_code, "AL-1815");
        // A correct code finishes the activity; the stored ident is lower case ada, while the
        // toast uses the full name.
        waitFor(controller.get()::isFinishing);
        assertEquals("ada", User.getInstance().getIdent());
        assertEquals("Signed in as Ada Lovelace", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spinnerRingsTakeTheLayoutsColours() {
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        // Rings and colours are paired by index, so the two arrays must stay in the same order and
        // length.
        int[] rings = {R.id.spinner_inner, R.id.spinner_middle, R.id.spinner_outer};
        int[] colours = {R.color.app_button_color, R.color.app_navigation_bar_color, R.color.app_accent_ring_color};
        for (int i = 0; i < 3; i++) {
            ImageView ring = activity.findViewById(rings[i]);
            assertEquals(activity.getResources().getColor(colours[i]), shadowOf((GradientDrawable) ring.getDrawable()).getStrokeColor());
        }
    }

    @Test
    public void challengeRules() throws Exception {
        AuthenticationPayload payload = new AuthenticationPayload("event-1", "nx://auth");
        // Before any server response, the current challenge is a pair of empty strings.
        assertArrayEquals(new String[]{"", ""}, payload.getCurrentChallenge());
        // The challenge type and url are taken from the response's challenge object.
        payload.saveServerResponse(new JSONObject("{\"challenge\": {\"type\": \"regcode\", \"url\": \"http://h/auth/regcode\"}}"));
        assertArrayEquals(new String[]{"regcode", "http://h/auth/regcode"}, payload.getCurrentChallenge());

        AuthChallengeAnswer names = new AuthChallengeAnswer("names");
        names.putValue("first_name", "Ada");
        payload.buildAnswerPayload(names);
        AuthChallengeAnswer code = new AuthChallengeAnswer("regcode");
        code.putValue("registration_code", "AL-1815");
        // Answers build up: the body from the second call still holds the names answer, keyed by
        // challenge type under answers, next to the redirect url given to the constructor.
        JSONObject body = payload.buildAnswerPayload(code);
        assertEquals("Ada", body.getJSONObject("answers").getJSONObject("names").getString("first_name"));
        assertEquals("AL-1815", body.getJSONObject("answers").getJSONObject("regcode").getString("registration_code"));
        assertEquals("nx://auth", body.getString("redirect_url"));
        assertEquals("Ada", payload.getChallengeAnswerForChallenge("names").getValue("first_name"));

        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        // Neither email-lookup nor check-email has a fragment, so both lookups give null.
        assertNull(activity.getFragmentByChallengeId("email-lookup"));
        assertNull(activity.getFragmentByChallengeId("check-email"));
    }
}
