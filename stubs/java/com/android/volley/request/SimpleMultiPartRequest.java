package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for VolleyPlus's SimpleMultiPartRequest (not served by any registry): only the members
 * this app calls. Sends the text fields and files as multipart/form-data; the reply body reaches
 * the listener as UTF-8 text.
 */
public class SimpleMultiPartRequest extends Request<String> {

    private final String boundary = "----VolleyBoundary" + System.nanoTime();
    private final Map<String, String> stringParams = new LinkedHashMap<String, String>();
    private final Map<String, String> files = new LinkedHashMap<String, String>();
    private boolean fixedStreamingMode;

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /** A text field; a null value is left out. */
    public void addStringParam(String name, String value) {
        stringParams.put(name, value);
    }

    /** A file field: the file at filePath, sent under its own name with a type guessed from that name. */
    public void addFile(String name, String filePath) {
        files.put(name, filePath);
    }

    /** true sends the body with a fixed Content-Length, false sends it chunked. */
    public void setFixedStreamingMode(boolean fixedStreamingMode) {
        this.fixedStreamingMode = fixedStreamingMode;
    }

    @Override
    protected String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /** Text parts first, then the file parts, each file read when the request is sent. */
    @Override
    protected byte[] getBody() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, String> param : stringParams.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            body.write(utf8("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                    + param.getValue() + "\r\n"));
        }
        for (Map.Entry<String, String> file : files.entrySet()) {
            File source = new File(file.getValue());
            String type = URLConnection.guessContentTypeFromName(source.getName());
            body.write(utf8("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                    + source.getName() + "\"\r\n"
                    + "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n"));
            body.write(readFully(new FileInputStream(source)));
            body.write(utf8("\r\n"));
        }
        body.write(utf8("--" + boundary + "--\r\n"));
        return body.toByteArray();
    }

    @Override
    protected void setStreamingMode(HttpURLConnection connection, int bodyLength) {
        if (fixedStreamingMode) {
            connection.setFixedLengthStreamingMode(bodyLength);
        } else {
            connection.setChunkedStreamingMode(0);
        }
    }

    @Override
    protected String parseNetworkResponse(NetworkResponse response) throws UnsupportedEncodingException {
        return new String(response.data, "UTF-8");
    }
}
