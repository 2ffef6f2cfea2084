/*
 * Describes one group of search results, one of the four GROUP_TYPE kinds, holding its
 * SearchChildItem rows in a list that starts empty.
 */
package com.selvabex.myheroes.database;

import java.util.ArrayList;

public class SearchGroupItem {

	public int type;
	public String groupId;
	public String name;
	public ArrayList<SearchChildItem> items;
	
	public static final int GROUP_TYPE_MINE = 1;
	public static final int GROUP_TYPE_FRIENDS = 2;
	public static final int GROUP_TYPE_FRIENDS_OF_FRIENDS = 3;
	public static final int GROUP_TYPE_NETWORK = 4;
	
    private boolean isFoursquare;
	
	/**
	 * groupId is not set here and stays null until assigned; the Foursquare flag starts false.
	 */
	public SearchGroupItem(int type, String groupName) {
		this.type = type;
		this.name = groupName;
		this.items = new ArrayList<SearchChildItem>();
        this.isFoursquare = false;
	}

    public boolean isFoursquare() {
        return isFoursquare;
    }

    public void setIsFoursquare(boolean isFoursquare) {
        this.isFoursquare = isFoursquare;
    }
}
