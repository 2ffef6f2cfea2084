package com.selvabex.myheroes.search;

/**
 * One row of the home tab: two popular categories side by side. The image URL "A" marks an empty
 * slot, and an error flag of 1 means that side's image failed to download.
 */
public class BasicSearchItem {
	public String categoryIdLeft;
	public String categoryNameLeft;
	public String categoryImageUrlLeft;
	public int    imageUrlLeftError;

	public String categoryIdRight;
	public String categoryNameRight;
	public String categoryImageUrlRight;
	public int    imageUrlRightError;

	/**
	 * Both sides start as empty slots.
	 */
	public BasicSearchItem()
	{
		this.categoryIdLeft = "";
		this.categoryNameLeft = "";
		this.categoryImageUrlLeft = "A";
		this.imageUrlLeftError = 0;
		this.categoryIdRight = "";
		this.categoryNameRight = "";
		this.categoryImageUrlRight = "A";
		this.imageUrlRightError = 0;
	}
}
