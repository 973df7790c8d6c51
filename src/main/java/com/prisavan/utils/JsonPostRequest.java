/*
 * Sends a JSON object as the body of a Volley POST. The reply, parsed as a JSONObject, goes to
 * listener; a network or parse failure goes to errorListener.
 */
package com.prisavan.utils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * POSTs a JSON object and delivers the JSON reply.
 */
public class JsonPostRequest extends JsonObjectRequest {

    public JsonPostRequest(String url, JSONObject params, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, params, listener, errorListener);
    }
}
