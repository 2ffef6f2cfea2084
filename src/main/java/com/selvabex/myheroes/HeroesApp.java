package com.selvabex.myheroes;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.appsee.Appsee;
import com.crittercism.app.Crittercism;
import com.google.android.gms.analytics.Tracker;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.base.LogSender;
import com.selvabex.myheroes.network.AuthenticationJSONArrayObjectRequest;
import com.selvabex.myheroes.network.AuthenticationJSONObjectRequest;
import com.selvabex.myheroes.network.BaseJSONObjectRequest;
import com.selvabex.myheroes.network.CustomVolleyRequestQueue;
import com.selvabex.myheroes.network.WebServicesHelperBase;
import com.selvabex.myheroes.tasks.HandleDefaultDataResponse;
import com.selvabex.myheroes.tasks.HandleKeywordDataResponse;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide Application: holds the static instance and context, per-item fragment state,
 * analytics hooks and one-shot server requests.
 */
public class HeroesApp extends Application {

    /**
     * Tag put on queued Volley requests so they can be found or cancelled together through the
     * queue.
     */
    private static final String REQUEST_TAG = "HeroesApp";
    private MixpanelAPI mMixpanel = null;
    private static HeroesApp sInstance;
    private static Context sContext;

    /**
     * Reflects only MainActivity: true between its onStart and onStop, whatever other activities
     * are showing.
     */
    public synchronized boolean isInForeground() {
        return mIsInForegroundMode;
    }

    /**
     * Written only by HeroesActivityLifecycleCallbacks; false until MainActivity first starts.
     */
    private boolean mIsInForegroundMode;

    public synchronized Tracker getDefaultTracker() {
        return null;
    }

    /**
     * Creates the Mixpanel client once. fromChat has effect only on the call that creates it,
     * since later calls return the cached instance without identify or alias.
     */
    public synchronized MixpanelAPI getDefaultMixpanel(boolean fromChat) {
        if (mMixpanel == null) {
            String projectToken = WebServicesHelperBase.MIXPANEL_API_KEY();
            mMixpanel = MixpanelAPI.getInstance(this, projectToken);
            if (fromChat) {
                // Identify with the client's own distinct id, then alias the stored device id to
                // it; a null original in alias means the current distinct id.
                String mixpanelDistinctId = mMixpanel.getDistinctId();
                mMixpanel.identify(mixpanelDistinctId);
                String distinctId = HeroesPreferenceHelper.instance().getDeviceId();
                mMixpanel.alias(distinctId, null);
            }
        }
        return mMixpanel;
    }

