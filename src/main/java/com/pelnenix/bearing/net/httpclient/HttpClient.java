/*
 * Sends a FetchDataRequest through HttpURLConnection on the calling thread and reports the outcome
 * to its callback. fetch wraps send with its own callback, so it can return the body as JSON or
 * throw. A status below 400 counts as success. Any other status, or an IOException, becomes a
 * HubError whose code is that status, or 0 when no status was read. With a callback,
 * didStartRequest comes first; then, unless something other than an IOException is thrown, one of
 * didFinishRequest or didFinishWithError follows.
 */
package com.pelnenix.bearing.net.httpclient;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.request.FetchDataRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Performs requests on the calling thread.
 */
public class HttpClient {

    /**
     * Sends the request and reports to its result callback, if it has one: the answer's body for a
     * success, a HubError for an error status or a failed connection.
     */
    public void send(FetchDataRequest request) {
        HttpClientResultCallback callback = request.getResultCallback();
        if (callback != null) {
            callback.didStartRequest();
        }
        HubError error;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod(request.getMethod());
            for (Map.Entry<String, String> header : request.getHeaders().getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if ("POST".equals(request.getMethod())) {
                // A Content-Type header already on the request wins over getContentType.
                if (request.getHeaders().getHeader("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", request.getContentType());
                }
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                request.writeBody(out);
                out.close();
            }
            int status = connection.getResponseCode();
            if (status < HttpURLConnection.HTTP_BAD_REQUEST) {
                HttpHeaders headers = new HttpHeaders();
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    // HttpURLConnection lists the status line under a null key, which is skipped;
                    // only the first value of a repeated header is kept.
                    if (header.getKey() != null) {
                        headers.setHeader(header.getKey(), header.getValue().get(0));
                    }
                }
                // An IOException while reading the body also ends as a HubError with code 0.
                String body = read(connection.getInputStream());
                if (callback != null) {
                    callback.didFinishRequest(status, headers, body);
                }
                return;
            }
            error = new HubError(status);
        } catch (IOException e) {
            error = new HubError(0);
        }
        if (callback != null) {
            callback.didFinishWithError(error);
        }
    }

    /**
     * Sends the request and gives the server's JSON answer.
     *
     * @throws HubError for an error status, a failed connection or an answer that is not JSON
     */
    public JSONObject fetch(FetchDataRequest request) throws HubError {
        // A one-element array holds the answer because the anonymous callback cannot assign a
        // local. send calls the callback before it returns, so the slot is set by the time it is
        // read.
        final Object[] answer = new Object[1];
        // This replaces any callback the request already carried.
        request.setResultCallback(new HttpClientResultCallback() {
            @Override
            public void didStartRequest() {
            }

            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, Object result) {
                answer[0] = result;
            }

            @Override
            public void didFinishWithError(HubError hubError) {
                answer[0] = hubError;
            }
        });
        send(request);
        if (answer[0] instanceof HubError) {
            throw (HubError) answer[0];
        }
        try {
            return new JSONObject((String) answer[0]);
        } catch (JSONException e) {
            // A body that is not JSON is reported as status 500.
            throw new HubError(HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read returns -1 at the end of the stream; the body is decoded as UTF-8
        // whatever charset the answer names.
        for (int count; (count = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
