/*
 * Represents a friend or contact in the friends list, with id, name, phone, email, a state code,
 * counts of businesses, chat details and extra ids. It travels between Android components as a
 * Parcelable, where the private Parcel constructor reads fields in exactly the order writeToParcel
 * writes them, and compareTo sorts friends by name.
 */
package com.selvabex.myheroes.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvabex.myheroes.R;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendData implements Serializable,Parcelable,Comparable<FriendData>
{
	/**
	 * Codes kept in state; both constructors leave state at 0, the EMPTY code.
	 */
	public static final int FRIENDS_STATE_EMPTY   = 0;
	public static final int FRIENDS_STATE_PENDING = 1;
	public static final int FRIENDS_STATE_ACTIVE  = 2;
	public static final int FRIENDS_STATE_ME      = 3;
	public static final int FRIENDS_STATE_UNDEFINE     = 5;
	public static final int FRIENDS_STATE_CONTACT      = 6;
	public static final int FRIENDS_STATE_SUPPORT      = 7;
	
	public static String FRIENDS_ACTION_ADD  = "Add";
	public static String FRIENDS_ACTION_SWAP = "Swap";
	public static String FRIENDS_ACTION_ASK  = "Ask";
	public static String FRIENDS_ACTION_PENDING = "Pending";
	
	
	
	public String friendId;
	public String friendName;
	
	public String friendAvatarName;
	public int hero;
	public int unreadCount = 0;
	public ArrayList<String> extraFriendId;
	
	public String friendPhone;
	public String friendEmail;
	public String conversationId;
	public int totalBusinesses;
	public int recommandedBusinesses;
	/**
	 * resource holds a drawable id, the default thumbnail unless changed.
	 */
	public int resource;
	public int state;
	
	public String lastMessage;
	public long   timeMessage;
	
	public String contactUri;
	
	
	/**
	 * Sets id, name and avatar name to "0" and uses the default thumbnail drawable; extraFriendId
	 * starts empty.
	 */
	public FriendData()
	{
		this.friendId = "0";
		this.friendName = "0";
		this.friendAvatarName = "0";
		this.friendPhone = "";
		this.friendEmail = "";
		this.totalBusinesses = 0;
		this.recommandedBusinesses = 0;
		this.hero = 0;
		this.resource = R.drawable.icons_thumb_l;
		this.state = 0;
		this.conversationId = "";
		this.unreadCount = 0;
		this.lastMessage = "";
		this.timeMessage = 0;
		this.contactUri = "";
		extraFriendId = new ArrayList<String>();
	}

	/**
	 * hero takes the isMe argument and state keeps its default 0.
	 */
	public FriendData(String id, String name,String phone, int isMe)
	{
		this.friendId = id;
		this.friendName = name;
		this.friendPhone = phone;
		this.totalBusinesses = 0;
		this.recommandedBusinesses = 0;
		this.hero = isMe;
		this.resource = R.drawable.icons_thumb_l;
		this.friendEmail = "";
		this.conversationId = "";
		this.unreadCount = 0;
		this.lastMessage = "";
		
		this.timeMessage = 0;
		this.extraFriendId = new ArrayList<String>();
		this.friendAvatarName = "";
		this.contactUri = "";

	}

	public void addExtraId(String extId){
		this.extraFriendId.add(extId);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order is the parcel layout read back by the Parcel constructor; extraFriendId goes
	 * last as a string list.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.friendId);
		dest.writeString(this.friendName);
		dest.writeInt(this.hero);
		dest.writeInt(this.totalBusinesses);
		dest.writeInt(this.recommandedBusinesses);
		dest.writeInt(this.resource);
		dest.writeString(this.conversationId);
		dest.writeInt(this.unreadCount);
		dest.writeString(this.lastMessage);
		dest.writeString(this.friendAvatarName);
		dest.writeLong(this.timeMessage);
		dest.writeString(this.friendEmail);
		dest.writeString(this.contactUri);
		dest.writeString(this.friendPhone);
		dest.writeInt(this.state);
		dest.writeStringList(this.extraFriendId);
		
	}
	
	/**
	 * Mirrors writeToParcel: strings, ints and the long in the same sequence, then
	 * createStringArrayList rebuilds extraFriendId as a new ArrayList.
	 */
	private FriendData (Parcel in)
	{
		this.friendId = in.readString();
		this.friendName = in.readString();
		this.hero = in.readInt();
		this.totalBusinesses = in.readInt();
		this.recommandedBusinesses = in.readInt();
		this.resource = in.readInt();
		this.conversationId = in.readString();
		this.unreadCount = in.readInt();
		this.lastMessage = in.readString();
		this.friendAvatarName = in.readString();
		this.timeMessage  = in.readLong();
		this.friendEmail = in.readString();
		this.contactUri  = in.readString();
		this.friendPhone = in.readString();
		this.state = in.readInt();
		this.extraFriendId = in.createStringArrayList();
	}
	
	public static final Parcelable.Creator<FriendData> CREATOR = new Parcelable.Creator<FriendData>() {
        public FriendData createFromParcel(Parcel in) {
            return new FriendData(in);
        }

        public FriendData[] newArray(int size) {
            return new FriendData[size];
        }
    };

	/**
	 * Sorts by friendName in String natural order, which is case-sensitive, so "Zoe" sorts before
	 * "adam"; a null name throws.
	 */
	@Override
	public int compareTo(FriendData another) {
		
		return this.friendName.compareTo(another.friendName);
	}
}
