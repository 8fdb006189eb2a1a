/*
 * Runs a multi-step sign-in for the active event. onCreate fetches the first challenge with a GET,
 * and each JSON reply is stored in authPayload. A reply carrying "user" signs in and finishes the
 * activity; any other reply shows the fragment for the current challenge type. That fragment
 * submits its answer back through onSubmitChallengeAnswer, which posts the next request, so the
 * cycle repeats until the server returns a user. The payload and active event survive recreation
 * through the saved-state Bundle, and the fragment back stack decides whether a cancel or an up
 * button is shown.
 */
package com.pelnenix.warehouse.auth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.net.httpclient.NetworkQueue;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.util.CCLogger;
import com.google.common.net.MediaType;

import mobile.app1NjI4AWo6e.R;

import org.json.JSONObject;

public class AuthenticationActivity extends BaseToolbarActivity implements
        ActiveEventHelper.IActiveEventContext,
        AuthenticationOnChallengeSubmitListener {

    // INSTANCE VARIABLES
    private static final String TAG = AuthenticationActivity.class.getSimpleName();

    // holds the server responses and the answers for each challenge
    private AuthenticationPayload authPayload;

    // ActiveEventHelper just needs to access the event
    private Event event;

    // redirect URL sent with the authentication requests
    private String authorizedRedirectUrl = "nx://auth";

    /**
     * Fragments are always found and swapped under this tag and container, so every check on the
     * current challenge depends on them.
     */
    String DEFAULT_FRAGMENT_TAG = "authenticationFragment";
    int DEFAULT_CONTAINER_ID = R.id.container;

    // METHODS
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This has to run before the getActiveEvent calls below, which return a field that only
        // setActiveEvent assigns.
        ActiveEventHelper.initActiveEvent(savedInstanceState, getIntent(), this);

        // On recreation the FragmentManager restores the shown challenge itself, so no request is
        // sent; only the payload and the button state are restored.
        if (savedInstanceState == null) {
            authPayload = new AuthenticationPayload(getActiveEvent().getOid(), authorizedRedirectUrl);

            String authenticationUrl = CompassUriBuilder.getAuthenticationUrl(getActiveEvent().getOid(), authorizedRedirectUrl);
            makeAuthenticationRequest(Request.Method.GET, authenticationUrl, null);

        } else {
            setupBackOrCloseButton();

            authPayload = savedInstanceState.getParcelable("authPayload");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ActiveEventHelper.saveActiveEvent(outState, this);

        outState.putParcelable("authPayload", authPayload);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed(); //set default behavior

        setupBackOrCloseButton(); //then show the cancel or up button for the new back stack
    }

    @Override
    protected int specifyContentViewId() {
        return R.layout.authentication_activity;
    }

    // IActiveEventContext
    @Override
    public Event getActiveEvent() {
        return event;
    }

    @Override
    public void setActiveEvent(Event event) {
        this.event = event;
    }

    // VOLLEY
    protected void makeAuthenticationRequest(int newRequestMethod, String requestUrl, JSONObject jsonObject) {

        NetworkQueue.CCJsonObjectRequest request = new NetworkQueue.CCJsonObjectRequest(
                newRequestMethod,
                requestUrl,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        changeFragmentOrPassResultBack(jsonObject);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, so the current challenge screen stays as it is and the
                // user can resubmit.
                CCLogger.warn(TAG, "request error: " + error.getMessage());
            }
        });

        // Guava renders this as "application/json", without the charset parameter.
        request.addHeader("Accept", MediaType.JSON_UTF_8.withoutParameters().toString());
        NetworkQueue.getInstance().addToRequestQueue(request);
    }

    // Handles result processing after server completes a step
    private void changeFragmentOrPassResultBack(JSONObject object) {
        if (getSupportFragmentManager() != null) {
            // The response is stored first so that getCurrentChallenge reflects this reply and not
            // the previous one.
            authPayload.saveServerResponse(object);

            // The last answer signs the user in: the server names the user instead of a challenge.
            if (object.has("user")) {
                User.getInstance().signIn(object.optJSONObject("user"));
                Toast.makeText(this, getString(R.string.auth_signed_in, User.getInstance().getName()), Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Element 0 is the challenge type, which chooses the fragment, and element 1 is the
            // URL the answer is sent to.
            String currentChallengeArray[] = authPayload.getCurrentChallenge();
            String challengeType = currentChallengeArray[0];
            String challengeUrl = currentChallengeArray[1];
            boolean showingCurrentChallengeFragment = false;

            FragmentManager fragmentManager = getSupportFragmentManager();

            // Check if we were already displaying the new fragment
            if (fragmentManager.findFragmentByTag(DEFAULT_FRAGMENT_TAG) != null) {
                Fragment currentFragment = fragmentManager.findFragmentByTag(DEFAULT_FRAGMENT_TAG);
                if (currentFragment instanceof AuthenticationChallengeFragmentCallback) {
                    String currentFragmentChallenge = ((AuthenticationChallengeFragmentCallback) currentFragment).getChallengeId();
                    if (!TextUtils.isEmpty(currentFragmentChallenge) && currentFragmentChallenge.equals(challengeType)) {
                        showingCurrentChallengeFragment = true;
                    }
                }
            }

            if (!showingCurrentChallengeFragment) {
                Fragment newFragment = getFragmentByChallengeId(challengeType);
                if (newFragment != null) {
                    // Pass the saved answer and the challenge URL to the fragment
                    Bundle bundle = new Bundle();
                    // Passing the stored answer lets a revisited challenge show what was entered
                    // before.
                    bundle.putParcelable("answer", authPayload.getChallengeAnswerForChallenge(challengeType));
                    bundle.putString("url", challengeUrl);
                    newFragment.setArguments(bundle);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    // The first challenge is added without a back-stack entry, so pressing back
                    // from it leaves the activity. Later ones push an entry, so after "names" then
                    // "regcode" the count is 1 and back returns to names.
                    if (fragmentManager.findFragmentByTag(DEFAULT_FRAGMENT_TAG) != null) {
                        transaction.replace(DEFAULT_CONTAINER_ID, newFragment, DEFAULT_FRAGMENT_TAG);
                        transaction.addToBackStack(challengeType);
                    } else {
                        transaction.add(DEFAULT_CONTAINER_ID, newFragment, DEFAULT_FRAGMENT_TAG);
                    }

                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                    // Executing now ensures setupBackOrCloseButton counts the entry just pushed.
                    fragmentManager.executePendingTransactions();

                    setupBackOrCloseButton();
                }
            }
        }
    }

    /**
     * A count of 0 means the first challenge is showing, so the action closes the flow; otherwise
     * it steps back.
     */
    private void setupBackOrCloseButton() {
        if (getSupportFragmentManager() != null) {
            int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
            if (backStackEntryCount <= 0) {
                showCancelButton();
            } else {
                showUpButton();
            }
        }
    }

    protected Fragment getFragmentByChallengeId(String challengeId) {
        Fragment fragmentToReturn = null;

        // A null challengeId would make this String switch throw a NullPointerException.
        switch (challengeId) {
            case "names":
                fragmentToReturn = new AuthenticationChallengeNamesFragment();
                break;
            case "regcode":
                fragmentToReturn = new AuthenticationChallengeRegCodeFragment();
                break;
            // Both cases fall through to default and return null, so
            // changeFragmentOrPassResultBack leaves the screen unchanged.
            case "email-lookup":
            case "check-email":
                //Not implemented. Intentionally left blank
            default:
                break;
        }
        return fragmentToReturn;
    }

    // AuthenticationOnChallengeSubmitListener
    @Override
    public void onSubmitChallengeAnswer(int newRequestMethod, String requestUrl, AuthChallengeAnswer challengeAnswer) {
        // The payload merges this answer into the JSON body, and the reply re-enters
        // changeFragmentOrPassResultBack.
        makeAuthenticationRequest(newRequestMethod, requestUrl, authPayload.buildAnswerPayload(challengeAnswer));
    }
}
