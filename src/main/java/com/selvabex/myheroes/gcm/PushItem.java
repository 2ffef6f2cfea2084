/*
 * Turns one push payload into a Parcelable record and applies its side effects. setPuseItemData
 * parses the JSON string in the "message" extra. A "Tag" field selects chat pushes; otherwise a
 * "Type" field selects friend, thanks, rate, avatar, book and nudge pushes, and the number becomes
 * notification_type. Some types act through ApplicationManager and return false; chat messages act
 * and also return true. Others only fill the author and message fields and return true. The item
 * then travels in a Bundle under Parcelable_KEY_PUSH_ITEM, written by writeToParcel and read back
 * by the Parcel constructor in the same field order.
 */
package com.selvabex.myheroes.gcm;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.base.LogSender;
import com.selvabex.myheroes.database.ChatMessageData;
import com.selvabex.myheroes.database.FriendData;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.json.JSONObject;

public class PushItem implements Parcelable {
	public static final String Parcelable_KEY_PUSH_ITEM = "pushItem";
	public static final String KEY_PUSH_WELCOME = "pushWelcome";
	public static final String KEY_PUSH_SURVEY = "pushSurvey";

	/**
	 * Codes compared with the integer parsed from the payload; chat create and chat message are
	 * matched in the Tag branch, and the rest in the Type branch.
	 */
	public static final int NOTIFICATION_TYPE_CHAT_CREATE = 1;
	public static final int NOTIFICATION_TYPE_CHAT_MESSAGE = 5;
	public static final int NOTIFICATION_TYPE_BOOK_READY = 3;
	public static final int NOTIFICATION_TYPE_FRIEND_JOIN_FULL = 12;
	public static final int NOTIFICATION_TYPE_FRIEND_JOIN_EMPTY = 13;
	public static final int NOTIFICATION_TYPE_THANK_YOU = 14;
	/**
	 * The _string labels are what getNotificationStringName returns for their codes.
	 */
	public static final String NOTIFICATION_TYPE_THANK_YOU_string = "Thank you thumsup";
	public static final int NOTIFICATION_TYPE_THANK_YOU_HEART = 18;
	public static final String NOTIFICATION_TYPE_THANK_YOU_HEART_string = "Thank you like";
	public static final int NOTIFICATION_TYPE_ASK_FOR_RATE = 15;
	public static final String NOTIFICATION_TYPE_ASK_FOR_RATE_string = "Ask for rate";
	public static final int NOTIFICATION_TYPE_FRIEND_SHARE = 16;
	public static final String NOTIFICATION_TYPE_FRIEND_SHARE_string = "Friend share";
	public static final int NOTIFICATION_TYPE_FRIEND_UPDATE_BUSINESS = 17;
	public static final int NOTIFICATION_TYPE_CHANGE_AVATAR = 19;
	public static final String NOTIFICATION_TYPE_CHANGE_AVATAR_string = "Change avatar";
	public static final String NOTIFICATION_TYPE_CHAT_MESSAGE_string = "Chat message";
	public static final String NOTIFICATION_TYPE_FRIEND_JOIN_FULL_string = "Join full";
	public static final String NOTIFICATION_TYPE_FRIEND_JOIN_EMPTY_string = "Join empty";
	public static final int NOTIFICATION_TYPE_INVITE_NUDGE = 20;

	/**
	 * Rebuilds items from a Parcel through the private constructor, so the read order there must
	 * match writeToParcel.
	 */
	public static final Parcelable.Creator<PushItem> CREATOR = new Parcelable.Creator<PushItem>() {
		public PushItem createFromParcel(Parcel in) {
			return new PushItem(in);
		}

		public PushItem[] newArray(int size) {
			return new PushItem[size];
		}
	};

	/**
	 * Defaults remain for fields a push type does not fill; for example, userNumBusinesses stays 0
	 * unless the type is FRIEND_JOIN_FULL.
	 */
	public String owner_id = "";
	public String businessIds = "";
	public String categoryId = "";
	public int notification_type = 0;
	public String author_id = "";
	public String author_name = "";
	public String category_name = "";
	/**
	 * "0" is replaced by a random UUID in the no-argument constructor; parceled and copied items
	 * keep their source's value.
	 */
	public String pushId = "0";
	public String messageExtra = "";
	public String messageTime = "0";
	public int messageUnread = 1;
	public long feedTime = 0L;
	public int userNumBusinesses = 0;
	public String feedMessage = "";
	public String conversationId = "";
	public String author_phone = "";
	public String author_avatarName = "";
	
