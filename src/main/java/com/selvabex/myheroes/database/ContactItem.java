/*
 * Holds a contact whose phone numbers and emails are each kept as one comma-separated string,
 * built up by the setters and split back into JSON arrays by itemJSONObject.
 */
package com.selvabex.myheroes.database;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactItem {
	public String name;
	private String phoneNumber;
	private String emailAddress;
	public String contactId;
	
	
	/**
	 * contactId starts at "-1" until a caller assigns one.
	 */
	public ContactItem(String name, String phoneNo, String email){
		this.name = name;
		this.phoneNumber = phoneNo;
		this.emailAddress = email;
		this.contactId = "-1";
	}
	
	public JSONObject itemJSONObject()
	{
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name", this.name);
			
			JSONArray jsonPhoneArray = new JSONArray();
			
			// Splits on commas and trims each part, so "12, 34" becomes ["12","34"]; a null or
			// empty string gives an empty array.
			if ((this.phoneNumber != null) && (this.phoneNumber.length() > 0))
			{
				String phones[] = this.phoneNumber.split(",");
				for (String item : phones) 
				{
					jsonPhoneArray.put(item.trim());
				}
			}
			jsonObject.put("phones", jsonPhoneArray);
			
			JSONArray jsonEmailArray = new JSONArray();
			if ((this.emailAddress != null) && (this.emailAddress.length() > 0))
			{
				String email[] = this.emailAddress.split(",");
				for (String item : email) 
				{
					jsonEmailArray.put(item.trim());
				}
			}
			jsonObject.put("emails", jsonEmailArray);
		}
		catch (Exception e) {
			
		}
		return jsonObject;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * Appends rather than replaces once the stored value has at least two characters: "12" then
	 * "34" gives "12, 34", but "5" then "34" gives "34". setEmailAddress works the same way.
	 */
	public void setPhoneNumber(String phoneNumber) {
		if ((this.phoneNumber != null) && (this.phoneNumber.length() >= 2))
		{
			this.phoneNumber = this.phoneNumber +  ", " +phoneNumber;
		}
		else
		{
			this.phoneNumber = phoneNumber;
		}
		
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		
		if ((this.emailAddress != null) && (this.emailAddress.length() >= 2))
		{
			this.emailAddress = this.emailAddress + ", " +emailAddress;
		}
		else
		{
			this.emailAddress = emailAddress;

		}
	}

	
}
