/*
 * Callback for a finished request, given the HTTP response or null on failure.
 */
package com.selvabex.myheroes.network;

import org.apache.http.HttpResponse;

public interface HttpJsonResponseListener {

    void onResponse (HttpResponse response);
}
