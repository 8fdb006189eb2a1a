package com.pelnenix.bearing.net.queue;

import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.bearing.net.request.FetchDataRequest;

import java.util.Collections;

/**
 * A share action on a feed item, such as setting or clearing the user's flag, ready to be sent or
 * queued.
 */
public class QueuedShareItem extends QueuedRequest {

    public QueuedShareItem(SyncableAction action, String feedItemOid, boolean value) {
        super(buildRequest(action, feedItemOid).getUrl(), "POST", new HttpHeaders(),
                Collections.<String, Object>singletonMap(action.name().toLowerCase(), value));
    }

    private static FetchDataRequest buildRequest(SyncableAction action, String feedItemOid) {
        FetchDataRequest request = new FetchDataRequest();
        request.setUrlWithParam(CompassUriBuilder.getEventUrl("feed-items/" + feedItemOid + "/" + action.name().toLowerCase()));
        return request;
    }
}
