/*
 * Describes a built-in category with its id, name, keyword, display order and image URL, plus an
 * int error marker for that image.
 */
package com.selvabex.myheroes.database;

public class DefaultCategoryData {
	public String categoryId;
	public String categoryName;
	public String categoryKeyword;
	public int    categoryOrder;
	public String categoryImagerUrl;
	
	public int categoryImagerUrlError;
	
	public DefaultCategoryData()
	{
		this.categoryName = "";
		this.categoryId   = "";
		this.categoryKeyword = "";
		this.categoryOrder   = 0;
		// The default URL is a single space rather than an empty string.
		this.categoryImagerUrl = " ";
		this.categoryImagerUrlError = 0;
	}
	
	public DefaultCategoryData(String id, String name,String keyword,int order,String imagerUrl)
	{
		this();
		this.categoryName = name;
		this.categoryId = id;
		this.categoryKeyword = keyword;
		this.categoryOrder   = order;
		this.categoryImagerUrl = imagerUrl;
		this.categoryImagerUrlError = 0;
	}
}
