/*
 * Holds a server request's url, method, headers, parameters and result callback, and writes the
 * parameters as a form-encoded body. Unless a method is set, it is derived from the parameters, so
 * adding a parameter after reading the method can change it from GET to POST. writeBody joins
 * key=value pairs with '&', URL-encoding both sides as UTF-8 and turning byte arrays into
 * unwrapped Base64 first. getQueuedRequest hands url, resolved method, headers and parameters to a
 * QueuedRequest so the request can be sent later.
 */
package com.pelnenix.bearing.net.request;

import android.net.Uri;
import android.util.Base64;

import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.bearing.net.queue.QueuedRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the server. Without a method of its own it is a GET, or a POST of its parameters
 * as a form, where byte values go as Base64.
 */
public class FetchDataRequest {

    private String url;
    private String method;
    private HttpHeaders headers = new HttpHeaders();
    /**
     * The default map keeps insertion order, so form fields are written in the order the
     * parameters were added.
     */
    private Map<String, Object> parameters = new LinkedHashMap<>();
    private HttpClientResultCallback resultCallback;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Sets the url with the signed-in user as its user parameter.
     */
    public void setUrlWithParam(String url) {
        // Any query the url already has is kept and "user" is appended, percent-encoded by the
        // builder. For example, a url ending in /flag becomes /flag?user= followed by the ident.
        this.url = Uri.parse(url).buildUpon().appendQueryParameter("user", User.getInstance().getIdent()).build().toString();
    }

    public String getMethod() {
        if (method != null) {
            return method;
        }
        // An explicit method always wins. Otherwise an empty map gives GET and a non-empty one
        // gives POST.
        return parameters.isEmpty() ? "GET" : "POST";
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public void setHeaders(HttpHeaders headers) {
        this.headers = headers;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public HttpClientResultCallback getResultCallback() {
        return resultCallback;
    }

    public void setResultCallback(HttpClientResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    public void writeBody(OutputStream out) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            Object value = parameter.getValue();
            // Byte arrays become Base64 without line breaks. Any other value, null included, goes
            // through String.valueOf, so a null value is sent as the text "null".
            String text = value instanceof byte[] ? Base64.encodeToString((byte[]) value, Base64.NO_WRAP) : String.valueOf(value);
            // The separator is added only once the builder holds something. For example, {a=1,
            // b="x y"} gives a=1&b=x+y, because URLEncoder turns the space into '+'.
            form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(parameter.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(text, "UTF-8"));
        }
        // The whole body is built in memory and written in a single call as UTF-8 bytes.
        out.write(form.toString().getBytes("UTF-8"));
    }

    /**
     * The request as it is stored to be sent later.
     */
    public QueuedRequest getQueuedRequest() {
        // Passes getMethod() rather than the raw field, so the queued request keeps the derived
        // GET or POST.
        return new QueuedRequest(url, getMethod(), headers, parameters);
    }
}
