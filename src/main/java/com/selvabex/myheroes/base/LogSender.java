/*
 * Holds the fixed category, event and screen-name strings used for analytics, and sends events
 * through asynchronous HTTP tasks. Callers pass a category constant and a message constant, plus
 * ordered key-value data for JSON events. Each send builds a new task and starts it at once, so
 * the call returns before anything is posted. Exceptions thrown while building or starting a task
 * are swallowed, so a failed send does not interrupt the caller.
 */
package com.selvabex.myheroes.base;

import com.selvabex.myheroes.network.AsyncHttpPostAnalyticsData;
import com.selvabex.myheroes.network.AsyncHttpPostAnalyticsJsonData;

import java.util.LinkedHashMap;

public class LogSender {

	private static final String REQUEST_TAG = "LogSender";

    // Notifications
    public static final String CATEGORY_NOTIFICATION="Notification";
    /**
     * Most notification kinds come in Arrived, Canceled and Open forms; each value is the exact
     * string sent, so changing one changes how events are grouped in the reports.
     */
    public static final String MESSAGE_NOTIFICATION_Ask_For_Rate_Arrived="AskForRateArrived";
    public static final String MESSAGE_NOTIFICATION_Ask_For_Rate_Canceled="AskForRateCanceled";
    public static final String MESSAGE_NOTIFICATION_Ask_For_Rate_Open="AskForRateOpen";
    public static final String MESSAGE_NOTIFICATION_Chat_Message_Arrived="ChatMessageArrived";
    public static final String MESSAGE_NOTIFICATION_Friend_Joined_Empty_Arrived="FriendJoinedEmptyArrived";
    public static final String MESSAGE_NOTIFICATION_Friend_Joined_Empty_Canceled="FriendJoinedEmptyCanceled";
    public static final String MESSAGE_NOTIFICATION_Friend_Joined_Empty_Open="FriendJoinedEmptyOpen";
    public static final String MESSAGE_NOTIFICATION_Friend_Joined_Full_Arrived="FriendJoinedFullArrived";
    public static final String MESSAGE_NOTIFICATION_Friend_Joined_Full_Canceled="FriendJoinedFullCanceled";
    public static final String MESSAGE_NOTIFICATION_Friend_Joined_Full_Open="FriendJoinedFullOpen";
    public static final String MESSAGE_NOTIFICATION_Friend_Shared_Arrived="FriendSharedArrived";
    public static final String MESSAGE_NOTIFICATION_Friend_Shared_Canceled="FriendSharedCanceled";
    public static final String MESSAGE_NOTIFICATION_Friend_Shared_Open="FriendSharedOpen";
    public static final String MESSAGE_NOTIFICATION_Nudge_Arrived="NudgeArrived";
    public static final String MESSAGE_NOTIFICATION_Thanks_AFriend_Arrived="ThanksAFriendArrived";
    public static final String MESSAGE_NOTIFICATION_Thanks_AFriend_Open="ThanksAFriendOpen";
    public static final String MESSAGE_NOTIFICATION_Thanks_Arrived="ThanksArrived";
    public static final String MESSAGE_NOTIFICATION_Thanks_Open="ThanksOpen";

    // First Time
    public static final String CATEGORY_FIRST_TIME="FirstTime";
    public static final String MESSAGE_FIRST_TIME_New_User_Open="NewUserOpen";
    public static final String MESSAGE_FIRST_TIME_Phone_Verified="PhoneVerified";

    // Search
    public static final String CATEGORY_SEARCH="Search";
    public static final String MESSAGE_SEARCH_Search="Search";
    /**
     * Same string value as MESSAGE_APP_Call_To_Business; the two are told apart only by the
     * category sent with them.
     */
    public static final String MESSAGE_SEARCH_Call_To_Business="CallToBusiness";
    public static final String MESSAGE_SEARCH_Search_Popular_1="SearchPopular1";
    public static final String MESSAGE_SEARCH_Search_Popular_2="SearchPopular2";
    public static final String MESSAGE_SEARCH_Search_Manually_1="SearchManually1";
    public static final String MESSAGE_SEARCH_Search_Manually_2="SearchManually2";
    public static final String VALUE_SEARCH_popular="popular";
    public static final String VALUE_SEARCH_manually="manually";


    // Chat
    public static final String CATEGORY_CHAT="Chat";
    /**
     * The value sent is Chat1, not Chat.
     */
    public static final String MESSAGE_CHAT_Chat="Chat1";

