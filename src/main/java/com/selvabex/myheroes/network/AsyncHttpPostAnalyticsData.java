/*
 * Posts one log entry to the server from a background AsyncTask: the severity, an id and the
 * URL-encoded message fill the query of WebServicesHelperBase.LOG_DATA, and the POST carries no
 * body. The id is the stored user id, or the device id when that is null or empty. Any failure is
 * logged at debug level and swallowed, so callers get no result either way.
 */
package com.selvabex.myheroes.network;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.selvabex.myheroes.base.HeroesPreferenceHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AsyncHttpPostAnalyticsData extends AsyncTask<Void, Void, Void>{

    String severity;
    String message;

    public AsyncHttpPostAnalyticsData(String severity, String message) {
        this.severity = severity;
        this.message = message;
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            String userId = HeroesPreferenceHelper.instance().getUserId();
            if (userId == null || userId.isEmpty()) userId = HeroesPreferenceHelper.instance().getDeviceId();
            String logUrl = String.format(WebServicesHelperBase.LOG_DATA, severity, userId, Uri.encode(message));
            // The message is URL-encoded whole; of the rest, only spaces are escaped.
            logUrl = logUrl.replace(" ", "%20");
            HttpResponse response = null;

            HttpParams httpParameters = new BasicHttpParams();
            // Connect and read timeouts are both 40000 ms, so one stalled request can hold the
            // task for up to about 40 seconds in each phase.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 40000);
            HttpConnectionParams.setSoTimeout(httpParameters, 40000);

            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpPost hpost = new HttpPost(logUrl);
            response = client.execute(hpost);

            if (response != null) {
                int severCode = response.getStatusLine().getStatusCode();
            }
            client.getConnectionManager().shutdown();

        } catch (Exception e) {
            // The inner try stops a failure of the logging call itself from escaping
            // doInBackground.
            try {

                Log.d("PostAnalyticsData", e.getMessage());
            } catch (Exception e1) {
            }
        }

        return null;
    }
}
