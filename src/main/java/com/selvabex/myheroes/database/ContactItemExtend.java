/*
 * Extends the base contact with lists of addresses, notes, instant-messenger ids, organizations
 * and images, each filled by its own add method and exported together with the name, phones and
 * emails by contactItemExtendJSONObject.
 */
package com.selvabex.myheroes.database;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactItemExtend extends BaseContactItem
{
	private ArrayList<String> addresses;
	private ArrayList<String> notes;
	private ArrayList<String> instantMessenger;
	private ArrayList<String> organizations;
	private ArrayList<String> images;
	
	/**
	 * The base constructor sets the name and the phone, email and device-contact lists; this one
	 * adds five empty lists of its own.
	 */
	public ContactItemExtend(String name) 
	{
		super(name);
		
		this.addresses = new ArrayList<String>();
		this.notes     = new ArrayList<String>();
		this.instantMessenger = new ArrayList<String>();
		this.organizations    = new ArrayList<String>();
		this.images  = new ArrayList<String>();
	}
	
	/**
	 * Adds to the inherited emailAddress list, the same as the base method.
	 */
	@Override
	public void addEmailAddress(String email)
	{
		this.emailAddress.add(email);
	}

	public void addAddress(String address){
		this.addresses.add(address);
	}
	
	public void addNotes(String note){
		this.notes.add(note);
	}
	
	public void addIM(String im){
		this.instantMessenger.add(im);
	}
	
	public void addOrganization(String organization){
		this.organizations.add(organization);
	}
	
	public void addImage(String image){
		this.images.add(image);
	}
	
	/**
	 * Keys are name, phones, emails, addresses, notes, instantmessenger, organizations and images,
	 * each list copied into a JSONArray; an exception is swallowed and the keys put so far are
	 * returned.
	 */
	public JSONObject contactItemExtendJSONObject()
	{
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name", this.name);
			
			JSONArray jsonPhoneArray = new JSONArray(this.phoneNumber);
			jsonObject.put("phones", jsonPhoneArray);
			
			JSONArray jsonEmailArray = new JSONArray(this.emailAddress);
			jsonObject.put("emails", jsonEmailArray);
			
			JSONArray jsonAddressesArray = new JSONArray(this.addresses);
			jsonObject.put("addresses", jsonAddressesArray);
			
			JSONArray jsonNotesArray = new JSONArray(this.notes);
			jsonObject.put("notes", jsonNotesArray);
			
			JSONArray jsonImArray = new JSONArray(this.instantMessenger);
			jsonObject.put("instantmessenger", jsonImArray);
			
			JSONArray jsonOrganizationsArray = new JSONArray(this.organizations);
			jsonObject.put("organizations", jsonOrganizationsArray);
			
			JSONArray jsonImagesArray = new JSONArray(this.images);
			jsonObject.put("images", jsonImagesArray);
		}
		catch (Exception e) {
			
		}
		return jsonObject;
	}
	
}
