/*
 * A Volley StringRequest that supplies a fixed parameter map as its form body. Volley reads
 * getParams when it builds the body for body-carrying methods such as POST.
 */
package com.prisavan.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A string request that sends its parameters as a url-encoded form.
 */
public class FormStringRequest extends StringRequest {
    private final Map<String, String> params;

    public FormStringRequest(int method, String url, Response.Listener<String> listener,
                             Map<String, String> params, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // Only the reference is kept, so changes to the map before the body is built are sent.
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // A null or empty map gives a request with no body.
        return params;
    }
}
