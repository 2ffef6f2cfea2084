/*
 * Groups the BusinessData entries of one category under its name and id, and sorts alphabetically
 * by category name.
 */
package com.selvabex.myheroes.database;

import java.util.ArrayList;

public class UserCategoryItem  implements Comparable<UserCategoryItem> {

	public String categoryId;
	public String categoryName;
	public ArrayList<BusinessData> items;
	
	public UserCategoryItem(String categoryNameStr, String sub_category_id) {
		this.categoryName = categoryNameStr;
		this.categoryId = sub_category_id;
		this.items = new ArrayList<BusinessData>();
	}

	@Override
	public int compareTo(UserCategoryItem another) {
		
		// String comparison is case-sensitive, so "Zoo" sorts before "apple"; a null categoryName
		// throws.
		return this.categoryName.compareTo(another.categoryName);
	}
}
