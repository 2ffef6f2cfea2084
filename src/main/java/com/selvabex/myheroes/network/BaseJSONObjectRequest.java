package com.selvabex.myheroes.network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * JSON request without the user's identity, for calls made before a user id exists.
 */
public class BaseJSONObjectRequest extends JsonObjectRequest {

    public BaseJSONObjectRequest(int method, String url, JSONObject jsonRequest,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
