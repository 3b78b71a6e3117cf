package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

/**
 * Stand-in for VolleyPlus's StringRequest (not served by any registry): only the constructor this
 * app calls. A POST sends getParams() as a form; the reply body reaches the listener as UTF-8 text.
 */
public class StringRequest extends Request<String> {

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected String parseNetworkResponse(NetworkResponse response) throws UnsupportedEncodingException {
        return new String(response.data, "UTF-8");
    }
}
