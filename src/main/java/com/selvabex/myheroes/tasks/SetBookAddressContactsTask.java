/*
 * Reads phone rows from the device contacts and skips any row whose id is in the virtual friend
 * list. Rows with the same display name are merged into one FriendData, whose extra ids and
 * comma-joined phone numbers collect the duplicates. The merged list is then sorted inside
 * doInBackground, and the task returns nothing.
 */
package com.selvabex.myheroes.tasks;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.database.FriendData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SetBookAddressContactsTask extends AsyncTask<String, String, Void> {
	
	Context mContext;
	
	public SetBookAddressContactsTask(Context context) {
		mContext = context;
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			List<String> virtualFriendIds = ApplicationManager.instance().getVirtualFriendIdGroup();
			ArrayList<FriendData> contacts = new ArrayList<FriendData>();
			String[] selectionArgs = {"%%"};
			String SORT_ORDER = "sort_key";
			Uri uri = ContactsContract.Contacts.CONTENT_URI;
			String[] PROJECTION = {"_id", "lookup", "display_name", "has_phone_number", "photo_thumb_uri", SORT_ORDER};
			String[] PHONE_PROJECTION = {"_id", "display_name", "data1"};
			HashMap<String, FriendData> contactsArr = new HashMap<String, FriendData>();
			
			try {
				// Only the id, name and number columns are read.
				Cursor phones = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_PROJECTION, null, null, null);
				while (phones.moveToNext()) {
					String name = phones.getString(phones.getColumnIndex("display_name"));
					String phoneNumber = phones.getString(phones.getColumnIndex("data1"));
					long contactId = phones.getLong(phones.getColumnIndex("_id"));
					if (virtualFriendIds.contains(String.valueOf(contactId))) {continue;}
					
					//Unique contact list
					FriendData _friend = contactsArr.get(name);
					if (_friend == null) {
						_friend = new FriendData(String.valueOf(contactId), name, phoneNumber, 0);
						_friend.state = FriendData.FRIENDS_STATE_CONTACT;
						// The first row for a name fixes the entry's main id and picks a random
						// invite avatar.
						_friend.resource = ApplicationManager.instance().getRandumInviteAvatarResourceId();
					} else {
						_friend.addExtraId(String.valueOf(contactId));
						_friend.friendPhone = _friend.friendPhone + "," + phoneNumber;
					}
					contactsArr.put(name, _friend);
				}
				phones.close();
			} catch (Exception e) {
				// An exception here is printed, and the entries merged so far still go on to be
				// sorted below.
				e.printStackTrace();
			}
			
			for (String key : contactsArr.keySet()) {
				contacts.add(contactsArr.get(key));
			}
			// Sorting uses FriendData's natural order.
			Collections.sort(contacts);
			
		} catch (Exception e) {
		}

        return null;
    }
}