    @Override
    public void onCreate() {
        // Created before super.onCreate and everything else, so fragment-state calls made during
        // startup find a map rather than null.
        savedStateMap = new HashMap<>();
        super.onCreate();
        // The system's handler reports the crash and ends the process; it gets every crash on.
        final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.d("", "");
                if (systemHandler != null) {
                    systemHandler.uncaughtException(thread, e);
                }
            }
        });
        // getInstance() and get() return null until these two assignments run.
        sInstance = this;
        set(getApplicationContext());
        // Ordered after sInstance and sContext are assigned, so anything it calls can use
        // getInstance() and get().
        ApplicationManager.instance().initializeApplication();

        // The foreground flag depends on these callbacks, so they must be registered before any
        // activity starts.
        registerActivityLifecycleCallbacks(new HeroesActivityLifecycleCallbacks());
        initAnalyticComponent();
    }

    public static synchronized HeroesApp getInstance() {
        return sInstance;
    }

    /**
     * Keyed by result-item id; a later put for the same id replaces the earlier state. Plain
     * HashMap with no locking.
     */
    Map<String, Fragment.SavedState> savedStateMap;

    public void setFragmentSavedState(String globalResultItemId, Fragment.SavedState savedState) {
        savedStateMap.put(globalResultItemId, savedState);

    }

    /**
     * Null for an id never stored or one removed by clearFragmentSavedState.
     */
    public Fragment.SavedState getFragmentSavedState(String globalResultItemId) {
        return savedStateMap.get(globalResultItemId);
    }

    public void clearFragmentSavedState() {
        savedStateMap.clear();
    }

    /**
     * Null until onCreate calls set.
     */
    public static Context get() {
        return sContext;
    }

    public static void set(Context context) {
        Log.d("ApplicationContext", "set: " + context);
        HeroesApp.sContext = context;
    }

    /**
     * first_time_mixpanel is set true on every process start, not just the first.
     */
    private void initAnalyticComponent() {
        Crittercism.initialize(getApplicationContext(), WebServicesHelperBase.CRITTERCISM_API_KEY());

        HeroesPreferenceHelper.instance().setPreference("first_time_mixpanel", true);
    }

    /**
     * Unlike the other appsee helpers, this one does not check isAppseeRun.
     */
    public static void appseeSetScreen(String screenName) {
        Appsee.startScreen(screenName);
    }

    /**
     * Wraps the message with the current time under the keys Message and Date; nothing is sent
     * when Appsee is off.
     */
    public static void appseeAddEvent(String eventName, String message) {
        if (WebServicesHelperBase.isAppseeRun()) {
            Map<String, Object> data = new HashMap();
            data.put("Message", message);
            data.put("Date", new Date());
            Appsee.addEvent(eventName, data);
        }

    }

    public static void appseeAddEvent(String eventName, Map<String, Object> data) {
        if (WebServicesHelperBase.isAppseeRun()) {
            Appsee.addEvent(eventName, data);
        }

    }

    public static void appseeSetUserTag(String userTag) {
        if (WebServicesHelperBase.isAppseeRun()) {
            Appsee.setUserId(userTag);
        }

    }

    /**
     * Runs after 180000 ms (3 minutes) on the Looper of the calling thread; new Handler() throws
     * on a thread without a Looper, so call from the main thread. Any exception inside run is
     * caught and dropped.
     */
    public void sendAskForInfoWithShare(final LinkedHashMap<String, String> data, final JSONObject jsonObject) {
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The analytics log goes out first, even if building the request afterwards
                    // fails.
                    LogSender.sendAnalyticsJsonData("App", "AskForRateAnswer", data, false);
                    String url = WebServicesHelperBase.SEND_ASK_FOR_INFO;

                    AuthenticationJSONObjectRequest jsOblRequest = new AuthenticationJSONObjectRequest(Request.Method.POST, url, jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.d("", "");
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("", "");
                        }
                    });
                    jsOblRequest.setTag(REQUEST_TAG);
                    // Adding request to volley request queue
                    CustomVolleyRequestQueue.getInstance().getRequestQueue().add(jsOblRequest);
                } catch (Exception e) {
                }
            }
        }, 180000);
    }

    /**
     * On success the array is handed to HandleKeywordDataResponse; on failure the getAllKeywords
     * preference is set false.
     */
    public void getAllCategories() {
        try {

            String url = WebServicesHelperBase.SEARCH_GET_ALL_CATEGORY;
            AuthenticationJSONArrayObjectRequest jsOblRequest = new AuthenticationJSONArrayObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray jsonValue) {
                            HandleKeywordDataResponse handleKeywordDataResponse = new HandleKeywordDataResponse();
                            handleKeywordDataResponse.execute(jsonValue);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    HeroesPreferenceHelper.instance().setPreference("getAllKeywords", false);
                }
            });
            jsOblRequest.setTag(REQUEST_TAG);
            CustomVolleyRequestQueue.getInstance().getRequestQueue().add(jsOblRequest);
        } catch (Exception e) {
        }
    }

    /**
     * handler may be null. On failure it gets message 400 when present; on success it is passed to
     * HandleDefaultDataResponse.
     */
    public void getDefaultCategories(final Handler handler) {
        try {
            LogSender.sendAnalyticsData("Info", "request getDefaultCategories");
            String url = WebServicesHelperBase.SEARCH_GET_DEFAULT_CATEGORY;

            final AuthenticationJSONObjectRequest jsOblRequest = new AuthenticationJSONObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonValue) {
                            LogSender.sendAnalyticsData("Info", "get getDefaultCategories");
                            HandleDefaultDataResponse handleDefaultDataResponse = new HandleDefaultDataResponse(handler);
                            handleDefaultDataResponse.execute(jsonValue);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogSender.sendAnalyticsData("Info", "error getDefaultCategories");
                    HeroesPreferenceHelper.instance().setPreference("getDefaultCategories", false);
                    if (handler != null) {/// Handler for chat search
                        handler.sendEmptyMessage(400);
                    }
                }
            });
            jsOblRequest.setTag(REQUEST_TAG);
            CustomVolleyRequestQueue.getInstance().getRequestQueue().add(jsOblRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Posts a fixed ConversationId; the reply is only logged.
     */
    public void getHistory() {
        try {
            String url = WebServicesHelperBase.CHAT_GET_ALL_MESSAGE;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ConversationId", "d004582b-970c-46fa-a94a-dc0af7feb13a");
            AuthenticationJSONObjectRequest jsOblRequest = new AuthenticationJSONObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("", "message sent ok");
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("", "message sent error");
                }
            });
            jsOblRequest.setTag(REQUEST_TAG);
            // Adding request to volley request queue
            CustomVolleyRequestQueue.getInstance().getRequestQueue().add(jsOblRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Posts obj as-is to SET_BUSINESS_RANK; success and failure are only logged.
     */
    public void sendOrgenizeSummery(JSONObject obj) {
        try {
            String url = WebServicesHelperBase.SET_BUSINESS_RANK;

            AuthenticationJSONObjectRequest jsOblRequest = new AuthenticationJSONObjectRequest(Request.Method.POST, url, obj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("", "");
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("", "");
                }
            });
            jsOblRequest.setTag(REQUEST_TAG);
            // Adding request to volley request queue
            CustomVolleyRequestQueue.getInstance().getRequestQueue().add(jsOblRequest);
        } catch (Exception e) {
        }
    }

    /**
     * avatarType fills the placeholder in SEND_USER_AVATAR_TYPE, e.g. 3 becomes "3"; sent as GET
     * with an empty JSON body.
     */
    public void sendUserAvatarType(int avatarType) {
        try {
            String url = String.format(WebServicesHelperBase.SEND_USER_AVATAR_TYPE, "" + avatarType);
            AuthenticationJSONObjectRequest jsOblRequest = new AuthenticationJSONObjectRequest(Request.Method.GET, url, new JSONObject(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("", "");
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("", "");
                }
            });
            jsOblRequest.setTag(REQUEST_TAG);
            CustomVolleyRequestQueue.getInstance().getRequestQueue().add(jsOblRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the device id when no user id is stored. Sent with BaseJSONObjectRequest, not the
     * authenticated variant.
     */
    public void sendJsonLogInfoToServer(JSONObject obj) {
        try {
            String userName = HeroesPreferenceHelper.instance().getUserId();
            if (userName == null) {
                userName = HeroesPreferenceHelper.instance().getDeviceId();
            }
            String logUrl = String.format(WebServicesHelperBase.LOG_JSON_DATA, "json", userName);
            // Only spaces are escaped, e.g. "a b" becomes "a%20b"; other characters go into the
            // URL unchanged.
            logUrl = logUrl.replace(" ", "%20");

            BaseJSONObjectRequest jsOblRequest = new BaseJSONObjectRequest(Request.Method.POST, logUrl, obj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("", "");
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("", "");
                }
            });
            jsOblRequest.setTag(REQUEST_TAG);
            // Adding request to volley request queue
            CustomVolleyRequestQueue.getInstance().getRequestQueue().add(jsOblRequest);
        } catch (Exception e) {
        }
    }

    /**
     * subject, user name and messageText fill LOG_DATA's placeholders in that order; messageText is
     * URL-encoded whole, spaces in the others end up as %20.
     */
    public void sendLogLogInfoToServer(JSONObject obj, String subject, String messageText) {
        try {
            String userName = HeroesPreferenceHelper.instance().getUserId();
            if (userName == null) {
                userName = HeroesPreferenceHelper.instance().getDeviceId();
            }
            String logUrl = String.format(WebServicesHelperBase.LOG_DATA, subject, userName, Uri.encode(messageText));
            logUrl = logUrl.replace(" ", "%20");

            BaseJSONObjectRequest jsOblRequest = new BaseJSONObjectRequest(Request.Method.POST, logUrl, obj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("", "");
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("", "");
                }
            });
            jsOblRequest.setTag(REQUEST_TAG);
            // Adding request to volley request queue
            CustomVolleyRequestQueue.getInstance().getRequestQueue().add(jsOblRequest);
        } catch (Exception e) {
        }
    }

    private void vollyTest(String testCategroy) {

        // Spaces become %20 and each slash is doubled, e.g. "a b/c" becomes "a%20b//c".
        String category = testCategroy.replace(" ", "%20");
        category = category.replace("/", "//");
        String url = String.format(WebServicesHelperBase.SEARCH_GET_CATEGORY_BY_TEXT, category);
        BaseJSONObjectRequest jsOblRequest = new BaseJSONObjectRequest(Request.Method.GET, url, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("", "");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("", "");
            }
        });
        jsOblRequest.setTag(REQUEST_TAG);
        // Adding request to volley request queue
        CustomVolleyRequestQueue.getInstance().getRequestQueue().add(jsOblRequest);

    }

    /**
     * Only logs, except that MainActivity's start and stop set mIsInForegroundMode.
     */
    private class HeroesActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.e("", "onActivityCreated:" + activity.getLocalClassName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.e("", "onActivityDestroyed:" + activity.getLocalClassName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.e("", "onActivityPaused:" + activity.getLocalClassName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.e("", "onActivityResumed:" + activity.getLocalClassName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.e("", "onActivitySaveInstanceState:" + activity.getLocalClassName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // getLocalClassName is relative to the app package, so only an activity named
            // MainActivity directly in that package matches; one in a subpackage would read like
            // "ui.MainActivity".
            if (activity.getLocalClassName().equals("MainActivity")) {
                mIsInForegroundMode = true;
            }
            Log.e("", "onActivityStarted:" + activity.getLocalClassName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity.getLocalClassName().equals("MainActivity")) {
                mIsInForegroundMode = false;
            }
            Log.e("", "onActivityStopped:" + activity.getLocalClassName());
        }
    }
}
