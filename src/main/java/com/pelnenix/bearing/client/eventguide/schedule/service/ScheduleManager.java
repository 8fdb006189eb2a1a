package com.pelnenix.bearing.client.eventguide.schedule.service;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Activity;
import com.pelnenix.bearing.net.httpclient.HttpClientManager;
import com.pelnenix.bearing.net.queue.QueuedRequestDatastore;
import com.pelnenix.bearing.net.request.FetchDataRequest;

/**
 * Changes the user's schedule on this device and sends the change to the server, or queues it for
 * upsync when the server does not take it. Runs on the calling thread.
 */
public class ScheduleManager {

    public void scheduleActivity(String activityOid) {
        Activity.setScheduled(activityOid, true);
        send("POST", activityOid);
    }

    public void unScheduleActivity(String activityOid) {
        Activity.setScheduled(activityOid, false);
        send("DELETE", activityOid);
    }

    private void send(String method, String activityOid) {
        FetchDataRequest request = new FetchDataRequest();
        request.setMethod(method);
        request.setUrlWithParam(CompassUriBuilder.getEventUrl("schedule/" + activityOid));
        try {
            HttpClientManager.getThreadSafeClient().fetch(request);
        } catch (HubError e) {
            QueuedRequestDatastore.enqueueToDb(request.getQueuedRequest());
        }
    }
}
