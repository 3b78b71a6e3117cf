package com.android.volley.error;

/**
 * Stand-in for VolleyPlus's AuthFailureError (not served by any registry): the app only names it
 * in the throws clauses of getParams() and getHeaders().
 */
public class AuthFailureError extends VolleyError {
}
