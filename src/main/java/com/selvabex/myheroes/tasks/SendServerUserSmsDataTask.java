/*
 * Posts the given SMS contacts as a JSON array to the invite-by-SMS web service for the current
 * user, with 40-second connect and read timeouts. On a status below 300 it updates the virtual
 * contacts with the receivers' names, logs an "InviteSent" event with the caller's log data, then
 * reads the reply body and sends it and each contact to analytics. Any failure is logged at debug
 * level, and the task's result is null on every path.
 */
package com.selvabex.myheroes.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.base.LogSender;
import com.selvabex.myheroes.database.SmsContactItem;
import com.selvabex.myheroes.network.WebServicesHelperBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class SendServerUserSmsDataTask extends AsyncTask<String, String, Boolean> {
	ArrayList<SmsContactItem> mOldItems;
	ArrayList<SmsContactItem> mNewItems = new ArrayList<SmsContactItem>();
	private Context mContext;
	LinkedHashMap<String, String> logData;
	
	public SendServerUserSmsDataTask(Context _context, ArrayList<SmsContactItem> oldContacts, LinkedHashMap<String, String> _logData) {
		
		mOldItems = oldContacts;
		mContext = _context;
		logData = _logData;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {

			String userId = HeroesPreferenceHelper.instance().getUserId();
			// The service URL is a format string whose placeholder is filled with the stored user
			// id.
			String url = String.format(WebServicesHelperBase.INVITE_SERVER_FRIEND_SMS, userId);
			
			HttpParams httpParameters = new BasicHttpParams();
			// Both timeouts are in milliseconds, so a stalled connect or read gives up after 40
			// seconds and lands in the outer catch.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 40000);
			HttpConnectionParams.setSoTimeout(httpParameters, 40000);
			HttpClient client = new DefaultHttpClient(httpParameters);
			
			HttpPost post = new HttpPost(url);
			post.setHeader("Content-type", "application/json");
			
			JSONArray jsonArray = new JSONArray();
			for (SmsContactItem contact : mOldItems) {
				// Each contact serialises itself; an empty list posts "[]".
				jsonArray.put(contact.itemJSONObject());
			}

			String jsonData = jsonArray.toString();
	        post.setEntity(new StringEntity(jsonData, "UTF-8"));
	           
		        //send a POST request to a URL
	        LogSender.sendAnalyticsData("SMS", "Send server contacts for market url sms");
	        HttpResponse response = client.execute(post);
	        // A failing status is no invite: nothing below is updated or logged as sent.
	        if(response == null || response.getStatusLine().getStatusCode() >= 300){
	        	LogSender.sendAnalyticsData("Info", "Ask SMS data no response");
	        	// The connection manager is shut down on each early return as well as after the
	        	// body is read.
	        	client.getConnectionManager().shutdown();
	        	return null;
	        }
	        if(mOldItems.size()>0){
	        	ArrayList<String> nameArr = new ArrayList<String>();
				for(SmsContactItem smsSent : mOldItems){
					nameArr.add(smsSent.receiverName);
					// The call sits inside the loop with a growing list, so for three contacts it
					// runs with one, then two, then three names.
					ApplicationManager.instance().updateVirtualContact(mContext, nameArr);
				}
	        }
	        
	        
	        // Logged once a successful response exists, before the body is read.
	        LogSender.sendAnalyticsJsonData("App", "InviteSent", logData, true);
	        
	        HttpEntity responseEntity = response.getEntity();
	        // A reply without a body ends the task here, after the invite has already been logged.
	        if (responseEntity == null) {client.getConnectionManager().shutdown(); return null;} 
		        
	        String resData = EntityUtils.toString(responseEntity, "UTF-8");
	        client.getConnectionManager().shutdown();
	        // Failures while logging the results are caught here so that they never reach the
	        // outer catch.
	        try {
			    LogSender.sendAnalyticsData("SMS", "server market url results: "+resData);
			    for(SmsContactItem smsSent : mOldItems){
			    	LogSender.sendAnalyticsData("SMS", "SMS sent: "+smsSent.toString());	
			    }
        	} catch (Exception e) {
        	}
		        
		} catch (Exception e) {
			// Network, JSON and update errors all end here; the task still returns null.
			Log.d("", e.toString());
		}

    return null;
}

}
