package com.selvabex.myheroes.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One Handler on a background thread, for blocking network calls.
 */
public class BackgroundHandler {

    private static Handler sHandler;

    public static synchronized Handler instance() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("BackgroundHandler");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }
}
