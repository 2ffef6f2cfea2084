package com.selvabex.myheroes.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.database.BaseContactItem;
import com.selvabex.myheroes.database.DeviceContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Reads phone numbers from the device's contacts provider.
 */
public class ContactUtilities {

    /**
     * The address book's phone contacts that can be invited, merged by display name and sorted
     * by name. Contacts whose id is in virtualFriendIds (already in the friends list) and empty
     * numbers are left out.
     */
    public static ArrayList<BaseContactItem> getInvitePhoneContactsAddr(Context context, List<String> virtualFriendIds) {
        HashMap<String, BaseContactItem> contactsArr = new HashMap<String, BaseContactItem>();
        String[] projection = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_THUMBNAIL_URI};
        Cursor phones = context.getContentResolver().query(Phone.CONTENT_URI, projection,
                Phone.NUMBER + " != ?", new String[] {""}, null);
        while (phones.moveToNext()) {
            String contactId = phones.getString(phones.getColumnIndex(Phone.CONTACT_ID));
            String name = phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME));
            String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
            if (virtualFriendIds.contains(contactId)) {continue;}

            BaseContactItem item = contactsArr.get(name);
            if (item == null) {
                item = new BaseContactItem(name);
                String thumbnail = phones.getString(phones.getColumnIndex(Phone.PHOTO_THUMBNAIL_URI));
                item.contactUri = (thumbnail == null) ? "" : thumbnail;
                item.avatarId = ApplicationManager.instance().getRandumInviteAvatarResourceId();
                contactsArr.put(name, item);
            }
            item.addPhoneNumber(phoneNumber);
            item.addExtraId(new DeviceContact(contactId, phoneNumber, null));
        }
        phones.close();

        ArrayList<BaseContactItem> contacts = new ArrayList<BaseContactItem>(contactsArr.values());
        Collections.sort(contacts);
        return contacts;
    }

    /**
     * All phone numbers of one contact, given its contact _ID.
     */
    public static ArrayList<String> getContactPhonesByContactId(Context context, String contactId) {
        ArrayList<String> phoneArr = new ArrayList<String>();
        Cursor phones = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[] {Phone.NUMBER},
                Phone.CONTACT_ID + " = ? AND " + Phone.NUMBER + " != ?", new String[] {contactId, ""}, null);
        while (phones.moveToNext()) {
            String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
            phoneArr.add(phoneNumber);
        }
        phones.close();
        return phoneArr;
    }
}
