package com.pelnenix.bearing.net.httpclient;

import com.pelnenix.bearing.client.global.service.HubError;

public interface HttpClientResultCallback {

    void didStartRequest();

    /**
     * @param result the answer's body as a String
     */
    void didFinishRequest(int statusCode, HttpHeaders headers, Object result);

    void didFinishWithError(HubError hubError);
}
