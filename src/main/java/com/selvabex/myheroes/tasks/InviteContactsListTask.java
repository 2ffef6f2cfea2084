/*
 * Fetches the virtual friend ids from ApplicationManager and, only when the task was built with
 * permission true, passes them with the context to ContactUtilities.getInvitePhoneContactsAddr.
 * Any exception is swallowed, and the task's result is null.
 */
package com.selvabex.myheroes.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.util.ContactUtilities;

import java.util.List;

public class InviteContactsListTask extends AsyncTask<String, Integer, Boolean> {
	private static final String TAG = "InviteContactsListTask";
	private Context mContext;
	private boolean mPermission;
	private boolean mFullCollection;
	GoogleCloudMessaging gcm;
    String regid;
    
    
    public InviteContactsListTask(Context context, boolean permission) {
        mContext = context;
        mPermission = permission;
    }

    @Override
    protected Boolean doInBackground(String... params) {
		try {
			List<String> virtualFriendIds = ApplicationManager.instance().getVirtualFriendIdGroup();
			
			// With permission false the ids are still fetched, but no contacts are read.
			if (mPermission) {
				ContactUtilities.getInvitePhoneContactsAddr(mContext, virtualFriendIds);
			
			}
		} catch (Exception e) {
		}

        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
   
    }
}
