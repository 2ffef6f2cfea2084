package com.crittercism.app;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crittercism crash-reporting SDK: its service can't be reached from here, so
 * this reports nothing and only logs that it was started.
 */
public class Crittercism {

    public static void initialize(Context context, String appId) {
        Log.i("Crittercism", "initialize");
    }
}
