/*
 * Represents one chat row, which may be a plain message, a shared business or a header, and orders
 * rows by their timestamp.
 */
package com.selvabex.myheroes.database;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatMessageData implements Comparable<ChatMessageData> 
{
	String dtStart = "11/08/2013 08:48:10";
	SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm");
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM, yyyy");
	SimpleDateFormat dayOfYearFormat = new SimpleDateFormat("D");

	/**
	 * Values for chatMessageType, set through the constructor's chatType argument.
	 */
	public static final int CHAT_MASSAGE_TYPE_MESSAGE = 1;
	public static final int CHAT_MASSAGE_TYPE_BUSINESS = 2;
	public static final int CHAT_MASSAGE_TYPE_HEADERS = 3;
	
	public int MyMessage;
	public String  conversationId;
	public String  messageId;
	public String  ownerId;
	public String  participantsName;
	public String  message;
	public String  messageAttach;
	
	public long    messageDate;
	public String  header;
	
	public int  unread;
	public boolean doAnimation;
	public int     chatMessageType;
	public int     businessRank;
	public String  businessName;
	public String  businessId;
	public String  businessCategoryName;
	public String  businessTel;
	
	/**
	 * Clears all text fields to empty strings and messageDate to 0; businessRank starts at 1
	 * rather than 0.
	 */
	public ChatMessageData(int chatType, boolean myMessage)
	{
		this.conversationId = "";
		this.messageId = "";
		this.ownerId = "";
		this.participantsName = "";
		this.message = "";
		this.messageAttach = "";
		this.messageDate = 0;
		// The boolean is kept as an int, 1 for the user's own message and 0 otherwise.
		if (myMessage == true)
		{
			this.MyMessage = 1;
		}
		else
		{
			this.MyMessage  = 0;
		}
		this.unread = 0;
		this.doAnimation = false;
		this.chatMessageType = chatType;
		this.businessRank = 1;
		this.businessName = "";
		this.businessId   = "";
		this.businessCategoryName = "";
		this.businessTel     = "";

		
	}
	
	/**
	 * Orders ascending by messageDate in milliseconds; comparing the two Dates gives the same sign
	 * as comparing the longs, so 1000 sorts before 2000 and equal times return 0.
	 */
	@Override
	public int compareTo(ChatMessageData another) 
	{
			Date lhsDate = new Date(this.messageDate);
			Date rhsDate  = new Date(another.messageDate);
			format.format(lhsDate);
			timeFormat.format(lhsDate);
			dateFormat.format(lhsDate);
			dayOfYearFormat.format(lhsDate);
			
			
			return lhsDate.compareTo(rhsDate);
	}

}
