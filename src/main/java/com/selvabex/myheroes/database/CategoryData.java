/*
 * Holds a category's id, as text and as a parsed int, its name, and several int flags that default
 * to 0; items sort by name.
 */
package com.selvabex.myheroes.database;

public class CategoryData implements Comparable<CategoryData> {
	
	public String categoryId;
	public int categoryIdInt;
	public String name;
	public int available = 0;
	public int exist = 0;
	public int viewed = 0;
	public int serverSide = 0;
	
	public CategoryData()
	{
		
	}
	
	public CategoryData(String id,String name)
	{
		this();
		this.name = name;
		this.categoryId = id;
		// Parses the id, so "12" gives 12, while a non-numeric or null id throws
		// NumberFormatException.
		this.categoryIdInt = Integer.valueOf(id);
	}
	
	@Override
	public int compareTo(CategoryData another) {
		
		return this.name.compareTo(another.name);
	}
}
