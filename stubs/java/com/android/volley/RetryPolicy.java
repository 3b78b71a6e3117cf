package com.android.volley;

import com.android.volley.error.VolleyError;

/**
 * Stand-in for VolleyPlus's RetryPolicy (not served by any registry): the timeout for the next
 * attempt and the decision whether to retry after an IO failure.
 */
public interface RetryPolicy {

    /** Connect and read timeout of the next attempt, in milliseconds. */
    int getCurrentTimeout();

    /** Prepares another attempt after the given failure, or throws it when no retry is left. */
    void retry(VolleyError error) throws VolleyError;
}
