/*
 * Models one address-book contact: a name, lists of phone numbers and emails, linked device
 * contacts, an avatar drawable and a selection flag. It crosses Android components through Parcel,
 * where the private Parcel constructor must read fields in exactly the order writeToParcel writes
 * them, exports to JSON, and sorts by name.
 */
package com.selvabex.myheroes.database;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selvabex.myheroes.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseContactItem implements Serializable, Parcelable, Comparable<BaseContactItem>
{
	protected ArrayList<String> phoneNumber;
	protected ArrayList<String> emailAddress;
	public String name;
	public CharSequence charSequenceName;
	public int   avatarId;
	public boolean selected;
	public String contactUri;
	public ArrayList<DeviceContact> extraContact;
	
	/**
	 * Starts all three lists empty so the add methods work at once; contactUri stays null here,
	 * while the CharSequence constructor sets it to an empty string.
	 */
	public BaseContactItem(String name){
		this.name = name;
		this.charSequenceName = name;
		this.avatarId = R.drawable.avatar_invite_1;
		this.phoneNumber = new ArrayList<String>();
		this.emailAddress = new ArrayList<String>();
		this.extraContact = new ArrayList<DeviceContact>();
		this.selected = false;
	}
	
	/**
	 * Keeps the CharSequence, which may carry styling, and stores its plain toString() as name; a
	 * null argument throws.
	 */
	public BaseContactItem(CharSequence charsequencename){
		this.charSequenceName = charsequencename;
		this.avatarId = R.drawable.avatar_invite_1;
		this.name = charsequencename.toString();
		this.phoneNumber = new ArrayList<String>();
		this.emailAddress = new ArrayList<String>();
		this.extraContact = new ArrayList<DeviceContact>();
		this.selected = false;
		this.contactUri = "";
		
	}
	
	/**
	 * Reads the argument, not this. Makes one item per device contact with a non-empty number,
	 * copying name and contactUri and holding a single DeviceContact with that id and number and a
	 * null email. Example: three device contacts, one with an empty number, give two items.
	 */
	public ArrayList<BaseContactItem> getFlatContacts(BaseContactItem baseContactItem){
		ArrayList<BaseContactItem> arr = new ArrayList<BaseContactItem>();
		for (DeviceContact deviceContact : baseContactItem.getExtraIdArray()) {
			if((deviceContact.contactPhoneNumber != null) && (!deviceContact.contactPhoneNumber.isEmpty())){
				BaseContactItem temp = new BaseContactItem(baseContactItem.name);
				temp.contactUri = baseContactItem.contactUri;
				temp.addExtraId(new DeviceContact(deviceContact.contactId,deviceContact.contactPhoneNumber,null));
				arr.add(temp);
			}
		}
	
		
		return arr;
	}
	
	public void addExtraId(DeviceContact extId){
		this.extraContact.add(extId);
	}
	
	public ArrayList<DeviceContact> getExtraIdArray(){
		return this.extraContact;
		
	}

	/**
	 * Stores the caller's list itself, so later changes to it show here; the other setters do the
	 * same.
	 */
	public void setExtraIdArray(ArrayList<DeviceContact> arr){
		this.extraContact = arr;
		
	}
	
	public void addPhoneNumber(String phone){
		this.phoneNumber.add(phone);
	}
	
	public void addEmailAddress(String email){
		this.emailAddress.add(email);
	}
	

	public ArrayList<String> getPhoneArray(){
		return this.phoneNumber;
		
	}

	public void setPhoneArray(ArrayList<String> arr){
		this.phoneNumber = arr;
		
	}
	public ArrayList<String> getEmailArray(){
		return this.emailAddress;
		
	}
	
	public void setEmailArray(ArrayList<String> arr){
		this.emailAddress = arr;
		
	}
	/**
	 * Each list is copied into a JSONArray; any exception is swallowed and the keys put so far are
	 * returned.
	 */
	public JSONObject baseContactItemJSONObject()
	{
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name", this.name);
			
			JSONArray jsonPhoneArray = new JSONArray(this.phoneNumber);
			jsonObject.put("phones", jsonPhoneArray);
			
			JSONArray jsonEmailArray = new JSONArray(this.emailAddress);
			jsonObject.put("emails", jsonEmailArray);
		}
		catch (Exception e) {
			
		}
		return jsonObject;
	}
	
	
	// implement for Parcelable
	private BaseContactItem (Parcel in)
	{
		// Reads in writeToParcel's order; changing one side alone shifts every later field.
		this.name = in.readString();
		this.phoneNumber = (ArrayList<String>) in.readSerializable();
		this.emailAddress = (ArrayList<String>) in.readSerializable();
		this.contactUri = in.readString();
		this.extraContact = (ArrayList<DeviceContact>) in.readSerializable();
		// TextUtils keeps the CharSequence's spans, which the plain name string drops.
		this.charSequenceName = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
		this.avatarId = in.readInt();
		// selected travels as 1 or 0.
		this.selected = in.readInt() != 0;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeSerializable(phoneNumber);
		dest.writeSerializable(emailAddress);
		dest.writeString(this.contactUri);
		dest.writeSerializable(extraContact);
		TextUtils.writeToParcel(this.charSequenceName, dest, flags);
		dest.writeInt(this.avatarId);
		dest.writeInt(this.selected ? 1 : 0);
	}
	
    public static final Parcelable.Creator<BaseContactItem> CREATOR = new Parcelable.Creator<BaseContactItem>() {
        public BaseContactItem createFromParcel(Parcel in) {
            return new BaseContactItem(in);
        }

        public BaseContactItem[] newArray(int size) {
            return new BaseContactItem[size];
        }
    };

	@Override
	public int compareTo(BaseContactItem another) {
		return this.name.compareTo(another.name);
	}
}
