/*
 * Holds one business row tied to an owner, with the same kind of fields and defaults as
 * SearchChildItem minus the category and avatar, but it sorts by businessRank in ascending order.
 */
package com.selvabex.myheroes.database;

public class UserBusinessItem implements Comparable<UserBusinessItem> {
	
	public int type;		// item type
	public int ownerType;
	public int hidden = 0;
	public int count = 0;
	public boolean doAnimation = false;
	
	public int imageResource = 0;
	
	public int businessRank = 0;
	public String ownerId = "";
	public String ownerName = "";
	public String ownerNameFriend = "";
	public String businessName = "";
	public String businessId = "";
	public String businessAddress = "";
	public String businessPhone = "";
	
	public static final int CHILD_TYPE_EMPTY = 5;
	public static final int CHILD_TYPE_DATA = 6;
	
	public BusinessData tempBusiness;
	
	public UserBusinessItem(int type, int ownerType) {
		this.type = type;
		this.ownerType = ownerType;
		this.doAnimation = false;
	}
	
	public void setUserImageResource(int imageRessource) {
		this.imageResource = imageRessource;
	}

	@Override
	public int compareTo(UserBusinessItem another) {

		// Unlike SearchChildItem, this compares this rank against the other, so ranks 2, 5, 3 sort
		// as 2, 3, 5, lowest first.
		return Integer.valueOf(businessRank).compareTo(Integer.valueOf(another.businessRank));
	}
	
}
