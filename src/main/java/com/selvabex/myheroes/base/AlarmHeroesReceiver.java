/*
 * Handles the app's own alarm broadcasts by branching on the intent action string to one of four
 * jobs. The welcome action runs only while a stored flag is set. It either rebroadcasts an in-app
 * event when the app is running, or logs analytics and posts a system notification. The default
 * action clears a stored flag. The images action starts a contact task whose third argument
 * follows the contacts permission. The survey action stores a chat message from a fixed sender,
 * logs it and hands a push bundle to the application manager, with all preference access going
 * through the shared HeroesPreferenceHelper singleton.
 */
package com.selvabex.myheroes.base;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;

import com.selvabex.myheroes.MainActivity;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.database.ChatMessageData;
import com.selvabex.myheroes.database.FriendData;
import com.selvabex.myheroes.gcm.PushItem;
import com.selvabex.myheroes.tasks.ContactAddressTask;
import com.selvabex.myheroes.util.CommonUtilities;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.UUID;

public class AlarmHeroesReceiver extends BroadcastReceiver {

	public static final String WELCOME_ACTION = "com.selvabex.myheroes.WELCOME_ACTION";

	public static final String DEFAULT_ACTION = "com.selvabex.myheroes.DEFAULT_ACTION";

	public static final String IMAGES_ACTION = "com.selvabex.myheroes.IMAGES_ACTION";

	public static final String SURVEY_ACTION = "com.selvabex.myheroes.SURVEY_ACTION";

