/*
 * Loads a JSON object of default categories into ApplicationManager on a background thread, then
 * sets the "getDefaultCategories" preference to true. On the UI thread it sends message 400 to the
 * handler if one was given.
 */
package com.selvabex.myheroes.tasks;

import android.os.AsyncTask;
import android.os.Handler;

import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;

import org.json.JSONObject;

public class HandleDefaultDataResponse extends AsyncTask<JSONObject, String, Void> {
	
	Handler handler;
	
	public HandleDefaultDataResponse(Handler handler){
		this.handler = handler;
	}
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(JSONObject... params) {
    	publishProgress("Deleting data...");
    	
	    publishProgress("Saving data...");
	    // Only the first argument is read, so execute must be given at least one object or this
	    // index throws.
	    JSONObject jsonCategoryData = params[0];
	    ApplicationManager.instance().LoadJsonDefaultCategoriesData(jsonCategoryData);
	    HeroesPreferenceHelper.instance().setPreference("getDefaultCategories", true);
	    
	    return null;
    }

    @Override
    protected void onProgressUpdate(String... prog) {
    }

    @Override
    protected void onPostExecute(Void result) {
    	if (handler != null) {
    		handler.sendEmptyMessage(400);
    	}
  
    }
}
