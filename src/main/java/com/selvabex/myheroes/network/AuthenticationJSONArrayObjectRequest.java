/*
 * Volley request with a JSON array as its body and its response that sends the same UserId and
 * DeviceId headers as the object request.
 */
package com.selvabex.myheroes.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Map;

import org.json.JSONArray;

/**
 * Same identity headers as AuthenticationJSONObjectRequest, for calls answered with a JSON array.
 */
public class AuthenticationJSONArrayObjectRequest extends JsonArrayRequest {

    public AuthenticationJSONArrayObjectRequest(int method, String url, JSONArray jsonRequest,
                                                Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The headers are rebuilt on each call, so a user id stored after this request was created
        // is still sent.
        return AuthenticationJSONObjectRequest.identityHeaders();
    }
}
