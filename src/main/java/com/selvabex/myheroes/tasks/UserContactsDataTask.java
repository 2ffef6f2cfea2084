/*
 * Builds the user's contact lists from the device address book on a background thread and saves
 * them. Phone rows are read first, then email rows. Each kept row is merged by display name into a
 * FriendData map, and also into one of two BaseContactItem maps: one for names in the family
 * keyword resource, one for all other names. After both passes the friends are sorted, the three
 * lists are saved through UserContactsData, and ApplicationManager prepares its book contacts.
 * When done, message 600 goes to the handler if one was given.
 */
package com.selvabex.myheroes.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.util.Log;

import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.database.BaseContactItem;
import com.selvabex.myheroes.database.DeviceContact;
import com.selvabex.myheroes.database.FriendData;
import com.selvabex.myheroes.database.UserContactsData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class UserContactsDataTask extends AsyncTask<String, String, Void> {
	Context mContext;
	Handler mHandler;
	/**
	 * Columns read from the email query; on Email rows Data.DATA1 holds the address.
	 */
	static final String[] EMAIL_PROJECTION = new String[] { Data.CONTACT_ID, Data.DISPLAY_NAME, Data.PHOTO_THUMBNAIL_URI, Data.DATA1};
	
	public UserContactsDataTask(Context context, Handler handler){
		mContext = context;
		mHandler = handler;
	}

    @Override
    protected Void doInBackground(String... params) {
    	
    	// Phone and email names are lower-cased before matching, so keyword entries must be lower
    	// case.
    	String[] familyKeywords = mContext.getResources().getStringArray(R.array.family_keywords);
    	// The contains check on this list is an exact, case-sensitive match, which is why names
    	// are lower-cased before it.
    	List<String> familyKeywordList = Arrays.asList(familyKeywords);
    
	    
	    // A row whose contact id is in this list is left out of all three maps.
	    List<String> virtualContactIds = ApplicationManager.instance().getVirtualFriendIdGroup();
	    ContentResolver cr = mContext.getContentResolver();
	    // Keyed by display name; takes every kept phone or email row, keyword names included, as
	    // one entry per name.
	    HashMap<String, FriendData> friendsByName = new HashMap<String, FriendData>();
	    // Keyed by display name; takes only names not found in the keyword list.
	    HashMap<String, BaseContactItem> contactsByName = new HashMap<String, BaseContactItem>();
	    // Keyed by display name; takes only names whose lower-case form is in the keyword list.
	    HashMap<String, BaseContactItem> keywordContactsByName = new HashMap<String, BaseContactItem>();
	   
        // The selection leaves out phone rows from the "com.whatsapp" account type; rows with no
        // account type (contacts kept on the device) stay.
        try {
        	//address book contact phones
            Cursor phones = cr.query(Phone.CONTENT_URI, 
                    null, 
                    "account_type IS NULL OR account_type!= ? ", 
                    new String[] {"com.whatsapp"}, 
                    null);
            
        
            // The phone query has a null projection, so all columns come back, and each is found
            // by name.
            while (phones.moveToNext()) {
                String contactId = phones.getString(phones.getColumnIndex(Data.CONTACT_ID));
                String name = phones.getString(phones.getColumnIndex(Data.DISPLAY_NAME));
                String phoneNumber = phones.getString(phones.getColumnIndex(Data.DATA1));
                
                // Rows with no number or no name are skipped.
                if(virtualContactIds.contains(String.valueOf(contactId))){continue;}
                if(phoneNumber == null || phoneNumber.isEmpty()){continue;}
                
                //exclude accounts
                if(name == null || name.startsWith("*")){continue;}
                
        		// A missing thumbnail becomes "", so contactUri is never set to null.
        		String thumbnail = phones.getString(phones.getColumnIndex(Data.PHOTO_THUMBNAIL_URI));
        		if (thumbnail==null){
                	thumbnail = "";
                }
                
                //Unique contact list
                FriendData _friend = friendsByName.get(name);
                // The first row for a name creates the entry with that row's id and number. Later
                // rows add their id and append their number, e.g. "Mom" with 111 and then 222
                // gives friendPhone "111,222".
                if (_friend == null){
                	_friend = new FriendData(String.valueOf(contactId), name, phoneNumber , 0);
                	_friend.contactUri = thumbnail;
                	_friend.state = FriendData.FRIENDS_STATE_CONTACT;
                	_friend.resource = ApplicationManager.instance().getRandumInviteAvatarResourceId();
                	
                } else {
                	_friend.addExtraId(String.valueOf(contactId));
                	_friend.friendPhone = _friend.friendPhone+","+phoneNumber;
                }
                friendsByName.put(name,_friend);
                
                // Only the match is lower-cased; the maps keep the original name as key. So "Mom"
                // and "MOM" both match "mom" but stay two separate entries.
                if (familyKeywordList.contains(name.toLowerCase())){
                	//Address book contacts
                    BaseContactItem bci = keywordContactsByName.get(name);
                    if (bci == null){
                    	bci = new BaseContactItem(name);
                    	bci.contactUri = thumbnail;
                    	bci.avatarId = ApplicationManager.instance().getRandumInviteAvatarResourceId();
                    	// Phone rows add a DeviceContact that holds the number and no email.
                    	bci.addExtraId(new DeviceContact(String.valueOf(contactId),phoneNumber,null));
                    } else {
                    	bci.addExtraId(new DeviceContact(String.valueOf(contactId),phoneNumber,null));	
                    }
                    keywordContactsByName.put(name,bci);
                    // Skipping the rest keeps a keyword name out of contactsByName, so each name
                    // goes into exactly one of the two BaseContactItem maps.
                    continue;
                }
                
                //Address book contacts
                BaseContactItem mbci = contactsByName.get(name);
                if (mbci == null){
                	mbci = new BaseContactItem(name);
                	mbci.contactUri = thumbnail;
                	mbci.avatarId = ApplicationManager.instance().getRandumInviteAvatarResourceId();
                	mbci.addExtraId(new DeviceContact(String.valueOf(contactId),phoneNumber,null));
                } else {
                	mbci.addExtraId(new DeviceContact(String.valueOf(contactId),phoneNumber,null));	
                }
                contactsByName.put(name,mbci);
            }
            // The phone cursor is closed before the email query opens, so only one cursor is open
            // at a time.
            phones.close();
            
            //Get email list
	        Cursor emailCr = cr.query(Email.CONTENT_URI, EMAIL_PROJECTION,null, null, null);
	        // An email row whose display name was seen in the phone pass merges into the entries
	        // that pass built.
	        while(emailCr.moveToNext()){
	                // Email rows are skipped when the name is missing, is just the address, starts
	                // with "*", is empty, or belongs to a virtual contact. They are also skipped when
	                // the address is missing or empty.
	                String contactId   = emailCr.getString(emailCr.getColumnIndex(Data.CONTACT_ID)); 
	                String name = emailCr.getString(emailCr.getColumnIndex(Data.DISPLAY_NAME));
	                String _email = emailCr.getString(emailCr.getColumnIndex(Data.DATA1));
	            
	                //Ignore if the name is only the email address
	                if(name == null || name.equals(_email)){continue;}
	                
	                //exclude accounts
	                if(name.startsWith("*")){continue;}
	                if(virtualContactIds.contains(String.valueOf(contactId))){continue;}
	                if(name.isEmpty()){continue;}
	                if(_email == null || _email.isEmpty()){continue;}
	                
	                String thumbnail = emailCr.getString(emailCr.getColumnIndex(Data.PHOTO_THUMBNAIL_URI));
                	if (thumbnail==null){
                		thumbnail = "";
                	}
                	
                	//Unique contact list
            		FriendData _friend = friendsByName.get(name);
            		if (_friend == null){
                		// A name first met in the email pass starts with an empty phone string and
                		// keeps its address in friendEmail.
                		_friend = new FriendData(String.valueOf(contactId), name, "", 0);
                		_friend.contactUri = thumbnail;
                		_friend.friendEmail=_email;
                		_friend.state = FriendData.FRIENDS_STATE_CONTACT;
                		_friend.resource = ApplicationManager.instance().getRandumInviteAvatarResourceId();
                	} else {
                		_friend.addExtraId(String.valueOf(contactId));
                		_friend.friendEmail = _friend.friendEmail+","+_email;
                	}
	                friendsByName.put(name,_friend);
	                if (familyKeywordList.contains(name.toLowerCase())){
                    	
                        BaseContactItem bci = keywordContactsByName.get(name);
                        if (bci == null){
                        	bci = new BaseContactItem(name);
                        	bci.contactUri = thumbnail;
                        	bci.avatarId = ApplicationManager.instance().getRandumInviteAvatarResourceId();
                        	// Email rows add a DeviceContact that holds the address and a null
                        	// number, the reverse of the phone pass.
                        	bci.addExtraId(new DeviceContact(String.valueOf(contactId),null,_email));
                        } else {
                        	bci.addExtraId(new DeviceContact(String.valueOf(contactId),null,_email));	
                        }
                        keywordContactsByName.put(name,bci);
                        continue;
                    }
	                
	                BaseContactItem mbci = contactsByName.get(name);
                    if (mbci == null){
                    	mbci = new BaseContactItem(name);
                    	mbci.contactUri = thumbnail;
                    	mbci.avatarId = ApplicationManager.instance().getRandumInviteAvatarResourceId();
                    	mbci.addExtraId(new DeviceContact(String.valueOf(contactId),null,_email));
                    } else {
                    	mbci.addExtraId(new DeviceContact(String.valueOf(contactId),null,_email));	
                    }
                    contactsByName.put(name,mbci);
	        }
	        
	        emailCr.close();
	} catch (Exception e) {
		// A failed query or read is only logged. Whatever the maps hold by then is still saved
		// below, so a failure can save partial lists.
		Log.d("", e.toString());
	}
        
        // Only the friend list is sorted; the two BaseContactItem lists keep HashMap order, which
        // has no defined order.
        ArrayList<FriendData> arrFriendData = new ArrayList<FriendData>( friendsByName.values() );
        Collections.sort(arrFriendData);
        
        ArrayList<BaseContactItem> arrBaseContact = new ArrayList<BaseContactItem>( contactsByName.values() );
        ArrayList<BaseContactItem> arrkeywordsContacts = new ArrayList<BaseContactItem>( keywordContactsByName.values() );
        UserContactsData userContactsData = new UserContactsData();

        userContactsData.setFriendData(arrFriendData);
        userContactsData.setBaseContactItem(arrBaseContact);
        userContactsData.setKeywordsContactItem(arrkeywordsContacts);
    	// The save runs here on the background thread, before onPostExecute sends its message, and
    	// book contacts are prepared after it with the same context.
    	userContactsData.save(mContext);
        
        ApplicationManager.instance().praeperBookContact(mContext);

        return null;
    }

    @Override
    protected void onProgressUpdate(String... prog) {
    }

    @Override
    protected void onPostExecute(Void result) {
    	if (mHandler != null) {
    		// Message 600 is sent even when the contact queries failed, because those errors are
    		// caught above.
    		mHandler.sendEmptyMessage(600);
    	}
    }
}