	/**
	 * Each freshly parsed item gets a random UUID as its pushId.
	 */
	public PushItem() {
		pushId = UUID.randomUUID().toString();
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field
	 * means changing both.
	 */
	private PushItem(Parcel in) {
		categoryId = in.readString();
		category_name = in.readString();
		author_id = in.readString();
		author_name = in.readString();
		businessIds = in.readString();
		notification_type = in.readInt();
		pushId = in.readString();
		messageExtra = in.readString();
		messageTime = in.readString();
		messageUnread = in.readInt();
		feedTime = in.readLong();
		userNumBusinesses = in.readInt();
		owner_id = in.readString();
		feedMessage = in.readString();
		conversationId = in.readString();
		author_phone = in.readString();
		author_avatarName = in.readString();
	}
	
	/**
	 * Copies every field of old; the String values are immutable, so sharing them is enough.
	 */
	public PushItem(PushItem old) {
		businessIds = old.businessIds;
		categoryId = old.categoryId;
		notification_type = old.notification_type;
		author_id = old.author_id;
		author_name = old.author_name;
		category_name = old.category_name;
		pushId = old.pushId;
		messageExtra = old.messageExtra;
		messageTime = old.messageTime;
		messageUnread = old.messageUnread;
		feedTime = old.feedTime;
		userNumBusinesses = old.userNumBusinesses;
		pushId = old.pushId;
		owner_id = old.owner_id;
		feedMessage = old.feedMessage;
		conversationId = old.conversationId;
		author_phone = old.author_phone;
		author_avatarName = old.author_avatarName;
	}
	
	/**
	 * Fills this item from the push extras and returns true only when the caller should route it
	 * on. For example, with the current user u1 and a payload with Type "14", UserId "u2" and
	 * Username "A%20B", author_name becomes "A B", messageExtra becomes "A B sent you like!", and
	 * the result is true.
	 */
	public boolean setPuseItemData(Bundle extras) {
		boolean results = false;
		try {
			// Any exception from here on is caught at the end, and the method returns whatever
			// results held at that point.
			String message = extras.getString("message");

			JSONObject jObj = new JSONObject(message);
			// Pushes whose author id equals this id are the user's own and are not handled
			// further.
			final String _userId = HeroesPreferenceHelper.instance().getUserId();
			if (!jObj.isNull("Tag")) {
				// Tag arrives as a string; a non-numeric value throws, is caught below, and yields
				// false.
				notification_type = Integer.parseInt(jObj.getString("Tag"));
				switch (notification_type) {
				case NOTIFICATION_TYPE_CHAT_CREATE:
				{
					String friendId = jObj.getString("Owner");
					// Chat create only records the friend's conversation id and returns false, so
					// no notification follows.
					if (!_userId.equals(friendId)) {
						String friendConversationId = jObj.getString("ConversationId");
						ApplicationManager.instance().updateFriendConversationId(friendId, friendConversationId);
					}
					break;
				}
				case NOTIFICATION_TYPE_CHAT_MESSAGE:
				{
					final String friendId = jObj.getString("Author");
					if (!_userId.equals(friendId)) {
						final String messageId = jObj.getString("MessageId");
						final String content = jObj.getString("Content");
						String friendConversationId = jObj.getString("ConversationId");
						FriendData friendData = ApplicationManager.instance().getFriendById(friendId);
						// An unknown friend rejects the push before any message is stored.
						if(friendData == null)
							return false;
						ChatMessageData chatMessageData = new ChatMessageData(ChatMessageData.CHAT_MASSAGE_TYPE_MESSAGE, false);
						chatMessageData.ownerId = friendId;
						chatMessageData.participantsName = friendData.friendName;
						chatMessageData.message = content;
						// The stored date is the device clock at arrival, in milliseconds, not a
						// time from the payload.
						chatMessageData.messageDate = new Date().getTime();
						chatMessageData.conversationId = friendConversationId;
						chatMessageData.messageId = messageId;
						chatMessageData.unread = 1;
						ApplicationManager.instance().createChatMessage(chatMessageData);
						ApplicationManager.instance().updateFriendConversationIdAndCount(friendId, friendConversationId);
						// The notification text reads as "friendName: content".
						messageExtra = friendData.friendName + ": " + content;
						author_id = friendId;
						author_name = friendData.friendName;
						conversationId = friendConversationId;
						author_phone = friendData.friendPhone;
 						author_phone = author_phone.replace("%20", " ");
 						
 						LinkedHashMap<String, String> _data = new LinkedHashMap<String, String>();
						_data.put("User ", friendData.friendName + " " + friendData.friendPhone);
						_data.put("Content", chatMessageData.message);
						LogSender.sendAnalyticsJsonData("Notification", "ChatMessageArrived", _data,false);
						results = true;
					}
					break;
				}
				default:
					break;
				}
			} else if (!jObj.isNull("Type")) {
				notification_type = Integer.parseInt(jObj.getString("Type"));
				switch (notification_type) {
				// Book ready only sends an analytics event and returns false.
				case PushItem.NOTIFICATION_TYPE_BOOK_READY: 
					LogSender.sendAnalyticsData("Info", " Notification book ready arrive, user:" + HeroesPreferenceHelper.instance().getUserName());
					break;
				case PushItem.NOTIFICATION_TYPE_FRIEND_UPDATE_BUSINESS:
					// Business updates only fetch data through getJsonData with this partly filled
					// item and return false.
					author_id = jObj.getString("UserId");
					if (_userId != null && !_userId.equals(author_id)) {
						Bundle bundle = new Bundle();
						bundle.putParcelable(PushItem.Parcelable_KEY_PUSH_ITEM, this);
						ApplicationManager.instance().getJsonData(bundle, false);
					}
					break;

				case PushItem.NOTIFICATION_TYPE_FRIEND_SHARE:
					author_id = jObj.getString("UserId");
					if (_userId != null && !_userId.equals(author_id)) {
						owner_id = author_id;
						author_name = jObj.getString("Username");
						// Only the "%20" sequence is decoded; for example, "A%20B" becomes "A B",
						// and other escapes stay as sent.
						author_name = author_name.replace("%20", " ");
						author_phone = jObj.getString("PhoneNumber");
						author_phone = author_phone.replace("%20", " ");
						// businessIds holds the raw "Business" string without splitting it.
						businessIds = jObj.getString("Business");
						messageExtra = author_name + " rate & shared with you top businesses";
						results = true;
					}
					break;
				case PushItem.NOTIFICATION_TYPE_CHANGE_AVATAR:
					// Avatar changes update the friend's stored avatar and return false.
					author_id = jObj.getString("ChangerUserId");
					if (_userId != null && !_userId.equals(author_id)) {
						int avatarType = jObj.getInt("NewAvatar");
						ApplicationManager.instance().updateFriendAvatar(author_id, avatarType);
					}
					break;
				// Join and thanks pushes share parsing; messageExtra is set here only for thanks,
				// and join text is built later in the service.
				case PushItem.NOTIFICATION_TYPE_FRIEND_JOIN_EMPTY:
				case PushItem.NOTIFICATION_TYPE_FRIEND_JOIN_FULL:
				case PushItem.NOTIFICATION_TYPE_THANK_YOU:
				case PushItem.NOTIFICATION_TYPE_THANK_YOU_HEART:
					author_id = jObj.getString("UserId");
					if (_userId != null && !_userId.equals(author_id)) {
						owner_id = author_id;
						author_name = jObj.getString("Username");
						author_name = author_name.replace("%20", " ");
						author_phone = jObj.getString("PhoneNumber");
						author_phone = author_phone.replace("%20", " ");
						//check the number of business
						if(notification_type == PushItem.NOTIFICATION_TYPE_FRIEND_JOIN_FULL){
							// Only join-full reads the count; join-empty keeps the default 0.
							userNumBusinesses = jObj.getInt("UserNumBusinesses");
						}
						if (notification_type == PushItem.NOTIFICATION_TYPE_THANK_YOU_HEART)
							messageExtra = author_name + " sent you love!";					
						else if (notification_type == PushItem.NOTIFICATION_TYPE_THANK_YOU)
							messageExtra = author_name + " sent you like!";
						results = true;
					}
					break;

				case PushItem.NOTIFICATION_TYPE_ASK_FOR_RATE:
					author_id = jObj.getString("UserId");
					if (_userId != null && !_userId.equals(author_id)) {
						owner_id = author_id;
						author_name = jObj.getString("Username");
						author_name = author_name.replace("%20", " ");
						author_phone = jObj.getString("PhoneNumber");
						author_phone = author_phone.replace("%20", " ");
						// The "Categories" value is stored in businessIds.
						businessIds = jObj.getString("Categories");
						messageExtra = author_name + " need your help!";
						results = true;
					}
					break;

				case NOTIFICATION_TYPE_INVITE_NUDGE:
					// A missing field or other failure here is swallowed; results stays false, and
					// the Push info log below still runs.
					try {
						String source = jObj.getString("Source");
						String recieverName = jObj.getString("RecieverName");
						
						// When the helper returns false, the nudge is accepted and the
						// firstTimeNudge preference is set to true; when it returns true, the
						// nudge is logged with an "expired" marker and rejected.
						boolean expire = HeroesPreferenceHelper.instance().getFirstTimeNudgeTime();
						
			  			if(!expire){
			  				LinkedHashMap<String, String> _data = new LinkedHashMap<String, String>();
			  				_data.put("User", HeroesPreferenceHelper.instance().getUserData());
			  				_data.put("Info", "Source: "+source+", RecieverName: "+recieverName);
			  				LogSender.sendAnalyticsJsonData("Notification", "NudgeArrived", _data,false);
			  				HeroesPreferenceHelper.instance().setPreference("firstTimeNudge", true);
			  				this.feedMessage = "New updates about your invites";
			  				this.messageExtra = "New updates about your invites";
			  				results = true;
			  			}else{
			  				
			  				LinkedHashMap<String, String> _data = new LinkedHashMap<String, String>();
			  				_data.put("User", HeroesPreferenceHelper.instance().getUserData());
			  				_data.put("expired", "expired");
			  				_data.put("Info", "Source: "+source+", RecieverName: "+recieverName);
			  				LogSender.sendAnalyticsJsonData("Notification", "NudgeArrived", _data,false);
			  				results = false;
			  			}
			  			
					} catch (Exception e) {
						
					}
					
					break;
					
				}
			}
			// Runs for every payload that parsed without an exception and did not return early.
			LogSender.sendAnalyticsData("Info", "Push info: " + message);
		} catch (Exception ex) {
			Log.d("PushItem", ex.getMessage());
		}
		return results;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must stay in step with the private Parcel constructor.
		dest.writeString(categoryId);
		dest.writeString(category_name);
		dest.writeString(author_id);
		dest.writeString(author_name);
		dest.writeString(businessIds);
		dest.writeInt(notification_type);
		dest.writeString(pushId);
		dest.writeString(messageExtra);
		dest.writeString(messageTime);
		dest.writeInt(messageUnread);
		dest.writeLong(feedTime);
		dest.writeInt(userNumBusinesses);
		
		dest.writeString(owner_id);
		dest.writeString(feedMessage);
		dest.writeString(conversationId);
		dest.writeString(author_phone);
		dest.writeString(author_avatarName);
		
	}
	
	
	/**
	 * Maps a type code to its label; chat create, book ready, invite nudge and any unknown code
	 * give an empty string.
	 */
	public static String getNotificationStringName(int notification_type) {
		
		String msgString = "";
		switch (notification_type) {
		case NOTIFICATION_TYPE_CHAT_MESSAGE:
			msgString =  NOTIFICATION_TYPE_CHAT_MESSAGE_string;
			break;
		case NOTIFICATION_TYPE_FRIEND_JOIN_FULL: 
			msgString =  NOTIFICATION_TYPE_FRIEND_JOIN_FULL_string;
			break;
		case NOTIFICATION_TYPE_FRIEND_JOIN_EMPTY: 
			msgString = NOTIFICATION_TYPE_FRIEND_JOIN_EMPTY_string;
			break;
		case NOTIFICATION_TYPE_THANK_YOU: 
			msgString = NOTIFICATION_TYPE_THANK_YOU_string;
			break;
		case NOTIFICATION_TYPE_THANK_YOU_HEART: 
			msgString = NOTIFICATION_TYPE_THANK_YOU_HEART_string;
			break;
		case NOTIFICATION_TYPE_ASK_FOR_RATE: 
			msgString = NOTIFICATION_TYPE_ASK_FOR_RATE_string;
			break;
		case NOTIFICATION_TYPE_FRIEND_SHARE: 
			msgString = NOTIFICATION_TYPE_FRIEND_SHARE_string;
			break;
		}
		return msgString;
	}
}
