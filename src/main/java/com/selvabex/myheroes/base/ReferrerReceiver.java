/*
 * Handles the Play Store install-referrer broadcast. For that action it reads the "referrer"
 * string extra, URL-decodes it as UTF-8, reports it to analytics and passes it to the
 * install-parameter web service. A missing extra is reported as empty, and any exception is caught
 * and reported instead of being rethrown.
 */
package com.selvabex.myheroes.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selvabex.myheroes.network.WebServicesCall;

import java.net.URLDecoder;

public class ReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("ReferrerReceiver", intent.getAction());
		try {
			if (intent != null) {
				if (intent.getAction().equals(
						"com.android.vending.INSTALL_REFERRER")) {
					intent.getBundleExtra("referrer");
					String referrer = intent.getStringExtra("referrer");
					if (referrer != null) {
						// Decoding turns percent escapes and '+' back into characters, so
						// utm_source%3Dmail becomes utm_source=mail; a malformed escape throws and
						// is handled by the catch below.
						String decoded = URLDecoder.decode(referrer, "UTF-8");
						
						LogSender.sendAnalyticsData("Info", "Referrer Receiver: " + decoded);
						Log.d("ReferrerReceiver", "Raw referrer: " + referrer
								+ ",  Referrer: " + decoded);
						WebServicesCall.NotifyAppInstallParamWebService(decoded);
					}
					else{
						LogSender.sendAnalyticsData("Info", "Referrer Receiver: empty");
					}
				}
			}
		} catch (Exception e) {
			LogSender.sendAnalyticsData("Info", "Referrer Receiver: error: " + e.toString());
			Log.d("ReferrerReceiver", e.toString());
		}
	}
}
