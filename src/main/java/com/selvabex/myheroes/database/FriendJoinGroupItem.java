/*
 * Holds a group's name, id, rank and selection flag; the two-argument constructor starts rank at
 * 0, and items sort by name with a case-sensitive String comparison.
 */
package com.selvabex.myheroes.database;

public class FriendJoinGroupItem implements Comparable<FriendJoinGroupItem>{
	public String name;
	public int rank;
	public String groupId;
	
	public boolean selected;
	public FriendJoinGroupItem(String groupName,String id){
		this.name = groupName;
		this.rank = 0;
		this.groupId = id;
		this.selected = false;
	}
	
	public FriendJoinGroupItem(String groupName,String id, int rank){
		this.name = groupName;
		this.rank = rank;
		this.groupId = id;
		this.selected = false;
	}
	
	@Override
	public int compareTo(FriendJoinGroupItem another) {
		
		return this.name.compareTo(another.name);
	}
}
