package com.pelnenix.bearing.client.eventguide.schedule.service;

import android.os.AsyncTask;

import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.request.SessionSchedulingRequest;

/**
 * Reserves a limited-capacity session for the user, or cancels the reservation when the user has
 * it, through SessionReservationRequestTask. The result is REQUEST_SUCCESS, REQUEST_FAILURE, or
 * null when the server left the request pending or the session is full: the task has broadcast
 * that state already.
 */
public class SessionReservationManager extends AsyncTask<String, Void, String> {

    public static final String REQUEST_SUCCESS = "success";
    public static final String REQUEST_FAILURE = "failure";

    @Override
    protected String doInBackground(String... sessionOids) {
        Session session = SyncObject.findFirstByOid(Session.class, sessionOids[0]);
        if (session == null) {
            return REQUEST_FAILURE;
        }
        SessionSchedulingRequest request = new SessionSchedulingRequest(session, !session.isScheduled(), !session.getSubsessions().isEmpty());
        return new SessionReservationRequestTask(request).sendRequest();
    }
}
