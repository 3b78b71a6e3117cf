package com.android.volley;

import android.os.Handler;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for VolleyPlus's Request (not served by any registry): only the members this app calls,
 * plus what its subclasses and RequestQueue need to send it over HttpURLConnection.
 */
public abstract class Request<T> {

    /** The HTTP methods the app uses. */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    /** Used when the caller sets no retry policy: 10 s timeout, one retry on IO failure. */
    private static final int DEFAULT_TIMEOUT_MS = 10000;
    private static final int DEFAULT_MAX_RETRIES = 1;

    private final int method;
    private final String url;
    private final Response.Listener<T> listener;
    private final Response.ErrorListener errorListener;
    private boolean shouldCache = true;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, 1f);

    protected Request(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /** Whether the HTTP layer may answer from its cache. */
    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    /** Timeout and retries for this request. */
    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    /** Form fields of a POST, read on the worker thread when the request is sent. */
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    /** Extra request headers; they override the body's content type when they name one. */
    public Map<String, String> getHeaders() throws AuthFailureError {
        return new HashMap<String, String>();
    }

    /** Content type of what getBody() returns. */
    protected String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** The POST body: getParams() URL-encoded as UTF-8, entries with a null value left out. */
    protected byte[] getBody() throws AuthFailureError, IOException {
        Map<String, String> params = getParams();
        StringBuilder form = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return utf8(form.toString());
    }

    /** Lets a subclass choose fixed-length or chunked streaming for a body of the given length. */
    protected void setStreamingMode(HttpURLConnection connection, int bodyLength) {
    }

    /** Turns a 2xx reply into the value handed to the listener. */
    protected abstract T parseNetworkResponse(NetworkResponse response) throws Exception;

    /**
     * Sends the request (retrying on IO failure as the retry policy allows) and posts the outcome
     * to the main thread: a 2xx reply to the listener, anything else to the error listener.
     */
    void perform(Handler mainHandler) {
        try {
            NetworkResponse response = sendWithRetries();
            if (response.statusCode < 200 || response.statusCode > 299) {
                postError(mainHandler, new VolleyError(response));
                return;
            }
            final T result = parseNetworkResponse(response);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResponse(result);
                }
            });
        } catch (VolleyError e) {
            postError(mainHandler, e);
        } catch (Exception e) {
            postError(mainHandler, new VolleyError(e));
        }
    }

    private void postError(Handler mainHandler, final VolleyError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                errorListener.onErrorResponse(error);
            }
        });
    }

    /** Sends until a reply arrives; an IO failure is retried until the policy gives up. */
    private NetworkResponse sendWithRetries() throws VolleyError {
        while (true) {
            try {
                return send(retryPolicy.getCurrentTimeout());
            } catch (IOException e) {
                retryPolicy.retry(new VolleyError(e));
            }
        }
    }

    /** One HTTP exchange; the reply body is read from the error stream for 4xx/5xx. */
    private NetworkResponse send(int timeoutMs) throws IOException, AuthFailureError {
        byte[] body = method == Method.POST ? getBody() : null;
        // Android's HTTP stack escapes spaces in the URL; the JDK's sends them raw, which cuts the request line.
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(shouldCache);
            connection.setRequestMethod(method == Method.POST ? "POST" : "GET");
            if (body != null) {
                connection.setRequestProperty("Content-Type", getBodyContentType());
            }
            for (Map.Entry<String, String> header : getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                setStreamingMode(connection, body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new NetworkResponse(status, in == null ? new byte[0] : readFully(in));
        } finally {
            connection.disconnect();
        }
    }

    /** Reads a stream to its end and closes it. */
    protected static byte[] readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    /** The UTF-8 bytes of a text. */
    protected static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
