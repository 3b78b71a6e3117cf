package com.android.volley.error;

import com.android.volley.NetworkResponse;

/**
 * Stand-in for VolleyPlus's VolleyError (not served by any registry): only networkResponse,
 * which holds the reply of a non-2xx answer and is null when no reply arrived.
 */
public class VolleyError extends Exception {

    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    /** A non-2xx reply. */
    public VolleyError(NetworkResponse response) {
        super("HTTP " + response.statusCode);
        networkResponse = response;
    }

    /** A failure without a reply (IO, or an error while building or parsing the request). */
    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
