/*
 * Passes a JSON user object and the clearLoad flag to ApplicationManager on a background thread.
 * On the UI thread it then sends message 300 to the handler, carrying handleData as the message
 * object when that is non-null.
 */
package com.selvabex.myheroes.tasks;

import android.os.AsyncTask;
import android.os.Handler;

import com.selvabex.myheroes.base.ApplicationManager;

import org.json.JSONObject;

public class HandleUserDataResponse extends AsyncTask<JSONObject, String, Void> {
	Object handleData;
	Handler handler;
	boolean clearLoad;
	
	public HandleUserDataResponse(Handler handler, Object handleData, boolean  clearLoad) {
		this.handler = handler;
		this.clearLoad = clearLoad;
		this.handleData = handleData;
	}
	
    @Override
    protected void onPreExecute() {         
    }

    @Override
    protected Void doInBackground(JSONObject... params) {
    	publishProgress("Deleting data...");
    	
	    publishProgress("Saving data...");
	    JSONObject jsonUserData = params[0];
	    ApplicationManager.instance().LoadJsonUserData(jsonUserData, clearLoad);
	    
	    return null;
    }

    @Override
    protected void onProgressUpdate(String... prog) {
    }

    @Override
    protected void onPostExecute(Void result) {
    	if (handleData == null) {
    		// The handler is used without a null check, so the constructor must be given a
    		// non-null handler.
    		handler.sendEmptyMessage(300);
    	}
    	else {
    		handler.sendMessage(handler.obtainMessage(300, handleData));
    	}
    }
}
