/*
 * Sends one prepared POST on a Handler's thread, retries it after 500 ms delays, and ends by
 * giving the listener the last response or null. execute just posts the first attempt; later
 * attempts are re-posted with postDelayed on the same handler. mRetryNum counts attempts across
 * those runs, and the same request object is sent each time.
 */
package com.selvabex.myheroes.network;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class HttpClientPostExecutor {

    private static final int MAX_RETRIES = 2;
    protected HttpClient mClient;
    protected HttpPost mPost;
    protected Handler mHandler;
    protected HttpJsonResponseListener mListener;
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run () {
            executeAttempt();
        }
    };
    /**
     * Begins at 1 and nothing resets it, so calling execute again continues the old count.
     */
    private int mRetryNum = 1;

    private static final int DELAY = 500;

    public HttpClientPostExecutor(HttpClient client, HttpPost post, Handler handler, HttpJsonResponseListener listener) {
        this.mClient = client;
        this.mPost = post;
        this.mHandler = handler;
        this.mListener = listener;
    }

    public void execute () {
        Log.d("HttpClientExecutor", "execute: ");
        mHandler.post(mRunnable);
    }
    private void executeAttempt () {
        Log.d("HttpClientExecutor", "executeAttempt: retry number " + mRetryNum);
        HttpResponse response = null;
        boolean excEvent = false;
        try {
            response = mClient.execute(mPost);
        } catch (ClientProtocolException e) {
            // A protocol error goes straight to the listener as null, without retrying.
            excEvent = true;
            Log.e("HttpRequestThread", "run: ", e);
            e.printStackTrace();
            if (mListener != null) mListener.onResponse(null);
        } catch (IOException e) {
            excEvent = true;
            Log.e("HttpRequestThread", "run: ", e);
            e.printStackTrace();

            if (e != null) Log.d("HttpClientExecutor", "IOException: " + e.getMessage());
            // After an IOException, a retry is scheduled while the count is 1 or 2; on the third
            // failure the listener gets null, for at most three attempts.
            if (mRetryNum <= MAX_RETRIES) {
                mRetryNum++;
                mHandler.postDelayed(mRunnable, DELAY);
            } else if (mListener != null) mListener.onResponse(null);
        }
        if (!excEvent) {
            // A response outside 200, 201 and 202 gets a retry only while the count is 1. The
            // response after that retry, or a null one, is handed over unchanged.
            if (response != null && response.getStatusLine().getStatusCode() != 202 &&
                    response.getStatusLine().getStatusCode() != 201 &&
                    response.getStatusLine().getStatusCode() != 200 && mRetryNum < MAX_RETRIES) {
                Log.d("HttpClientExecutor", "executeAttempt: failed, more retries left");
                mRetryNum++;
                mHandler.postDelayed(mRunnable, DELAY);
            } else {
                Log.d("HttpClientExecutor", "executeAttempt: notify listener");
                if (mListener != null) mListener.onResponse(response);
            }
        }
    }
}
