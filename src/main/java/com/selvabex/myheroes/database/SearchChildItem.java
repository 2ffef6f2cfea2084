/*
 * Holds one row of a search result list, with owner and business details as public fields that
 * default to empty strings, plus display flags; sorting a list of these puts the highest
 * businessRank first.
 */
package com.selvabex.myheroes.database;

public class SearchChildItem implements Comparable<SearchChildItem> {
	
	public int type;		// item type
	public int ownerType;
	public int hidden = 0;
	public int count = 0;
	public boolean doAnimation = false;
	
	public int imageResource = 0;
	
	public int businessRank = 0;
	public String ownerId = "";
	public String ownerName = "";
	public String ownerAvatarName = "";
	public String ownerNameFriend = "";
	public String businessName = "";
	public String categoryName = "";
	public String businessId = "";
	public String businessAddress = "";
	public String businessPhone = "";
	
	/**
	 * Child row kinds; their values 5 to 7 do not overlap the group kinds 1 to 4 in
	 * SearchGroupItem.
	 */
	public static final int CHILD_TYPE_EMPTY = 5;
	public static final int CHILD_TYPE_DATA = 6;
	public static final int CHILD_TYPE_ASK = 7;
	
	public BusinessData tempBusiness;
	
	public SearchChildItem(int type, int ownerType) {
		this.type = type;
		this.ownerType = ownerType;
		this.doAnimation = false;
	}
	
	public void setUserImageResource(int imageRessource) {
		this.imageResource = imageRessource;
	}

	// Sorts by rank, highest first
	@Override
	public int compareTo(SearchChildItem another) {
		// Comparing the other rank against this one reverses the natural order: ranks 2, 5, 3 sort
		// as 5, 3, 2, and equal ranks compare as 0.
		return Integer.valueOf(another.businessRank).compareTo(Integer.valueOf(businessRank));
	}
	
}
