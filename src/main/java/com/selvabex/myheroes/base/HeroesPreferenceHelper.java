/*
 * Stores the app's user, device, location and one-time flags in the private preference file
 * heroes_prefs through a lazily created singleton. Each getter reads one key with its own default,
 * so a missing key yields that default rather than an error, and writes go through the inherited
 * setPreference overloads. Beyond plain reads, addReturnUser compares the stored first-created
 * time with the clock, and two methods join the name and phone into display strings.
 */
package com.selvabex.myheroes.base;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class HeroesPreferenceHelper extends PreferenceHelperBase {
	private static final String PREF_FILE = "heroes_prefs";
	/**
	 * Created on the first call to instance and then reused for every later call.
	 */
	private static HeroesPreferenceHelper sInstance = null;


    public static final String PREF_STEP_PAGE = "step_page";
    public static final String PREF_FIRST_TIME = "first_time";
    public static final String PREF_FIRST_TIME_ADD_FULL_CONTACTS = "first_time_add_full_contacts";
    public static final String PREF_FIRST_TIME_MIXPANEL = "first_time_mixpanel";   ;

    public static final String PREF_FIRST_TIME_SHOW_HELP = "first_time_show_help";

    public static final String PREF_FIRST_TIME_SET_ALARM = "first_time_set_alarm";

    public static final String PREF_SURVEY_CHAT_MASSAGE = "survey_chat_message";

    public static final String PREF_DO_WELCOME_ABOARD = "doWelcomeAboard";

    public static final String PREF_USER_BOOK_SEND = "UserBookSend";
    public static final String PREF_BOOK_READY = "BookReady";


    public static final String MY_SOURCE_NAME = "My contacts";

    public static final String PREF_PUSH_REG_ID = "registration_id";
    public static final String PREF_APP_VERSION = "appVersion";
    public static final String PREF_DEVICE_ID = "deviceId";
    public static final String PREF_USER_ID = "userId";
    public static final String PREF_USER_NAME = "userName";   ;
    public static final String PREF_USER_PHONE = "userPhone";
    public static final String PREF_LOCATION_LONGITUDE = "locationLongitude";
    public static final String PREF_LOCATION_LATITUDE = "locationLatitude";
    public static final String PREF_LOCATION_ADDRESS = "locationAddress";
    public static final String PREF_LOCATION_CITY = "locationCity";

    public static final String PREF_USER_AVATAR_TYPE = "userAvatarType";
    public static final String PREF_USER_AVATAR_NAME = "userAvatarName";

    public static final String PREF_GET_ALL_KEYWORD = "getAllKeywords";

    public static final String PREF_GET_DEFAULT_CATEGORIES = "getDefaultCategories";

    public static final String PREF_FIRST_UPDATE_SUPPORT_USER = "first_update_hero";
    public static final String PREF_FIRST_CREATED_TIME = "first_created_time";
    public static final String PREF_ACCOUNT_DELETE_BY_USER= "account_delete_by_user";


    public static final String PREF_FIRST_TIME_NUDGE = "firstTimeNudge";
    public static final String PREF_FIRST_ADD_FULL_CATEGORIES = "first_time_add_full_contacts";
    public static final String PREF_USER_CREATED_DATE = "userCreatedDtae";


    /**
     * synchronized so two threads calling at once cannot each build an instance.
     */
    public static synchronized HeroesPreferenceHelper instance() {
        if (null == sInstance) {
            sInstance = new HeroesPreferenceHelper();
        }
        return sInstance;
    }

    /**
     * Private, so instance is the only way to obtain the helper.
     */
    private HeroesPreferenceHelper() {
        super(PREF_FILE);
    }

    /**
     * Removes every key in heroes_prefs, so each getter returns its default afterwards, including
     * true for the first-time flags.
     */
    public void clearAllPreferenceValue() {
    	clearAllPreference();
    }

    public boolean getFirstTimeNudgeTime(){
        return getBooleanPreference(PREF_FIRST_TIME_NUDGE, false);
    }

    public boolean isFirstTimeMixPanel() {
    	return getBooleanPreference(PREF_FIRST_TIME_MIXPANEL, true);
    }

    public boolean isFirstTimeUse() {
        return getBooleanPreference(PREF_FIRST_TIME, true);
    }

    public boolean isUserBookSend() {
        return getBooleanPreference(PREF_USER_BOOK_SEND, false);
    }


    public boolean isBookReady() {
        return getBooleanPreference(PREF_BOOK_READY, false);
    }


    public String getDeviceId() {
    	// Returns null, not an empty string, when no device id has been stored.
    	return getStringPreference(PREF_DEVICE_ID, null);
    }

    public int getStepPageUse() {
        return getIntPreference(PREF_STEP_PAGE, 1);
    }
    public String getPushRegId() {
    	return getStringPreference(PREF_PUSH_REG_ID, "");
    }

    public int getAppVersion() {
    	// Integer.MIN_VALUE as the default cannot match a normal version code, so an unset version
    	// always compares as different.
    	return getIntPreference(PREF_APP_VERSION, Integer.MIN_VALUE);
    }

    public String getUserId() {
    	return getStringPreference(PREF_USER_ID, "");
    }

    public String getUserName() {
    	// Defaults to a single space, not an empty string; split(" ") on it gives an empty array,
    	// which AlarmHeroesReceiver handles by using the raw name.
    	return getStringPreference(PREF_USER_NAME, " ");
    }

    public String getUserPhone() {
    	return getStringPreference(PREF_USER_PHONE, "");
    }

    public double getLocationLongitude() {
    	// The (long)0 default is decoded as raw double bits, and all-zero bits decode to 0.0, so
    	// an unset coordinate reads as 0.0.
    	return getDoublePreference(PREF_LOCATION_LONGITUDE, (long)0);
    }

    public double getLocationLatitude() {
    	return getDoublePreference(PREF_LOCATION_LATITUDE, (long)0);
    }

    public String getLocationAddress() {
    	return getStringPreference(PREF_LOCATION_ADDRESS, "");
    }

    public String getLocationCity() {
    	return getStringPreference(PREF_LOCATION_CITY, "");
    }

    public int getUserAvatarType(){return getIntPreference(PREF_USER_AVATAR_TYPE, 1);}
    public String getUserAvatarName() {
        return getStringPreference(PREF_USER_AVATAR_NAME, "avatar_boy_2_blue_");
    }

    public boolean getFirstTimeAddFullContacts() {
    	return getBooleanPreference(PREF_FIRST_TIME_ADD_FULL_CONTACTS, true);
    }

    public boolean isFirstTimeShowHelp() {
    	return getBooleanPreference(PREF_FIRST_TIME_SHOW_HELP, true);
    }

	public boolean getSetAlarmInteval() {
		return getBooleanPreference(PREF_FIRST_TIME_SET_ALARM, true);
	}

	public boolean sendSurveyChatMessage() {
        return getBooleanPreference(PREF_SURVEY_CHAT_MASSAGE, true);
    }

    public boolean doWelcomeAboard(){
        // Defaults to true, so the welcome branch of AlarmHeroesReceiver runs until it stores
        // false.
        return getBooleanPreference(PREF_DO_WELCOME_ABOARD, true);
    }

	public boolean getAllKeywords() {
		return getBooleanPreference(PREF_GET_ALL_KEYWORD, false);
	}

    public boolean getDefaultCategories(){
        return getBooleanPreference(PREF_GET_DEFAULT_CATEGORIES, false);
    }

    public String getUserCreatedDate(){
        return getStringPreference(PREF_USER_CREATED_DATE, "");
    }

    public long getFirstCreatedTime(){
        // Zero means unset, which addReturnUser treats as not returning.
        return getLongPreference(PREF_FIRST_CREATED_TIME, (long)0);
    }

    public boolean getUpdateSupportUser(){
        return getBooleanPreference(PREF_FIRST_UPDATE_SUPPORT_USER, true);
    }

    public boolean isAccountDeleteByUser(){
        return getBooleanPreference(PREF_ACCOUNT_DELETE_BY_USER, false);
    }

    // True once more than four hours have passed since the first created time.
    public boolean addReturnUser(){
        boolean newReturningUser =false;

        // One hour is 3,600,000 ms, and times 4 gives 14,400,000 ms.
        long limitReturnUser = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS)*4;

        long firstCreated = HeroesPreferenceHelper.instance().getFirstCreatedTime();

        // Example: first created at 1,000,000 with now at 15,400,001 gives a gap of 14,400,001,
        // over the limit, so true; a gap of exactly 14,400,000 stays false.
        if (firstCreated > 0) {
            long currentTime = new Date().getTime();
            if (currentTime - firstCreated > limitReturnUser) {
                newReturningUser = true;
            }
        }

        return newReturningUser;
    }

    public String getUserData(){
        return getUserName() + ", " + getUserPhone()+ " ";
    }

    public String getAppseeUserTag(){
        // Same name and phone joined by one space, with no comma or trailing space, e.g. "A B
        // 123".
        return getUserName() + " " + getUserPhone();
    }


}
