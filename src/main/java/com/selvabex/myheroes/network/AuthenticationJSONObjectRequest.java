/*
 * Volley JSON object request that adds the stored user and device ids as headers; identityHeaders
 * is package-visible so that the array request can share it.
 */
package com.selvabex.myheroes.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON request that tells the server whose data to answer with: headers UserId and DeviceId.
 */
public class AuthenticationJSONObjectRequest extends BaseJSONObjectRequest {

    public AuthenticationJSONObjectRequest(int method, String url, JSONObject jsonRequest,
                                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return identityHeaders();
    }

    /**
     * Builds a new map on each call from the ids currently stored in HeroesPreferenceHelper, and
     * it replaces any headers the base request would send.
     */
    static Map<String, String> identityHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("UserId", HeroesPreferenceHelper.instance().getUserId());
        headers.put("DeviceId", HeroesPreferenceHelper.instance().getDeviceId());
        return headers;
    }
}
