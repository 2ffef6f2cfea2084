/*
 * Static helpers that build and send JSON requests to the app's server. Each one formats an
 * endpoint from WebServicesHelperBase with stored ids, sets 40-second connect and read timeouts,
 * and hands the request to an HttpClientPostExecutor or HttpClientGetExecutor on
 * BackgroundHandler.instance(). The methods return as soon as the first attempt is queued, and
 * responses arrive later on the handler's thread. Only inviteUrlWebService reports back to a
 * caller, and only a status of 200, 201 or 202 counts as success; the other calls log or drop the
 * response.
 */
package com.selvabex.myheroes.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.database.SmsContactItem;
import com.selvabex.myheroes.util.BackgroundHandler;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends WebServicesHelperBase so its endpoint format strings, such as INVITE_SERVER_URL, are
 * used here without qualification.
 */
public class WebServicesCall extends WebServicesHelperBase {

    private static final String TAG = "WebServicesCall";


    /**
     * call the server with multiple sms contacts and pass the response body to the listener,
     * or report an error to it if the call fails
     *
     * @param contactsList contacts list to convert and send to the server
     * @param msg source value put into the invite url
     * @param mListener listener that will get called once the call is finished (success or error)
     */
    public static void inviteUrlWebService (ArrayList<SmsContactItem> contactsList,
                                                String msg,
                                                WebServiceListener mListener){
        try {

            // The stored user id fills the first slot and msg the second.
            String serverInviteUrl = String.format(INVITE_SERVER_URL, HeroesPreferenceHelper.instance().getUserId(),
                msg);


            HttpParams httpParameters = new BasicHttpParams();
            // The value is 40000 ms for both the connect timeout and the socket read timeout.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 40000);
            HttpConnectionParams.setSoTimeout(httpParameters, 40000);
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpPost hpost = new HttpPost(serverInviteUrl);
            hpost.setHeader("Content-type", "application/json");
            String jsonData;
            JSONArray jsonArray = new JSONArray();
            // Each contact contributes the object from its own itemJSONObject; an empty list sends
            // the body [].
            for (SmsContactItem currentContact : contactsList){
                jsonArray.put(currentContact.itemJSONObject());
            }
            jsonData = jsonArray.toString();
            hpost.setEntity(new StringEntity(jsonData, "UTF-8"));

            // The listener below runs later on the background handler's thread, once the executor
            // has finished, so onSuccess and onError do not run on the caller's thread.
            HttpClientPostExecutor executor = new HttpClientPostExecutor (client, hpost, BackgroundHandler.instance(), new HttpJsonResponseListener() {
                @Override
                public void onResponse(HttpResponse response) {
                    // A null response counts as an error, as does any status other than 200, 201
                    // or 202. The executor sends null after a protocol error or after its
                    // IOException retries run out.
                    if (response != null && (response.getStatusLine().getStatusCode() == 202 ||
                        response.getStatusLine().getStatusCode() == 201 ||
                        response.getStatusLine().getStatusCode() == 200)) {
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {

                            try {
                                // The whole body is read as a UTF-8 string and passed unparsed to
                                // onSuccess.
                                String resData = EntityUtils.toString(entity, "UTF-8");
                                mListener.onSuccess(resData);
                            } catch (Exception e) {
                                // If there is an exception, we need to send an error
                                mListener.onError();
                            }
                        } else {
                            // if there is not entity, we need to send an error
                            mListener.onError();
                        }
                    } else {
                        // if the request status code is not correct, we need to send an error
                        client.getConnectionManager().shutdown();
                        mListener.onError();
                    }
                }
            });

            // Returns right after queuing the first attempt; an exception before this point
            // reports onError synchronously on the caller's thread.
            executor.execute();


        } catch (Exception e) {
            // if there is an exception, we need to send an error
            mListener.onError();

        }
    }

