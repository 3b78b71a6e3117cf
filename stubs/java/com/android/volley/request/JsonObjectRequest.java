package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Stand-in for VolleyPlus's JsonObjectRequest (not served by any registry): only the constructor
 * this app calls. Sends the JSONObject as the body and parses the reply into a JSONObject.
 */
public class JsonObjectRequest extends Request<JSONObject> {

    private final JSONObject body;

    public JsonObjectRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.body = body;
    }

    @Override
    protected String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    /** The JSON text of the body object (empty when there is none). */
    @Override
    protected byte[] getBody() {
        return utf8(body == null ? "" : body.toString());
    }

    @Override
    protected JSONObject parseNetworkResponse(NetworkResponse response)
            throws UnsupportedEncodingException, JSONException {
        return new JSONObject(new String(response.data, "UTF-8"));
    }
}
