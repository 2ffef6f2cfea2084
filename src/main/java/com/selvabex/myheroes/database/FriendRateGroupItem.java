/*
 * Holds a business's category, name, id and rank, plus an open flag that starts false; items sort
 * by business name, and a null name throws in compareTo.
 */
package com.selvabex.myheroes.database;

public class FriendRateGroupItem implements Comparable<FriendRateGroupItem> {
	public String categoryName;
	public String businessName;
	public int  rank;
	public String businessId;
	
	public boolean open;
	
	public FriendRateGroupItem(String category,String businessName,String businessIdx,int rate)
	{
		this.categoryName = category;
		this.businessName = businessName;
		this.rank = rate;
		this.businessId = businessIdx;
		
		this.open = false;
	}

	@Override
	public int compareTo(FriendRateGroupItem another) {
		
		return this.businessName.compareTo(another.businessName);
	}
	
	
}
