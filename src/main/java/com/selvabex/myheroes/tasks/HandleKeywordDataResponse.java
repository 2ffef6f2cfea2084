/*
 * Loads a JSON array of keywords into ApplicationManager on a background thread and sets the
 * "getAllKeywords" preference to true; nothing is signalled on completion.
 */
package com.selvabex.myheroes.tasks;

import android.os.AsyncTask;

import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;

import org.json.JSONArray;

public class HandleKeywordDataResponse extends AsyncTask<JSONArray, String, Void> {
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(JSONArray... params) {
    	publishProgress("Deleting data...");
    	
	    publishProgress("Saving data...");
	    
	    JSONArray jsonKeywordData = params[0];
	    // A null array skips both the load and the flag, so the preference keeps its earlier
	    // value.
	    if (jsonKeywordData != null) {
	    	ApplicationManager.instance().LoadJsonKeywordData(jsonKeywordData);
	    	HeroesPreferenceHelper.instance().setPreference("getAllKeywords", true);
	    }
	    
	    return null;
    }

    @Override
    protected void onProgressUpdate(String... prog) {
    }

    @Override
    protected void onPostExecute(Void result) {
      
    }
}
