package com.appsee;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Appsee session-recording SDK, which no registry serves: it records nothing
 * and sends nothing, it only logs what it is handed.
 */
public class Appsee {

    private static final String TAG = "Appsee";

    public static void start(String apiKey) {
        Log.i(TAG, "start");
    }

    public static void setDebugToLogcat(boolean debug) {
        Log.i(TAG, "setDebugToLogcat " + debug);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    public static void startScreen(String screenName) {
        Log.i(TAG, "startScreen " + screenName);
    }

    public static void addEvent(String eventName, Map<String, Object> properties) {
        Log.i(TAG, "addEvent " + eventName + " " + properties);
    }
}
