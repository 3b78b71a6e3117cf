package com.android.volley;

import com.android.volley.error.VolleyError;

/**
 * Stand-in for VolleyPlus's Response (not served by any registry): only the two callback
 * interfaces this app implements. Both are called on the main thread.
 */
public final class Response {

    private Response() {
    }

    /** Receives the parsed body of a 2xx reply. */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /** Receives a failed request: a non-2xx reply, an IO failure or a send/parse error. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
