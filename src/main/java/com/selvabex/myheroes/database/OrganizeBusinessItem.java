/*
 * Pairs a business id with an int rank.
 */
package com.selvabex.myheroes.database;

public class OrganizeBusinessItem {
	public String businessId;
	public int    businessRank;
	
	public OrganizeBusinessItem(String id , int rank)
	{
		this.businessId = id;
		this.businessRank = rank;
	}
}
