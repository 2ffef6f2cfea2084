/*
 * Sends one analytics event to up to three places from a background AsyncTask: Mixpanel when
 * WebServicesHelperBase.isMixPanelRun accepts the message, Appsee when isAppseeRun is true, and
 * the app's own server unless externalLogOnly is set. Every destination receives the same
 * key/value map. The server gets it as a JSON array of Key/Value objects, preceded by category,
 * message and an id entry. Each destination has its own try block, so a failure in one normally
 * leaves the others running.
 */
package com.selvabex.myheroes.network;

import android.os.AsyncTask;
import android.util.Log;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpPostAnalyticsJsonData extends AsyncTask<Void, Void, Void> {

    String category;
    String message;
    /**
     * Extra event properties; their insertion order sets the order of the trailing entries in the
     * server's JSON array.
     */
    LinkedHashMap<String, String> linkedMapData;
    /**
     * When true, only the Mixpanel and Appsee steps run and nothing is posted to the server.
     */
    boolean externalLogOnly;

    public AsyncHttpPostAnalyticsJsonData(String category, String message, LinkedHashMap<String, String> linkedMapData, boolean externalLogOnly) {
        this.category = category;
        this.message = message;
        this.linkedMapData = linkedMapData;
        this.externalLogOnly = externalLogOnly;
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            // Propagate data to MixPanel
            if (WebServicesHelperBase.isMixPanelRun(message)) {
                try {
                    JSONObject props = new JSONObject();

                    // A null map throws here, and this inner catch handles only JSONException, so
                    // the outer catch ends the task and both Appsee and the server are skipped.
                    for (String key : linkedMapData.keySet()) {
                        props.put(key, linkedMapData.get(key));
                    }
                    boolean first_time = HeroesPreferenceHelper.instance().isFirstTimeMixPanel();
                    // The preference is cleared before the first track, so only one event takes
                    // this branch; later events identify with the device id before tracking.
                    if (first_time) {
                        HeroesPreferenceHelper.instance().setPreference("first_time_mixpanel", false);
                        HeroesApp.getInstance().getDefaultMixpanel(true).track(message, props);
                    } else {
                        HeroesApp.getInstance().getDefaultMixpanel(false).identify(HeroesPreferenceHelper.instance().getDeviceId());
                        HeroesApp.getInstance().getDefaultMixpanel(false).track(message, props);
                    }

                } catch (JSONException e) {
                    Log.e("HEROES", "Mixpanel Unable to add properties to JSONObject", e);
                }
            }

            // Propagate data to Appsee
            if (WebServicesHelperBase.isAppseeRun()) {
                try {
                    Map<String, Object> props = new HashMap<String, Object>();
                    for (String key : linkedMapData.keySet()) {
                        props.put(key, linkedMapData.get(key));
                    }
                    // This is put after the map entries, so it replaces any caller entry named
                    // Date.
                    props.put("Date", new Date());

                    HeroesApp.appseeAddEvent(message, props);
                } catch (Exception e){}
            }

            // Propagate to Heroes server
            if (!externalLogOnly) {
                try {
                    // The id entry is built first so the id can be chosen, but it is appended
                    // third, after category and message.
                    JSONObject jsonObjectId = new JSONObject();
                    String userId = HeroesPreferenceHelper.instance().getUserId();
                    if (userId == null || userId.isEmpty()) {
                        userId = HeroesPreferenceHelper.instance().getDeviceId();
                        jsonObjectId.put("Key", "deviceId");
                    } else {
                        jsonObjectId.put("Key", "userId");
                    }
                    jsonObjectId.put("Value", userId);

                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("Key", "category");
                    jsonObject1.put("Value", category);
                    jsonArray.put(jsonObject1);

                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("Key", "message");
                    jsonObject2.put("Value", message);
                    jsonArray.put(jsonObject2);
                    jsonArray.put(jsonObjectId);

                    // Example: category ui, message tap and no user id give [category:ui,
                    // message:tap, deviceId:<device id>], followed by one entry per map key in
                    // insertion order.
                    for (String key : linkedMapData.keySet()) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("Key", key);
                        jsonObject.put("Value", linkedMapData.get(key));
                        jsonArray.put(jsonObject);
                    }

                    // The literal json fills the first format slot and the chosen id the second;
                    // the event data travels in the UTF-8 body instead of the URL.
                    String logUrl = String.format(WebServicesHelperBase.LOG_JSON_DATA, "json", userId);
                    logUrl = logUrl.replace(" ", "%20");
                    HttpResponse response = null;

                    HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 40000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 40000);
                    HttpClient client = new DefaultHttpClient(httpParameters);
                    HttpPost hpost = new HttpPost(logUrl);
                    hpost.setHeader("Content-type", "application/json");
                    String jsonData = jsonArray.toString();
                    hpost.setEntity(new StringEntity(jsonData, "UTF-8"));

                    response = client.execute(hpost);

                    if (response != null) {
                        int severCode = response.getStatusLine().getStatusCode();
                    }
                    client.getConnectionManager().shutdown();

                } catch (Exception e) {
                    // If getMessage returns null and the logging call throws, the outer catch
                    // absorbs it.
                    Log.d("PostAnalyticsData", e.getMessage());
                }
            }


        } catch (Exception e){

        }

        return null;
    }
}
