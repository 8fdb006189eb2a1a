/*
 * Replaces the parent's form body with a multipart body. Its boundary is a random UUID fixed for
 * the instance, so getContentType and writeBody use the same boundary. Each parameter becomes one
 * part: a byte array gets a filename and an octet-stream type, and any other value is written as
 * text.
 */
package com.pelnenix.bearing.net.request;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;

/**
 * Posts its parameters as multipart form data; a byte value is sent as a file part named by the
 * "filename" parameter.
 */
public class UploadImageRequest extends FetchDataRequest {

    private final String boundary = UUID.randomUUID().toString();

    @Override
    public String getMethod() {
        // Always POST, even with no parameters, unlike the parent's derived method.
        return "POST";
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public void writeBody(OutputStream out) throws IOException {
        for (Map.Entry<String, Object> parameter : getParameters().entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + parameter.getKey() + "\"").getBytes("UTF-8"));
            if (parameter.getValue() instanceof byte[]) {
                // The filename is read from the "filename" parameter, which is also written as its
                // own text part when the loop reaches it.
                out.write(("; filename=\"" + getParameters().get("filename") + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                out.write((byte[]) parameter.getValue());
            } else {
                out.write(("\r\n\r\n" + parameter.getValue()).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing delimiter is the boundary with "--" after it, and it ends the body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }
}
