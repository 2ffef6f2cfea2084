/*
 * Ties a keyword to a category id and name; the no-argument constructor fills all three with empty
 * strings, and items sort by keyword.
 */
package com.selvabex.myheroes.database;

public class KeywordData implements Comparable<KeywordData> {
	public String keywordNmae;
	public String categoryId;	
	public String categoryName;
	public KeywordData()
	{
		this.keywordNmae = "";
		this.categoryId = "";
		this.categoryName = "";
	}
	
	public KeywordData(String keywordNmae,String categoryIdx,String categoryName)
	{
		this();
		this.keywordNmae = keywordNmae;
        this.categoryId = categoryIdx;
        this.categoryName = categoryName;
	}
	
	@Override
	public int compareTo(KeywordData another) 
	{
		return this.keywordNmae.compareTo(another.keywordNmae);
	}
}
