package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * Stand-in for VolleyPlus's Volley (not served by any registry): only newRequestQueue(Context).
 * The stand-in keeps no disk cache, so the context is not needed.
 */
public class Volley {

    private Volley() {
    }

    /** A new queue with its own worker threads. */
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }
}
