/*
 * Holds one business card's category, address, user name, business name and phone number, all set
 * by the constructor and read through getters. businessId is the only field that is public and can
 * be changed after construction.
 */
package com.selvabex.myheroes.database;

public class BusinessCardData {
	private String category;
	private String address;
	private String businessUserName;
	private String businessName;
	private String businessTel;
	public String businessId;
	
	public BusinessCardData(String category,String address,String businessUserName,String businessName,String businessTel,String businessId)
	{
		this.category = category;
		this.address = address;
		this.businessUserName = businessUserName;
		this.businessName = businessName;
		this.businessTel = businessTel;
		this.businessId = businessId;
	}
	public String getCategory() {
		return category;
	}
	
	public String getAddress() {
		return address;
	}
	
	public String getBusinessUserName() {
		return businessUserName;
	}
	public String getBusinessName() {
		return businessName;
	}
	public String getBusinessTel() {
		return businessTel;
	}
	
	

}
