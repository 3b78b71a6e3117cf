package com.android.volley;

/**
 * Stand-in for VolleyPlus's NetworkResponse (not served by any registry): only the members this
 * app reads, the HTTP status and the raw body of a reply.
 */
public class NetworkResponse {

    /** HTTP status code of the reply. */
    public final int statusCode;
    /** Raw reply body (empty when the server sent none). */
    public final byte[] data;

    public NetworkResponse(int statusCode, byte[] data) {
        this.statusCode = statusCode;
        this.data = data;
    }
}
