package com.selvabex.myheroes.network;

/**
 * Addresses of the app's server calls. Every URL starts from one server address, the system
 * property "heroes.server" (default http://127.0.0.1:8377), read once when the class loads. Each
 * %s is filled by the caller's String.format, in the order noted beside the constant.
 */
public class WebServicesHelperBase {

    public static final String SERVER = System.getProperty("heroes.server", "http://127.0.0.1:8377");

    // registration: deviceId, userName, phoneNumber
    public static final String ATTACH_PHONE_NUMBER = SERVER + "/api/user/attach/%s/%s/%s";
    // deviceId, code
    public static final String VERIFY_PHONE_NUMBER = SERVER + "/api/user/verify/%s/%s";
    // deviceId
    public static final String RESEND_CODE = SERVER + "/api/user/resend/%s";
    // callers append "?isFirstTime=true|false"
    public static final String GET_MY_DATA_SECURE = SERVER + "/api/user/mydata";
    // avatarType
    public static final String SEND_USER_AVATAR_TYPE = SERVER + "/api/user/avatar/%s";
    // userId, versionName
    public static final String UPDATE_APP_VERSION = SERVER + "/api/user/version/%s/%s";
    // deviceId
    public static final String UPLOAD_ADDRESS_BOOK = SERVER + "/api/book/%s";

    public static final String SET_BUSINESS_RANK = SERVER + "/api/business/rank";

    public static final String SEARCH_GET_ALL_CATEGORY = SERVER + "/api/search/categories";
    public static final String SEARCH_GET_DEFAULT_CATEGORY = SERVER + "/api/search/default";
    public static final String SEARCH_GET_CATEGORY_BY_JSON = SERVER + "/api/search/category";
    // category
    public static final String SEARCH_GET_CATEGORY_BY_TEXT = SERVER + "/api/search/text/%s";

    public static final String CHAT_CONVERSATION_CREATE = SERVER + "/api/chat/conversation";
    public static final String CHAT_SEND_MESSAGE = SERVER + "/api/chat/message";
    public static final String CHAT_GET_ALL_MESSAGE = SERVER + "/api/chat/messages";

    // friendId
    public static final String SEND_THANK_YOU = SERVER + "/api/friend/thanks/%s";
    // friendId
    public static final String SEND_THANK_YOU_HEART = SERVER + "/api/friend/heart/%s";
    public static final String SEND_ASK_FOR_INFO = SERVER + "/api/friend/ask";

    // severity, userId, message
    public static final String LOG_DATA = SERVER + "/api/log/%s/%s/%s";
    // "json", userId
    public static final String LOG_JSON_DATA = SERVER + "/api/logjson/%s/%s";

    // userId
    public static final String INVITE_SERVER_FRIEND_SMS = SERVER + "/api/invitesms/%s";
    // userId, invite source
    public static final String INVITE_SERVER_URL = SERVER + "/api/invite/%s/%s";
    // userId
    public static final String NOTIFY_FRIEND_SMS = SERVER + "/api/notify/sms/%s";
    // deviceId
    public static final String ADD_REFERRER_PARAM = SERVER + "/api/referrer/%s";

    public interface WebServiceListener {
        void onSuccess(Object data);

        void onError();
    }

    // The analytics SDKs are stand-ins (stubs/), so these are no real keys.
    public static String MIXPANEL_API_KEY() {
        return "not-a-real-key-mixpanel";
    }

    public static String CRITTERCISM_API_KEY() {
        return "not-a-real-key-crittercism";
    }

    public static String APPSEE_API_KEY() {
        return "not-a-real-key-appsee";
    }

    public static boolean isAppseeRun() {
        return true;
    }

    /**
     * Every event goes to Mixpanel.
     */
    public static boolean isMixPanelRun(String eventName) {
        return true;
    }

    /**
     * International prefix put before the typed number.
     */
    public static String getDefaultCountrCode() {
        return "+1";
    }
}
