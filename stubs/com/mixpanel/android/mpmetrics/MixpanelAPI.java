package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the Mixpanel analytics client: its service can't be reached from here, so this
 * sends nothing; it keeps the distinct id the client would keep and logs each call.
 */
public class MixpanelAPI {

    private static final String TAG = "Mixpanel";
    private static MixpanelAPI sInstance;
    private String mDistinctId = UUID.randomUUID().toString();

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        if (sInstance == null) {
            sInstance = new MixpanelAPI();
        }
        return sInstance;
    }

    public String getDistinctId() {
        return mDistinctId;
    }

    public void identify(String distinctId) {
        mDistinctId = distinctId;
        Log.i(TAG, "identify " + distinctId);
    }

    public void alias(String alias, String original) {
        Log.i(TAG, "alias " + alias + " -> " + (original == null ? mDistinctId : original));
    }

    public void track(String eventName, JSONObject properties) {
        Log.i(TAG, "track " + eventName + " " + properties);
    }
}
