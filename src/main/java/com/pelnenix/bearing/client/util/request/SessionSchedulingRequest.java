package com.pelnenix.bearing.client.util.request;

import com.pelnenix.bearing.client.model.Session;

/**
 * A request to reserve a session, or cancel its reservation; a full-session request covers the
 * session together with its subsessions.
 */
public class SessionSchedulingRequest {

    private final Session session;
    private final boolean reserve;
    private final boolean scheduleFullSession;

    public SessionSchedulingRequest(Session session, boolean reserve, boolean scheduleFullSession) {
        this.session = session;
        this.reserve = reserve;
        this.scheduleFullSession = scheduleFullSession;
    }

    public Session getSession() {
        return session;
    }

    public boolean isReserve() {
        return reserve;
    }

    public boolean isScheduleFullSession() {
        return scheduleFullSession;
    }
}
