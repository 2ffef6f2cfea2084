/*
 * Processes each push on the IntentService worker thread. The intent's extras are parsed into a
 * PushItem by setPuseItemData, and only when that returns true is the item routed by notification
 * type. Chat messages, thanks, rate requests and invite nudges are passed in a Bundle to
 * ApplicationManager.notificationHandle, with analytics sent for thanks and rate. Friend share and
 * join pushes send analytics, get their final text, and are passed to
 * ApplicationManager.getJsonData instead.
 */
package com.selvabex.myheroes.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.base.LogSender;

import java.util.LinkedHashMap;

/**
 * Handles one push per intent on the IntentService worker thread. Every path, including an early
 * rejection or a logged exception, ends in completeWakefulIntent.
 */
public class GcmIntentServicePlay extends IntentService{

	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	NotificationCompat.Builder mBuilder;
	private NotificationManager mNotificationManager;

	private static final String TAG = "GcmIntentServicePlay";

	/**
	 * The name given to super is used for the worker thread that runs onHandleIntent.
	 */
	public GcmIntentServicePlay() {
		super("GcmIntentServicePlay");
		mBuilder =  new NotificationCompat.Builder(this);
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		// Missing or empty extras skip parsing and only send an analytics event; the wake lock is
		// still released at the end.
		if (extras != null && !extras.isEmpty()) {
			try {
				final PushItem item = new PushItem();
				// Returns true only for pushes that need further handling; a parse failure, a push
				// authored by the current user, an unknown chat friend, or an expired nudge gives
				// false.
				boolean passPush = item.setPuseItemData(extras);
				
				// This return skips the release at the bottom of the method, so the intent must be
				// completed here.
				if(!passPush) {
					GcmBroadcastReceiver.completeWakefulIntent(intent);
					return;
				}
				// Chat messages were already stored and counted during parsing, so only the
				// notification step is left.
				if (item.notification_type == PushItem.NOTIFICATION_TYPE_CHAT_MESSAGE) {
					Bundle bundle = new Bundle();
					bundle.putParcelable(PushItem.Parcelable_KEY_PUSH_ITEM, item);
					ApplicationManager.instance().notificationHandle(bundle);
				}
				else {
					
               switch (item.notification_type) {
					case PushItem.NOTIFICATION_TYPE_THANK_YOU:
					case PushItem.NOTIFICATION_TYPE_THANK_YOU_HEART:
					case PushItem.NOTIFICATION_TYPE_ASK_FOR_RATE:
					{
						// LinkedHashMap keeps insertion order, so the analytics fields arrive as
						// User, Friend name, Friend phone.
						LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
						data.put("User", HeroesPreferenceHelper.instance().getUserData());  
						data.put("Friend name", item.author_name);
						data.put("Friend phone", item.author_phone);
						if (item.notification_type == PushItem.NOTIFICATION_TYPE_THANK_YOU
								|| item.notification_type == PushItem.NOTIFICATION_TYPE_THANK_YOU_HEART)
							LogSender.sendAnalyticsJsonData("Notification", "ThanksArrived", data,false);
						else if (item.notification_type == PushItem.NOTIFICATION_TYPE_ASK_FOR_RATE)
							LogSender.sendAnalyticsJsonData("Notification", "AskForRateArrived", data,false);
						// messageExtra was already set during parsing for thanks and rate
						// requests, so the item is passed on as is.
						Bundle bundle = new Bundle();
						bundle.putParcelable(PushItem.Parcelable_KEY_PUSH_ITEM, item);
						ApplicationManager.instance().notificationHandle(bundle);
						break;
					}
						
					case PushItem.NOTIFICATION_TYPE_FRIEND_SHARE:
					case PushItem.NOTIFICATION_TYPE_FRIEND_JOIN_EMPTY:
					case PushItem.NOTIFICATION_TYPE_FRIEND_JOIN_FULL:
					{
						{
							LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
							data.put("User", HeroesPreferenceHelper.instance().getUserData());   
							// Name and phone are joined with one space into a single "Friend"
							// value.
							data.put("Friend", item.author_name + " " + item.author_phone);
							if(item.notification_type == PushItem.NOTIFICATION_TYPE_FRIEND_SHARE)
								LogSender.sendAnalyticsJsonData("Notification", "FriendSharedArrived", data,false);
							else if(item.notification_type == PushItem.NOTIFICATION_TYPE_FRIEND_JOIN_FULL)
								LogSender.sendAnalyticsJsonData("Notification", "FriendJoinedFullArrived", data,false);
							else
								LogSender.sendAnalyticsJsonData("Notification", "FriendJoinedEmptyArrived", data,false);
						}
						// Join-empty uses a fixed English text. Join-full uses a string resource
						// formatted with the author's name. FRIEND_SHARE keeps the share text
						// built in setPuseItemData.
						if (item.notification_type == PushItem.NOTIFICATION_TYPE_FRIEND_JOIN_EMPTY)
							item.messageExtra = item.author_name + " joined 'My Heroes', choose the categories you want to get";
						else if (item.notification_type != PushItem.NOTIFICATION_TYPE_FRIEND_SHARE) {
							// Only FRIEND_JOIN_FULL reaches here. userNumBusinesses picks the
							// resource: a count of 0 selects join_message_empty, and any other
							// count, such as 3, selects join_message_full.
							String strMeatFormat = "";
							
							if(item.userNumBusinesses == 0)
								strMeatFormat = getResources().getString(R.string.join_message_empty);
							else
								strMeatFormat = getResources().getString(R.string.join_message_full);
							// String.format fills the resource's placeholders with author_name; if
							// the resource has none, the extra argument is ignored.
							item.messageExtra = String.format(strMeatFormat, item.author_name);
						}
						// feedMessage mirrors messageExtra so both fields carry the same final
						// text.
						item.feedMessage = item.messageExtra;
						Bundle bundle = new Bundle();
						bundle.putParcelable(PushItem.Parcelable_KEY_PUSH_ITEM, item);
						// The second argument is true here, while the FRIEND_UPDATE_BUSINESS path
						// in PushItem passes false.
						ApplicationManager.instance().getJsonData(bundle, true);
						break;
					}
						
					// A nudge reaches here only when setPuseItemData accepted it, and its text was
					// set there.
					case PushItem.NOTIFICATION_TYPE_INVITE_NUDGE:
					{
						Bundle bundle = new Bundle();
						bundle.putParcelable(PushItem.Parcelable_KEY_PUSH_ITEM, item);
						ApplicationManager.instance().notificationHandle(bundle);
						break;
					}
						
					// Every type that setPuseItemData can accept has a case above, so accepted
					// items do not fall through to here.
					default:
						break;
				}
				}

			} catch (Exception ex) {
				// Exceptions are logged and swallowed so that the wake lock release below still
				// runs.
				Log.e(TAG, "push not handled", ex);
			}
		}
		else
		{
			LogSender.sendAnalyticsData("GCM", "empty push message arrived");
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
