/*
 * Receives an incoming push broadcast, points the same intent at GcmIntentServicePlay in this
 * package, and starts it as a wakeful service so the device stays awake until the service releases
 * the wake lock.
 */
package com.selvabex.myheroes.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver{
	public static final int NOTIFICATION_ID = 1;

	NotificationCompat.Builder builder;
	NotificationCompat.Builder mBuilder;
	
	private static final String TAG = "GcmBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		// Reusing the received intent keeps its extras, which the service reads as the push
		// payload.
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentServicePlay.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // RESULT_OK reports back to the broadcast that the message was taken.
        setResultCode(Activity.RESULT_OK);
	}
	
}
