package com.selvabex.myheroes;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * The device's address book for tests: a contacts provider holding data rows in an in-memory
 * SQLite table, answering the phone, e-mail and data URIs with the app's own selections.
 */
public class ContactsFixture extends ContentProvider {

    private static SQLiteDatabase sRows;

    /** Installs an empty address book; add rows with phone() and email(). */
    public static void install() {
        sRows = SQLiteDatabase.create(null);
        sRows.execSQL("CREATE TABLE data (contact_id TEXT, display_name TEXT, mimetype TEXT, data1 TEXT,"
                + " account_type TEXT DEFAULT 'com.google', photo_thumb_uri TEXT)");
        Robolectric.setupContentProvider(ContactsFixture.class, ContactsContract.AUTHORITY);
    }

    public static void phone(String contactId, String name, String number) {
        row(contactId, name, Phone.CONTENT_ITEM_TYPE, number);
    }

    /** A phone row of a contact kept on the device alone, with no account type. */
    public static void localPhone(String contactId, String name, String number) {
        phone(contactId, name, number);
        sRows.execSQL("UPDATE data SET account_type = NULL WHERE contact_id = ?", new Object[] {contactId});
    }

    public static void email(String contactId, String name, String address) {
        row(contactId, name, Email.CONTENT_ITEM_TYPE, address);
    }

    public static void row(String contactId, String name, String mimeType, String value) {
        ContentValues v = new ContentValues();
        v.put("contact_id", contactId);
        v.put("display_name", name);
        v.put("mimetype", mimeType);
        v.put("data1", value);
        sRows.insert("data", null, v);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String kind = uri.equals(Phone.CONTENT_URI) ? Phone.CONTENT_ITEM_TYPE
                : uri.equals(Email.CONTENT_URI) ? Email.CONTENT_ITEM_TYPE : null;
        String where = kind == null ? selection
                : "mimetype = '" + kind + "'" + (selection == null ? "" : " AND (" + selection + ")");
        return sRows.query("data", projection, where, args, null, null, sort);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
