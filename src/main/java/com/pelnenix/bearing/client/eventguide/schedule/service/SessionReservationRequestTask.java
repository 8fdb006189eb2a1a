package com.pelnenix.bearing.client.eventguide.schedule.service;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Activity;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.util.request.SessionSchedulingRequest;
import com.pelnenix.bearing.net.httpclient.HttpClientManager;
import com.pelnenix.bearing.net.request.FetchDataRequest;

/**
 * Sends a reservation request to the server for each of its sessions and broadcasts each answer:
 * reserved as sessionsAdded, pending as sessionsPending, full as sessionsFull.
 */
public class SessionReservationRequestTask extends SessionReservationTask {

    public SessionReservationRequestTask(SessionSchedulingRequest request) {
        super(request);
    }

    @Override
    protected Void doInBackground(Void... params) {
        sendRequest();
        return null;
    }

    /**
     * @return REQUEST_SUCCESS when every session was reserved or cancelled, REQUEST_FAILURE when
     * the server refused, null when a session was left pending or full: the sessions after it are
     * not requested
     */
    String sendRequest() {
        for (Session session : getSessionsFromRequest()) {
            FetchDataRequest request = new FetchDataRequest();
            request.setMethod(getRequest().isReserve() ? "POST" : "DELETE");
            request.setUrlWithParam(CompassUriBuilder.getEventUrl("sessions/" + session.getOid() + "/reservation"));
            String status;
            try {
                status = HttpClientManager.getThreadSafeClient().fetch(request).optString("status");
            } catch (HubError e) {
                return SessionReservationManager.REQUEST_FAILURE;
            }
            switch (status) {
                case "reserved":
                    Activity.setScheduled(session.getOid(), true);
                    sendSessionRegistrationStateBroadcast("sessionsAdded", session.getOid());
                    break;
                case "pending":
                    sendSessionRegistrationStateBroadcast("sessionsPending", session.getOid());
                    return null;
                case "full":
                    sendSessionRegistrationStateBroadcast("sessionsFull", session.getOid());
                    return null;
                default:
                    Activity.setScheduled(session.getOid(), false);
            }
        }
        return SessionReservationManager.REQUEST_SUCCESS;
    }
}
