/*
 * Base for background session reservation work. It keeps the scheduling request, expands it into
 * the sessions it affects, and announces state changes on the local scheduleItemsChanged broadcast
 * that BaseScheduleListViewModel listens for. Subclasses supply doInBackground and choose the
 * extra key to send.
 */
package com.pelnenix.bearing.client.eventguide.schedule.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.request.SessionSchedulingRequest;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;

import java.util.ArrayList;
import java.util.List;

public abstract class SessionReservationTask extends AsyncTask<Void, Void, Void> implements TraceFieldInterface {

    /**
     * Trace slot that the New Relic agent fills through _nr_setTrace.
     */
    public Trace _nr_trace;
    private final SessionSchedulingRequest request;

    public SessionReservationTask(SessionSchedulingRequest request) {
        this.request = request;
    }

    protected SessionSchedulingRequest getRequest() {
        return request;
    }

    /**
     * The key becomes the extra's name; the schedule list reacts only to sessionsAdded,
     * sessionsRemoved, sessionsPending and sessionsFull.
     */
    protected void sendSessionRegistrationStateBroadcast(String schedulingKey, String sessionOid ) {
        Intent intent = new Intent("com.pelnenix.schedule.scheduleItemsChanged");
        intent.putExtra(schedulingKey, sessionOid);
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
    }

    /**
     * For a full-session request the parent is looked up by oid and returned first, followed by
     * its subsessions. If the requested session has no parent oid, it is itself treated as the
     * parent. If the lookup finds nothing, only the requested session is returned. For any other
     * request the list holds just the requested session.
     */
    protected List<Session> getSessionsFromRequest() {
        List<Session> sessionList = new ArrayList<>();

        if (request.isScheduleFullSession()) {
            Session parentSession = request.getSession();

            if (!TextUtils.isEmpty(parentSession.getParentSessionOid())) {
                parentSession = SyncObject.findFirstByOid(Session.class, parentSession.getParentSessionOid());
            }

            if (parentSession == null) {
                sessionList.add(request.getSession());
            }
            else {
                sessionList.add(parentSession);
                sessionList.addAll(parentSession.getSubsessions());
            }
        }
        else {
            sessionList.add(request.getSession());
        }

        return sessionList;
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            _nr_trace = trace;
        } catch (Exception e) {
        }
    }
}