	@Override
	public void onReceive(Context context, Intent intent) {
        // getAction may return null; calling equals on each constant keeps a null action from
        // throwing, and such an intent, or one with any other action, falls through every branch
        // and does nothing.
        String action = intent.getAction();

        if (WELCOME_ACTION.equals(action)) {
            // doWelcomeAboard defaults to true, so the first welcome alarm enters here. The flag
            // is cleared before any other work, so an exception swallowed below still leaves it
            // cleared and the welcome is not repeated.
            if(HeroesPreferenceHelper.instance().doWelcomeAboard()){
                HeroesPreferenceHelper.instance().setPreference(HeroesPreferenceHelper.PREF_DO_WELCOME_ABOARD, false);
                try {
                    // When the app is running, the welcome goes out as an in-app broadcast with
                    // the plain action WELCOME_ABOARD, which a receiver registered in the app must
                    // listen for; otherwise a system notification stands in for it.
                    if(CommonUtilities.isApplicationRunning(context)) {
                        Intent i = new Intent("WELCOME_ABOARD");
                        context.sendBroadcast(i);
                    }else{
                        LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
                        // The logged user value comes from getUserData as name, comma, phone and a
                        // trailing space, e.g. name "A B" and phone "123" give "A B, 123 ".
                        data.put("User", HeroesPreferenceHelper.instance().getUserData());
                        LogSender.sendAnalyticsJsonData(LogSender.CATEGORY_NOTIFICATION,LogSender.MESSAGE_NOTIFICATION_Thanks_AFriend_Arrived,data,false);
                        sendManagerNotification(context);
                    }

                } catch (Exception e) {
                }
            }
		}else if(DEFAULT_ACTION.equals(action)){
            // Only clears the flag; nothing in this branch fetches categories.
            HeroesPreferenceHelper.instance().setPreference(HeroesPreferenceHelper.PREF_GET_DEFAULT_CATEGORIES, false);
		}else if(IMAGES_ACTION.equals(action)){
            int permissionCheck = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_CONTACTS);
            // The task is started in both cases; only its third argument differs, false when
            // READ_CONTACTS is not granted and true when it is.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED){
                new ContactAddressTask(context, true, false).execute();
            }else {
                new ContactAddressTask(context, true, true).execute();
            }
        } else if (SURVEY_ACTION.equals(action)) {
            try {
                String conversationId = "";
                // If no friend with this id is stored, conversationId stays empty, and that empty
                // id is then used for the friend update and the push item.
                FriendData fd = ApplicationManager.instance().getFriendById("00000000-0000-0000-0000-000000000000");
                if(fd != null ) {
                   conversationId = fd.conversationId;
                }
                String name ="";
                // split drops trailing empty strings, so a name made only of spaces, such as the
                // stored default " ", splits to an empty array and the else branch uses the raw
                // name; "First Last" gives "First".
                String[] userNames = HeroesPreferenceHelper.instance().getUserName().split(" ");
                if(userNames.length >0){
                    name = userNames[0];
                }else{
                    name = HeroesPreferenceHelper.instance().getUserName();
                }
                // The resource string is expected to need just one argument for the first name; a
                // format needing more makes String.format throw, which the catch below swallows,
                // skipping the rest of this branch.
                String strMeatFormat = context.getResources().getString(R.string.survey_chat_message);
                String msg = String.format(strMeatFormat, name);
                Html.fromHtml(msg +"<a href=\"http://goo.gl/forms/YM6sGGKswy\">Start Survey</a> ");

                ChatMessageData chatMessage = new ChatMessageData(ChatMessageData.CHAT_MASSAGE_TYPE_MESSAGE, false);
                chatMessage.ownerId = "00000000-0000-0000-0000-000000000000";
                chatMessage.participantsName = "My Heroes support";
                chatMessage.message = "thanks for checking My Heroes app..";
                chatMessage.messageDate = new Date().getTime();
                chatMessage.conversationId = "";
                chatMessage.messageId = UUID.randomUUID().toString();
                chatMessage.unread = 1;
                // The message is stored unread first, then the friend entry is updated with the
                // looked-up conversation id, so the friend update only runs if storing the message
                // did not throw.
                ApplicationManager.instance().createChatMessage(chatMessage);
                ApplicationManager.instance().updateFriendConversationIdAndCount("00000000-0000-0000-0000-000000000000",conversationId);

                // The push item repeats the stored message text and sender so the handler receives
                // it as a chat-message notification; it is passed in a Bundle under the key
                // pushItem.
                PushItem push = new PushItem();
                push.notification_type = PushItem.NOTIFICATION_TYPE_CHAT_MESSAGE;
                push.messageExtra = "My Heroes support: thanks for checking My Heroes app..";
                push.author_id = "00000000-0000-0000-0000-000000000000";
                push.author_name = "My Heroes support";
                push.conversationId = conversationId;
                push.author_phone = "";

                LinkedHashMap<String, String> _data = new LinkedHashMap<String, String>();
                _data.put("User", push.author_name);
                _data.put("Content", push.messageExtra);
                // Logged as a chat-message arrival with the sender name as User, not the app
                // user's data.
                LogSender.sendAnalyticsJsonData(LogSender.CATEGORY_NOTIFICATION,LogSender.MESSAGE_NOTIFICATION_Chat_Message_Arrived,_data,false);

                Bundle b = new Bundle();
                b.putParcelable("pushItem", push);
                ApplicationManager.instance().notificationHandle(b);
            }catch (Exception e){

            }
        }


	}

    /**
     * Posts the welcome notification with the fixed id 1, so a second call replaces the earlier
     * notification instead of adding another.
     */
    private void sendManagerNotification(Context context) {
        String msg = "Welcome aboard";
       NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent i = new Intent(context, MainActivity.class);
        int notificationId = 1;
        String messageExtra = "welcome";

        // These extras ride on the intent that opens MainActivity when the notification is tapped.
        i.putExtra("pushWelcome", messageExtra);
        i.putExtra("Sound", false);
        i.putExtra("NotificationService","NotificationService");
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, i,Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.heroes_notificationicon)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setColor(context.getResources().getColor(R.color.tab_selected))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentText(msg);

        mBuilder.setContentIntent(pIntent);
        // The sound is addressed by an android.resource URI built from the package name and the
        // raw resource id.
        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.mixmobile));

        Notification notification = mBuilder.build();
        nm.notify(notificationId, notification);

    }
}
