/*
 * Links one device contact id to a phone number and an email; it is Serializable so
 * BaseContactItem can write lists of it into a Parcel.
 */
package com.selvabex.myheroes.database;

import java.io.Serializable;

public class DeviceContact  implements Serializable
{
	public String contactId;
	public String contactPhoneNumber;
	public String contactEmail;
	
	public DeviceContact(String contactId,String contactPhoneNumber,String contactEmail)
	{
		this.contactId = contactId;
		this.contactPhoneNumber = contactPhoneNumber;
		this.contactEmail = contactEmail;
	}
}