    /**
     * Posts the contacts as a JSON array to NOTIFY_FRIEND_SMS for the stored user id and only logs
     * the outcome; nothing is returned or reported to a caller.
     */
    public static void NotifyFriendsSmsWebService (ArrayList<SmsContactItem> contactsList) {
        try {
            String userId = HeroesPreferenceHelper.instance().getUserId();
            // Only the user id is placed in the URL; the contacts travel in the body.
            String notifyUrl = String.format(NOTIFY_FRIEND_SMS, userId);

            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 40000);
            HttpConnectionParams.setSoTimeout(httpParameters, 40000);
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpPost hpost = new HttpPost(notifyUrl);
            hpost.setHeader("Content-type", "application/json");

            String jsonData = null;
            JSONArray jsonArray = new JSONArray();
            // Same body as the invite call: one itemJSONObject per contact, and [] when the list
            // is empty.
            for (SmsContactItem currentContact : contactsList){
                jsonArray.put(currentContact.itemJSONObject());
            }
            jsonData = jsonArray.toString();

            hpost.setEntity(new StringEntity(jsonData, "UTF-8"));

            HttpClientPostExecutor executor = new HttpClientPostExecutor (client, hpost, BackgroundHandler.instance(), new HttpJsonResponseListener() {
                @Override
                public void onResponse(HttpResponse response) {
                    if (response != null && (response.getStatusLine().getStatusCode() == 202 ||
                        response.getStatusLine().getStatusCode() == 201 ||
                        response.getStatusLine().getStatusCode() == 200)) {
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            try {
                                // The body is read but not used; success is logged whether or not
                                // the read works.
                                String resData = EntityUtils.toString(entity, "UTF-8");
                                Log.e(TAG, "response  OK");
                            } catch (Exception e) {

                            }
                        } else {
                            Log.e(TAG, "response  OK");
                        }
                        Log.e(TAG, "response  OK");
                    } else {
                        // Logs the status code, or a plain error when the executor passed no
                        // response.
                        Log.e(TAG, response == null ? "response  error" : "response  error code " + response.getStatusLine().getStatusCode());
                        client.getConnectionManager().shutdown();
                    }
                }
            });

            executor.execute();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Posts the given parameter string to ADD_REFERRER_PARAM, keyed by the device id rather than
     * the user id, and logs the outcome.
     */
    public static void NotifyAppInstallParamWebService (String param) {
        try {
            String devId = HeroesPreferenceHelper.instance().getDeviceId();
            String referrerUrl = String.format(ADD_REFERRER_PARAM, devId);

            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 40000);
            HttpConnectionParams.setSoTimeout(httpParameters, 40000);
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpPost hpost = new HttpPost(referrerUrl);
            hpost.setHeader("Content-type", "application/json");

            String jsonData = null;
            JSONObject jsonObject = new JSONObject();
            // Example: param a=b gives the body {"Parameters":"a=b"}.
            jsonObject.put("Parameters", param);
            jsonData = jsonObject.toString();

            hpost.setEntity(new StringEntity(jsonData, "UTF-8"));

            HttpClientPostExecutor executor = new HttpClientPostExecutor (client, hpost, BackgroundHandler.instance(), new HttpJsonResponseListener() {
                @Override
                public void onResponse(HttpResponse response) {
                    if (response != null && (response.getStatusLine().getStatusCode() == 202 ||
                        response.getStatusLine().getStatusCode() == 201 ||
                        response.getStatusLine().getStatusCode() == 200)) {
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            try {
                                String resData = EntityUtils.toString(entity, "UTF-8");
                                Log.e(TAG, "response  OK");
                            } catch (Exception e) {

                            }
                        } else {
                            Log.e(TAG, "response  OK");
                        }
                        Log.e(TAG, "response  OK");
                    } else {
                        Log.e(TAG, response == null ? "response  error" : "response  error code " + response.getStatusLine().getStatusCode());
                        client.getConnectionManager().shutdown();
                    }
                }
            });

            executor.execute();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Reports the installed app version to UPDATE_APP_VERSION with a GET for the stored user id.
     * The response body is read and dropped, and every exception, including a missing package, is
     * swallowed.
     */
    public static void runUpdateVersionWebService (Context context) {
        try {
            String userId = HeroesPreferenceHelper.instance().getUserId();
            String versionName = "";
            // Flags 0 are enough here because only versionName is used.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;

            String versionUrl = String.format(UPDATE_APP_VERSION, userId, versionName);
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 40000);
            HttpConnectionParams.setSoTimeout(httpParameters, 40000);
            HttpClient client = new DefaultHttpClient(httpParameters);
            final HttpGet hget = new HttpGet(versionUrl);

            // A Content-type header is set even though the GET has no body.
            hget.setHeader("Content-type", "application/json");

            // The GET executor retries failures on the background handler before this listener
            // sees the final response.
            HttpClientGetExecutor executor = new HttpClientGetExecutor(client, hget, BackgroundHandler.instance(), new HttpJsonResponseListener() {
                @Override
                public void onResponse(HttpResponse response) {
                    if (response != null && (response.getStatusLine().getStatusCode() == 202 ||
                        response.getStatusLine().getStatusCode() == 201 ||
                        response.getStatusLine().getStatusCode() == 200)) {
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            try {
                                String resData = EntityUtils.toString(entity, "UTF-8");
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            });

            executor.execute();

        } catch (Exception e) {

        }
    }
}
