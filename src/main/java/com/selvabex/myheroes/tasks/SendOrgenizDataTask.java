/*
 * Builds a JSON summary of business ranks and hands it to HeroesApp.sendOrgenizeSummery. The ranks
 * come from the shareServices map when one is given, otherwise from the current user's stored
 * business quality. The summary holds a "businesses" array and the "Completed" value passed to the
 * constructor. Errors are swallowed and the result is null.
 */
package com.selvabex.myheroes.tasks;

import android.os.AsyncTask;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.database.BusinessData;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendOrgenizDataTask extends AsyncTask<String, String, Boolean> {
	private int completed;
	private Map<String,Integer> shareIds;
	
	public SendOrgenizDataTask(Map<String,Integer> shareServices,int _completed) {
		completed = _completed;
		shareIds = shareServices;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		try {
			JSONObject userCollectingJson = new JSONObject();
			JSONArray businessArr = new JSONArray();
			JSONObject jsonObj;
			
			String key="";
			int value=0;
			// A non-null map wins over the stored data even when it is empty; an empty map sends
			// an empty "businesses" array.
			if(shareIds != null){
				for (Map.Entry<String, Integer> entry : shareIds.entrySet()) {
				    key = entry.getKey();
				    value = entry.getValue();
				    jsonObj = new JSONObject();
					// Each entry becomes one object, e.g. ("b7", 3) gives
					// {"BusinessId":"b7","BusinessRank":3}.
					jsonObj.put("BusinessId", key);
					jsonObj.put("BusinessRank", value);
					businessArr.put(jsonObj);
				}
			}else{
				ArrayList<BusinessData> userCollecting = ApplicationManager.instance().getAllUserBusinessQuality(HeroesPreferenceHelper.instance().getUserId());
				for (BusinessData bd : userCollecting) {
					jsonObj = new JSONObject();
					jsonObj.put("BusinessId", bd.businessId);
					jsonObj.put("BusinessRank", bd.quality.getValue());
					businessArr.put(jsonObj);
				}
			}
			
			userCollectingJson.put("businesses", businessArr);
			// If any put or the stored-data lookup throws, the catch below skips the send.
			userCollectingJson.put("Completed", completed);
			
			HeroesApp.getInstance().sendOrgenizeSummery(userCollectingJson);
			
		} catch (Exception e) {
		}
			
		return null;
	}
}
