/*
 * Pairs a menu action name with a counter value.
 */
package com.selvabex.myheroes.database;

public class MenuData {
	public String action;
	public int      counter;
	
	public MenuData(String action, int counter)
	{
		this.action = action;
		this.counter = counter;
	}
}
