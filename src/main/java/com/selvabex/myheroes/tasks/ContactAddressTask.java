package com.selvabex.myheroes.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.Log;

import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.database.ContactItem;
import com.selvabex.myheroes.database.ContactItemExtend;
import com.selvabex.myheroes.network.WebServicesHelperBase;

import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;

/**
 * Reads the address book (only with permission, else an empty book is sent) and POSTs it as a JSON
 * array for this device. Each contact is ContactItem's JSON (name, phones, emails), or with
 * fullCollection ContactItemExtend's, which adds addresses, notes, IM, organizations and images.
 * UserBookSend is set once the server took the book.
 */
public class ContactAddressTask extends AsyncTask<String, Integer, Boolean> {
	private static final String TAG = "ContactAddressTask";
	static final String[] PROJECTION = new String[] { Data.CONTACT_ID, Data.DISPLAY_NAME, Data.PHOTO_THUMBNAIL_URI, Data.DATA1};
	private static final int KIND_PHONE = 1;
	private static final int KIND_EMAIL = 2;
	private static final int KIND_ADDRESS = 3;
	private static final int KIND_NOTE = 4;
	private static final int KIND_IM = 5;
	private static final int KIND_ORGANIZATION = 6;
	private Context mContext;
	private boolean mFullCollection;
	private boolean mPermission;

	public ContactAddressTask(Context context, boolean fullCollection, boolean permission) {
		mContext = context;
		mFullCollection = fullCollection;
		mPermission = permission;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		JSONArray book = new JSONArray();
		if (mPermission) {
			// Contacts by contact id, in the order first met.
			LinkedHashMap<String, ContactItemExtend> contacts = new LinkedHashMap<String, ContactItemExtend>();
			try {
				ContentResolver cr = mContext.getContentResolver();
				readRows(cr, Phone.CONTENT_URI, null, KIND_PHONE, contacts);
				readRows(cr, Email.CONTENT_URI, null, KIND_EMAIL, contacts);
				if (mFullCollection) {
					readRows(cr, Data.CONTENT_URI, StructuredPostal.CONTENT_ITEM_TYPE, KIND_ADDRESS, contacts);
					readRows(cr, Data.CONTENT_URI, Note.CONTENT_ITEM_TYPE, KIND_NOTE, contacts);
					readRows(cr, Data.CONTENT_URI, Im.CONTENT_ITEM_TYPE, KIND_IM, contacts);
					readRows(cr, Data.CONTENT_URI, Organization.CONTENT_ITEM_TYPE, KIND_ORGANIZATION, contacts);
				}
			} catch (Exception e) {
				// Whatever was read so far is still sent.
				Log.d(TAG, "read contacts: " + e.getMessage());
			}
			for (ContactItemExtend item : contacts.values()) {
				if (mFullCollection) {
					book.put(item.contactItemExtendJSONObject());
				} else {
					ContactItem contactItem = new ContactItem(item.name, TextUtils.join(",", item.getPhoneArray()),
							TextUtils.join(",", item.getEmailArray()));
					book.put(contactItem.itemJSONObject());
				}
			}
		}

		try {
			String deviceId = HeroesPreferenceHelper.instance().getDeviceId();
			String url = String.format(WebServicesHelperBase.UPLOAD_ADDRESS_BOOK, deviceId);

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 40000);
			HttpConnectionParams.setSoTimeout(httpParameters, 40000);
			HttpClient client = new DefaultHttpClient(httpParameters);

			HttpPost post = new HttpPost(url);
			post.setHeader("Content-type", "application/json");
			post.setEntity(new StringEntity(book.toString(), "UTF-8"));

			HttpResponse response = client.execute(post);
			int status = response.getStatusLine().getStatusCode();
			Log.d(TAG, "upload " + book.length() + " contacts, status " + status);
			if (status == 200 || status == 201 || status == 202) {
				HeroesPreferenceHelper.instance().setPreference(HeroesPreferenceHelper.PREF_USER_BOOK_SEND, true);
				return true;
			}
		} catch (Exception e) {
			Log.d(TAG, "upload: " + e.getMessage());
		}
		return false;
	}

	/**
	 * Adds one value per row to the contact of that row. selectionMimeType is null for the phone
	 * and e-mail tables, else the Data rows of that kind.
	 */
	private void readRows(ContentResolver cr, Uri uri, String selectionMimeType, int kind,
						  LinkedHashMap<String, ContactItemExtend> contacts) {
		Cursor cursor;
		if (selectionMimeType == null) {
			cursor = cr.query(uri, PROJECTION, null, null, null);
		} else {
			cursor = cr.query(uri, PROJECTION, Data.MIMETYPE + " = ?", new String[] {selectionMimeType}, null);
		}
		while (cursor.moveToNext()) {
			String contactId = cursor.getString(cursor.getColumnIndex(Data.CONTACT_ID));
			String name = cursor.getString(cursor.getColumnIndex(Data.DISPLAY_NAME));
			String value = cursor.getString(cursor.getColumnIndex(Data.DATA1));
			if (value == null || value.isEmpty()) {continue;}

			ContactItemExtend item = contacts.get(contactId);
			if (item == null) {
				item = new ContactItemExtend(name);
				String thumbnail = cursor.getString(cursor.getColumnIndex(Data.PHOTO_THUMBNAIL_URI));
				if (thumbnail != null && !thumbnail.isEmpty()) {
					item.addImage(thumbnail);
				}
				contacts.put(contactId, item);
			}
			switch (kind) {
				case KIND_PHONE:
					item.addPhoneNumber(value);
					break;
				case KIND_EMAIL:
					item.addEmailAddress(value);
					break;
				case KIND_ADDRESS:
					item.addAddress(value);
					break;
				case KIND_NOTE:
					item.addNotes(value);
					break;
				case KIND_IM:
					item.addIM(value);
					break;
				case KIND_ORGANIZATION:
					item.addOrganization(value);
					break;
			}
		}
		cursor.close();
	}
}