    // Organize
    public static final String CATEGORY_ORGANIZE="Organize";
    public static final String MESSAGE_ORGANIZE_Organize_Summarize="OrganizeSummarize";

    // App
    public static final String CATEGORY_APP="App";
    public static final String MESSAGE_APP_Thanks_a_Friend="ThanksAFriend";
    public static final String MESSAGE_APP_Returning_User="ReturningUser";
    public static final String MESSAGE_APP_Existing_User_Open="ExistingUserOpen";
    public static final String MESSAGE_APP_Call_To_Business="CallToBusiness";
    public static final String MESSAGE_APP_Ask_For_Rate_Answer="AskForRateAnswer";
    public static final String MESSAGE_APP_Chat_Message_Open="ChatMessageOpen";
    public static final String MESSAGE_APP_Friend_Joined_Empty_Chose="FriendJoinedEmptyChose";
    public static final String MESSAGE_APP_Friend_Joined_Full_Thanks="FriendJoinedFullThanks";
    public static final String MESSAGE_APP_Friend_Shared_Thanks="FriendSharedThanks";
    public static final String MESSAGE_APP_Invite_Sent="InviteSent";
    public static final String MESSAGE_APP_Invite_By_App="InviteByApp";
    public static final String MESSAGE_APP_Open_Invite_By_App="OpenInviteByApp";

    /**
     * Human-readable screen labels, separate from the camel-case event strings above; several
     * differ from their constant names, such as Home Screen for the search fragment.
     */
    public static final String SCREEN_SplashScreenFirst = "Splash Screen First Time";
    public static final String SCREEN_SplashScreenRegular = "Splash Screen regular";
    public static final String SCREEN_PartSearchFragment = "Home Screen";
    public static final String SCREEN_PartFriendsFragment = "Friends View";
    public static final String SCREEN_EnterPhoneNumber = "Enter Phone Name";
    public static final String SCREEN_VerifyCode = "Verify Code";
    public static final String SCREEN_AboutDialogFragment = "About";
    public static final String SCREEN_BeforeOrganize = "Before Organize";
    public static final String SCREEN_AvatarBoard = "Avatar Board";
    public static final String SCREEN_OrganizeBusinesses = "Organize Businesses";
    public static final String SCREEN_SearchDialogFragment = "Search View";
    public static final String SCREEN_UserBusinessesDialogFragment = "Friend Businesses";
    public static final String SCREEN_FriendsJoinDialog = "Friend Join Finish";
    public static final String SCREEN_FriendsJoinEmptyDialog = "Friend Join Empty";
    public static final String SCREEN_FriendChatDialogFragment = "Chat with Friend";
    public static final String SCREEN_AddFriendContactsDialog = "Add Friends";
    public static final String SCREEN_NotificationListDialogFragment = "Notifications";
    public static final String SCREEN_ChatUsersDialogFragment = "Chat Friends";
    public static final String SCREEN_BusinessDialogFragment = "Business View";
    public static final String SCREEN_FriendsThankYouDialogFragment = "Thank You";
    public static final String SCREEN_FriendsRateDialog = "Friend Rate";
    public static final String SCREEN_HelpDialogFragment = "Help";
    public static final String SCREEN_FeedbackDialogFragment = "Feedback";
    public static final String SCREEN_WelcomeAboardDialog = "Welcome Aboard";

    /**
     * The LinkedHashMap keeps the data's insertion order; the map and externalLogOnly are handed
     * to the task unchanged.
     */
    public static void sendAnalyticsJsonData(String category, String message, LinkedHashMap<String, String> data, boolean externalLogOnly) {
		 try {
            AsyncHttpPostAnalyticsJsonData task = new AsyncHttpPostAnalyticsJsonData(category, message, data, externalLogOnly);
            task.execute();
		 } catch (Exception e) {
		 }

	}

    public static void sendAnalyticsEvent(String category, String action, String Label, int value) {
    }

	/**
	 * Sends a plain severity and message pair instead of a category, message and data map, with
	 * the same swallowing of exceptions.
	 */
	public static void sendAnalyticsData(String severity, String message) {

	 try {
        AsyncHttpPostAnalyticsData task = new AsyncHttpPostAnalyticsData(severity, message);
        task.execute();
	 } catch (Exception e) {
	 }

	}

}
