package com.selvabex.myheroes;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsee.Appsee;
import com.selvabex.myheroes.admin.AboutDialogFragment;
import com.selvabex.myheroes.admin.FeedbackDialogFragment;
import com.selvabex.myheroes.admin.FriendsJoinDialog;
import com.selvabex.myheroes.admin.FriendsJoinEmptyDialog;
import com.selvabex.myheroes.admin.FriendsRateDialog;
import com.selvabex.myheroes.admin.InviteDialogFragment;
import com.selvabex.myheroes.admin.InviteFromAppDialogFragment;
import com.selvabex.myheroes.admin.NotificationListDialogFragment;
import com.selvabex.myheroes.admin.PopupDialogFragment;
import com.selvabex.myheroes.admin.QuickGuideDialogFragment;
import com.selvabex.myheroes.admin.QuickGuideFragment;
import com.selvabex.myheroes.admin.WelcomeAboardDialog;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.base.LogSender;
import com.selvabex.myheroes.business.BusinessDialogFragment;
import com.selvabex.myheroes.business.BusinessWebPageDialogFragment;
import com.selvabex.myheroes.chat.ChatUsersDialogFragment;
import com.selvabex.myheroes.chat.FriendChatDialogFragment;
import com.selvabex.myheroes.database.BusinessData;
import com.selvabex.myheroes.database.MenuData;
import com.selvabex.myheroes.friends.PartFriendsFragment;
import com.selvabex.myheroes.friends.UserBusinessesDialogFragment;
import com.selvabex.myheroes.gcm.PushItem;
import com.selvabex.myheroes.network.WebServicesHelperBase;
import com.selvabex.myheroes.search.PartSearchFragment;
import com.selvabex.myheroes.search.SearchDialogFragment;
import com.selvabex.myheroes.util.AddFriendContactsDialog;
import com.selvabex.myheroes.util.FontUtils;
import com.selvabex.myheroes.util.PopupMessageDisplay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

public class MainActivity extends FragmentActivity implements View.OnClickListener, BaseMenuPositionClickListener {

    public static final String FRAGMENT_CHAT_FRIENDS_LIST_TAG_VAL = "ChatFrindsList";
    public static final String FRAGMENT_CHAT_FRIEND_TAG_VAL = "ChatFriend";

    public static final String FRAGMENT_FRIENDS_LIST_TAG_VAL = "FrindsList";


    public static final int SEARCH_FRAGMENT_TAB_INDEX_VAL = 0;
    public static final int FRIENDS_FRAGMENT_TAB_INDEX_VAL = 1;

    /**
     * These strings are the fragment tags of the tab content. They are numbered independently of
     * the int indices above: search is 0 there but "1" here, and home and help have no int
     * constant.
     */
    public static final String HOME_FRAGMENT_TAB_INDEX_STRING_VAL = "0";
    public static final String SEARCH_FRAGMENT_TAB_INDEX_STRING_VAL = "1";
    public static final String FRIENDS_FRAGMENT_TAB_INDEX_STRING_VAL = "2";
    public static final String HELP_FRAGMENT_TAB_INDEX_STRING_VAL = "3";


    private ImageView bHome;
    private ImageView bSearch;
    private ImageView bFriends;
    private ImageView bHelp;

    private LinearLayout llHome;
    private LinearLayout llSearch;
    private LinearLayout llFriends;
    private LinearLayout llHelp;
    private ImageView ivOptions;


    private ImageView imgCounter;
    private TextView textCounter;
    private LinearLayout layoutCounter;

    protected FloatingActionButton mFabButton;

    /**
     * The order of these entries is fixed by index elsewhere. updateMenuItems writes counters into
     * positions 0 (Chat) and 2 (Notification), and onMenuPositionClick maps positions 0 to 4 to
     * actions. Inserting or reordering entries breaks both.
     */
    private ArrayList<MenuData> menuItems;


    static final int MIN_DISTANCE = 200;
    private float x1, x2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        menuItems = new ArrayList<MenuData>();


        menuItems.add(new MenuData("Chat", 0));
        menuItems.add(new MenuData("Invite Friends", 0));
        menuItems.add(new MenuData("Notification", 0));
        menuItems.add(new MenuData("Feedback", 0));
        menuItems.add(new MenuData("About", 0));

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.main_view);

        layoutCounter = (LinearLayout)findViewById(R.id.layoutCounter);
        // Tapping the counter badge opens the options menu through the same path as the options
        // icon.
        layoutCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivOptions.performClick();
            }
        });

        textCounter = (TextView)findViewById(R.id.textCounter);

        imgCounter = (ImageView)findViewById(R.id.imgCounter);

        bHome = (ImageView)findViewById(R.id.btnHome);

        llHome= (LinearLayout)findViewById(R.id.layoutHome);
        llHome.setOnClickListener(this);

        bSearch = (ImageView)findViewById(R.id.btnSearch);
        llSearch= (LinearLayout)findViewById(R.id.layoutSearch);
        llSearch.setOnClickListener(this);

        bFriends = (ImageView)findViewById(R.id.btnFriends);
        llFriends= (LinearLayout)findViewById(R.id.layoutFrien);
        llFriends.setOnClickListener(this);

        bHelp = (ImageView)findViewById(R.id.btnHelp);
        llHelp= (LinearLayout)findViewById(R.id.layoutHelp);
        llHelp.setOnClickListener(this);

        ivOptions = (ImageView) findViewById(R.id.imgOption);
        ivOptions. setOnClickListener(this);


        mFabButton = (FloatingActionButton) findViewById(R.id.fabButton);
        mFabButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openSearchView("", "", "manually");
            }

        });

        // Init Alarm manager to check image for first time running
        boolean addFullContacts = HeroesPreferenceHelper.instance().getFirstTimeAddFullContacts();
        // The preference is cleared before scheduling, so this alarm is set once per stored flag.
        // It triggers 10 * 60000 = 600,000 ms (ten minutes) from now and wakes the device.
        if(addFullContacts) {
            HeroesPreferenceHelper.instance().setPreference("first_time_add_full_contacts", false);
            long triggerAtMillis = Calendar.getInstance().getTimeInMillis() + (10 *60000);
            Intent shortcut = new Intent("com.selvabex.myheroes.IMAGES_ACTION");
            shortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 125, shortcut, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }

        // Init Alarm manager to send the survey chat message for first time running
        boolean sendSurvey = HeroesPreferenceHelper.instance().sendSurveyChatMessage();
        if(sendSurvey) {
            HeroesPreferenceHelper.instance().setPreference("survey_chat_message", false);
            // The alarm fires 2 * 24 * 60 * 60000 = 172,800,000 ms (two days) from now. Each alarm
            // in this class uses its own request code (125, 195, 150, 175).
            long triggerAtMillis = Calendar.getInstance().getTimeInMillis() + (2 * 24 * 60 * 60000L);
            Intent shortcut = new Intent("com.selvabex.myheroes.SURVEY_ACTION");
            shortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 195, shortcut, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }

        boolean setInterval = HeroesPreferenceHelper.instance().getSetAlarmInteval();
        if(setInterval) {
            HeroesPreferenceHelper.instance().setPreference("first_time_set_alarm", false);
            // Repeats every two days, the first time two days from now
            long interval = 2 * (24 *60000 * 60);
            Intent shortcut = new Intent("com.selvabex.myheroes.DEFAULT_ACTION");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 150, shortcut, 0);
            AlarmManager mgrDefault = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            mgrDefault.setRepeating(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis() + interval, interval, pendingIntent);

        }

        // The counters are filled before the first tab is shown. performClick goes through
        // onClick, which loads the home fragment under tag "0".
        updateMenuItems();
        llHome.performClick();

    }

    @Override
    protected void onStart() {
        super.onStart();
        Appsee.start(WebServicesHelperBase.APPSEE_API_KEY());
        Appsee.setDebugToLogcat(false);
        String userTag = HeroesPreferenceHelper.instance().getAppseeUserTag();
        // Tags of five characters or fewer are not sent as the user id.
        if (userTag.length()>5) {
            Appsee.setUserId(userTag);
        }


        //Remove All push notifications
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // This clears every notification of this app each time the activity becomes visible,
        // including ones that were never opened.
        nm.cancelAll();

        intentAction(getIntent(), false);

        // Hiding the keyboard is deferred by 50 ms so it runs after the start has been handled.
        // With no focused view, a null window token is passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ? null :
                        getCurrentFocus().getWindowToken(), 0);
            }
        }, 50);



    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called here, so getIntent() still returns the earlier intent. The
        // extras cleared at the end of intentAction belong to that earlier intent, not to this
        // one.
        intentAction(intent, false);

    }

    /**
     * Routes an incoming intent by its extras: "pushItem" opens the screen for that notification
     * type; otherwise "pushWelcome" shows the welcome dialog; otherwise, with no "pushSurvey"
     * extra, a true "FirstFlow" schedules the welcome alarm. When local is false, an open event is
     * sent to analytics and the extras of getIntent() are cleared so onStart does not handle the
     * same push again. Every exception is swallowed.
     */
    private void intentAction(Intent intent, boolean local)  {
        try {


            Bundle extras = intent.getExtras();
            if (extras != null) {

                // A value of another type under "pushItem" throws ClassCastException. The catch
                // below then ends the method silently, and the extras of getIntent() are left in
                // place.
                PushItem pushInfo =  (PushItem) extras.get("pushItem");
                if(pushInfo != null) {



                    // Analytics are sent only for non-local calls. addReturnUser decides whether
                    // the open counts as a returning user or an existing user.
                    if(!local) {
                        // Analytics
                        LinkedHashMap<String, String> analyticsData = new LinkedHashMap<String, String>();
                        analyticsData.put("User", HeroesPreferenceHelper.instance().getUserData());
                        analyticsData.put("Reason", "From Notification " + PushItem.getNotificationStringName(pushInfo.notification_type));
                        analyticsData.put("Created Date", HeroesPreferenceHelper.instance().getUserCreatedDate());
                        if(HeroesPreferenceHelper.instance().addReturnUser()) {
                            LogSender.sendAnalyticsJsonData("App", "ReturningUser", analyticsData, false);
                        } else {
                            LogSender.sendAnalyticsJsonData("App", "ExistingUserOpen", analyticsData, false);
                        }
                    }

                    // The push is marked read (0) before the counters are refreshed, so the badge
                    // already excludes it.
                    ApplicationManager.instance().updateMessageUnread(pushInfo.pushId, 0);
                    updateMenuItems();
                    if (pushInfo.notification_type == PushItem.NOTIFICATION_TYPE_CHAT_MESSAGE) { // Chat
                        openFriendChatView(pushInfo.author_id, "Notification");
                    }
                    else if (pushInfo.notification_type == PushItem.NOTIFICATION_TYPE_FRIEND_JOIN_EMPTY || pushInfo.notification_type == PushItem.NOTIFICATION_TYPE_FRIEND_JOIN_FULL || pushInfo.notification_type == PushItem.NOTIFICATION_TYPE_FRIEND_SHARE) {// Friend joined
                        // The friends tab is refreshed if it is visible. Type 13 gets the
                        // empty-join dialog, and types 12 and 16 get the regular join dialog, both
                        // with the PushItem as argument.
                        updateActiveFragment();
                        Bundle arguments = new Bundle();
                        arguments.putParcelable("pushItem", pushInfo);
                        if (pushInfo.notification_type == PushItem.NOTIFICATION_TYPE_FRIEND_JOIN_EMPTY) {
                            showFriendJoinEmptyDlg(arguments);
                        }
                        else {
                            showFriendJoinMessage(arguments);
                        }
                }
                    else if (pushInfo.notification_type == PushItem.NOTIFICATION_TYPE_THANK_YOU || pushInfo.notification_type == PushItem.NOTIFICATION_TYPE_THANK_YOU_HEART) { // Thank You
                        // Types 14 and 18 share one overlay; showThankYouMessage picks the heart
                        // variant for 18 and the thumbs variant otherwise.
                        showThankYouMessage(pushInfo.author_name, pushInfo.notification_type);
                    }
                    else if (pushInfo.notification_type == PushItem.NOTIFICATION_TYPE_ASK_FOR_RATE) {// Friend rate
                        Bundle arguments = new Bundle();
                        arguments.putParcelable("pushItem", pushInfo);
                        showRateMessage(arguments);
                    }
                    else if (pushInfo.notification_type == PushItem.NOTIFICATION_TYPE_INVITE_NUDGE) {// Invite nudge
                        // true marks the invite dialog as opened from the nudge notification; the
                        // menu passes false.
                        openInviteDialog(true);
                    }
                }
                else {

                String extraVal =  (String) extras.get("pushWelcome");
                if(extraVal != null) {
                    // Analytics
                    LinkedHashMap<String, String> analyticsData = new LinkedHashMap<String, String>();
                    analyticsData.put("User", HeroesPreferenceHelper.instance().getUserData());
                    analyticsData.put("Reason", "From Welcome Aboard Notification");
                    analyticsData.put("Created Date", HeroesPreferenceHelper.instance().getUserCreatedDate());
                    if(HeroesPreferenceHelper.instance().addReturnUser()) {
                        LogSender.sendAnalyticsJsonData("App", "ReturningUser", analyticsData, false);
                    } else {
                        LogSender.sendAnalyticsJsonData("App", "ExistingUserOpen", analyticsData, false);
                    }



                    showWelcomeAboardDlg();
                    }
                else {

                    // A present "pushSurvey" extra does nothing in this method. The first-flow
                    // check runs only when neither "pushWelcome" nor "pushSurvey" is set.
                    String extraVal1 = (String) extras.get("pushSurvey");
                    if (extraVal1 == null) {


                        boolean firstFlow = extras.getBoolean("FirstFlow", false);
                        if (firstFlow) {
                            // 60 * 1000 = 60,000 ms, one minute ahead. RTC does not wake the
                            // device, so a sleeping device delivers the alarm later.
                            long triggerAtMillis = Calendar.getInstance().getTimeInMillis() + (60 * 1000);
                            Intent shortcut = new Intent("com.selvabex.myheroes.WELCOME_ACTION");
                            shortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 175, shortcut, PendingIntent.FLAG_ONE_SHOT);
                            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            mgr.set(AlarmManager.RTC, triggerAtMillis, pendingIntent);

                            // The dialog is shown when "WELCOME_ABOARD" arrives. This registration
                            // happens only on the first-flow path, which is why onDestroy
                            // tolerates a receiver that was never registered.
                            registerReceiver(broadcastReceiverWelcome, new IntentFilter("WELCOME_ABOARD"));
                        }

                    }
                }
                }

                // The extras are cleared so that the next onStart, which reprocesses getIntent(),
                // does not open the same screen or send the same analytics twice.
                if(!local) {
                    Bundle mExtrass = null;
                    getIntent().replaceExtras(mExtrass);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMenuItems();
        // This is registered in onResume and unregistered in onPause, so chat broadcasts are
        // handled only while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("ChatMessageArrive"));

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Handles "ChatMessageArrive" while the activity is resumed. If the open chat dialog is with
     * the sender, only that conversation is refreshed; no sound plays and the counters stay as
     * they are. Otherwise the visible chat list is refreshed, a sound plays and the counters are
     * updated.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("receiver", "Got message");
            boolean friendChatScreenDisplay = false;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag(FRAGMENT_CHAT_FRIEND_TAG_VAL);
            if(prev != null && prev.isVisible()) {
                if(prev instanceof FriendChatDialogFragment) {
                    String senderId = intent.getStringExtra("friendId");
                    if(((FriendChatDialogFragment)prev).getCurrentChatFriendId().equals(senderId)) {
                        friendChatScreenDisplay = true;
                        // Update chat view a new message
                        ((FriendChatDialogFragment)prev).updateChatMessageList();
                    }
                }
            }

            // The cast relies on this tag being used only by openChatUserListView, which shows a
            // ChatUsersDialogFragment under it.
            prev = getSupportFragmentManager().findFragmentByTag(FRAGMENT_CHAT_FRIENDS_LIST_TAG_VAL);
            if(prev != null && prev.isVisible()) {
                if(!friendChatScreenDisplay) {

                    ((ChatUsersDialogFragment) prev).updateListDate();
                }
            }

            if(!friendChatScreenDisplay) {
                // Play sound
                playSound(R.raw.message_out);

                // Update Top menu bar chat counter
                updateMenuItems();
            }
        }
    };

    BroadcastReceiver broadcastReceiverWelcome = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //will be launched upon firing.
            showWelcomeAboardDlg();
        }
    };

    /**
     * Reads both unread counts and shows their sum on the top badge. For example, 2 chats and 3
     * notifications show "5" with the chat icon. With 0 notifications and 0 chats the badge
     * becomes INVISIBLE, which keeps its layout space. Exceptions are swallowed.
     */
    public void updateMenuItems() {
        try {
            MenuData menuDataChat = menuItems.get(0);
            int unreadChat = ApplicationManager.instance().getFriendUnreadChatCount();
            menuDataChat.counter = unreadChat;
            MenuData menuDataNot = menuItems.get(2);
            int unreadNot = ApplicationManager.instance().getAllUnreadMessagesCount();
            menuDataNot.counter = unreadNot;

            // Update top bar counter
            int unReadCount = unreadChat +  unreadNot;
            textCounter.setText("" + unReadCount);
            imgCounter.setImageResource(unreadChat > 0 ? R.drawable.chat_notification : R.drawable.google_alerts_copyrighted);
            layoutCounter.setVisibility(unReadCount > 0 ? View.VISIBLE : View.INVISIBLE);

        }catch (Exception e) {

        }
    }


    private void playSound(int resID) {

        try {
            MediaPlayer mediaPlayer = MediaPlayer.create(this, resID);

            mediaPlayer.start();

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } catch (Exception e) {

   }


    }



    @Override
    public void onClick(View v) {
        // The search entry opens a dialog instead of swapping tab content. Each tab replaces the
        // content only when its fragment is not already visible, so tapping the active tab again
        // does not reload it.
        switch(v.getId()) {
            case R.id.layoutSearch:
                openSearchView("", "", "manually");
                break;

            case R.id.layoutHome:
                Fragment myFragment = getSupportFragmentManager().findFragmentByTag(HOME_FRAGMENT_TAB_INDEX_STRING_VAL);
                if (myFragment == null || !myFragment.isVisible()) {
                    setButtonStatus(R.id.btnHome);
                    PartSearchFragment fragment = PartSearchFragment.createInstance(12);
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right).replace(R.id.realtabcontent, fragment, HOME_FRAGMENT_TAB_INDEX_STRING_VAL).commit();
                    // This runs the replace immediately, so the new fragment can be found by its
                    // tag as soon as onClick returns, for example in onBackPressed or
                    // updateActiveFragment.
                    getSupportFragmentManager().executePendingTransactions();

                }
                break;
            case R.id.layoutFrien:
                myFragment = getSupportFragmentManager().findFragmentByTag(FRIENDS_FRAGMENT_TAB_INDEX_STRING_VAL);
                if (myFragment == null || !myFragment.isVisible()) {
                    setButtonStatus(R.id.btnFriends);
                    PartFriendsFragment fragment = PartFriendsFragment.createInstance(12);
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left).replace(R.id.realtabcontent, fragment, FRIENDS_FRAGMENT_TAB_INDEX_STRING_VAL).commit();
                    getSupportFragmentManager().executePendingTransactions();
                }
                break;
            case R.id.layoutHelp:
                myFragment = getSupportFragmentManager().findFragmentByTag(HELP_FRAGMENT_TAB_INDEX_STRING_VAL);
                if (myFragment == null || !myFragment.isVisible()) {
                    setButtonStatus(R.id.btnHelp);
                    QuickGuideFragment fragment = QuickGuideFragment.createInstance(12);
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right).replace(R.id.realtabcontent, fragment, HELP_FRAGMENT_TAB_INDEX_STRING_VAL).commit();
                    getSupportFragmentManager().executePendingTransactions();
                }
                break;
            case R.id.imgOption:
                showOptionsMenu(v);
                break;
        }
    }

    /**
     * Only the three content tabs have a selected state; the search icon is always reset. The
     * floating button is visible only on the home tab.
     */
    private void setButtonStatus(int btnId) {
        switch(btnId) {
            case R.id.btnHome:
                mFabButton.setVisibility(View.VISIBLE);
                bFriends.setImageResource(R.drawable.icn_friends);
                bSearch.setImageResource(R.drawable.search);
                bHelp.setImageResource(R.drawable.icn_help);
                bHome.setImageResource(R.drawable.icn_home_selected);
                break;
            case R.id.btnFriends:
                mFabButton.setVisibility(View.INVISIBLE);
                bFriends.setImageResource(R.drawable.icn_friends_selected);
                bSearch.setImageResource(R.drawable.search);
                bHelp.setImageResource(R.drawable.icn_help);
                bHome.setImageResource(R.drawable.icn_home);
                break;
            case R.id.btnHelp:
                mFabButton.setVisibility(View.INVISIBLE);
                bFriends.setImageResource(R.drawable.icn_friends);
                bSearch.setImageResource(R.drawable.search);
                bHelp.setImageResource(R.drawable.icn_help_selected);
                bHome.setImageResource(R.drawable.icn_home);
                break;
            default:
                break;

        }

    }

    public void updateActiveFragment() {
        Fragment page = getSupportFragmentManager().findFragmentByTag(FRIENDS_FRAGMENT_TAB_INDEX_STRING_VAL);
        if (page != null && page instanceof PartFriendsFragment && page.isVisible()) {
            ((PartFriendsFragment)page).updateListDate();
        }
    }

    private void showOptionsMenu(View v) {


        // The popup reports taps back through onMenuPositionClick, with the position of the tapped
        // item in menuItems.
        OptionsMenuPopup listPopup = new OptionsMenuPopup(this, this);
        listPopup.openMenu(v, 1,1, menuItems);
    }

    /**
     * Positions follow the order of menuItems built in onCreate.
     */
    @Override
    public void onMenuPositionClick(int position) {
        switch(position) {
            case 0:
                openChatUserListView();
                break;
            case 1:
                openInviteDialog(false);
                break;

            case 2:
                openNotificationListDialog();
                break;
            case 3:
                openFeedbackDialog();
                break;
            case 4:
                openAboutDialog();
                break;


        }
    }

    private void showDeviceMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.inflate(R.menu.popup);
        invalidateOptionsMenu();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.chat:
                        openChatUserListView();
                        return true;

                    case R.id.invite_friends:
                        openInviteDialog(false);
                        return true;
                    case R.id.notification:
                        openNotificationListDialog();
                        return true;

                    case R.id.feedback:
                        openFeedbackDialog();
                        return true;
                    case R.id.about:
                        openAboutDialog();
                        return true;

                    default:
                        return false;
                }
            };
        });
        popup.show();
        // appcompat 28 keeps a PopupMenu's offsets out of reach of its drag-to-open listener,
        // so the menu opens where PopupMenu places it.
    }


    /**
     * Wraps a PushItem in an intent and handles it as if it had been opened from the notification.
     * Because local is false, analytics are sent and the extras of getIntent() are cleared.
     */
    public void showUnreadNotification(PushItem pushItem) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putParcelable("pushItem", pushItem);
        intent.putExtras(extras);
        intentAction(intent, false);
    }


    /**
     * Any fragment tagged "dialog" is removed first, and the transaction goes on the back stack,
     * so back closes this dialog and shows what was underneath.
     */
    private void openNotificationListDialog() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        Bundle arguments = new Bundle();
        NotificationListDialogFragment newFragment = NotificationListDialogFragment.newInstance(arguments);
        newFragment.show(ft, "dialog");

    }

    private void openFeedbackDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        FeedbackDialogFragment newFragment = FeedbackDialogFragment.newInstance(1);
        newFragment.show(ft, "dialog");

    }

    private void openAboutDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        AboutDialogFragment newFragment = AboutDialogFragment.newInstance(1);
        newFragment.show(ft, "dialog");
    }


    private void openHelpDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        QuickGuideDialogFragment newFragment = QuickGuideDialogFragment.newInstance(1);
        newFragment.show(ft, "dialog");
    }

    private void openPopupDialog(int type) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        PopupDialogFragment newFragment = PopupDialogFragment.newInstance(type);
        newFragment.show(ft, "dialog");
    }

    public void openUserBusinessesDialog(String name, String id, String avatarName) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        Bundle arguments = new Bundle();
        arguments.putString("viewUserId", id);
        arguments.putString("viewUserName", name);
        arguments.putString("viewUserAvatar", avatarName);
        UserBusinessesDialogFragment newFragment = UserBusinessesDialogFragment.newInstance(arguments);
        newFragment.show(ft, "dialog");
    }

    /**
     * Unlike the methods that remove the old "dialog" fragment, this one neither removes it nor
     * uses the back stack, so it can stack on another fragment with the same tag. The same holds
     * for the invite, friend-join and rate dialogs.
     */
    public void openAddHeroDialog() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Bundle arguments = new Bundle();

        AddFriendContactsDialog newFragment = AddFriendContactsDialog.newInstance(arguments);
        newFragment.show(ft, "dialog");

    }

    public void openInviteDialog(boolean noDge) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        InviteDialogFragment newFragment = InviteDialogFragment.newInstance(noDge);
        newFragment.show(ft, "dialog");
    }

    public void openInviteFromSearchDialog(String category) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Bundle arguments = new Bundle();
        arguments.putString("categoryName", category);
        InviteFromAppDialogFragment newFragment = InviteFromAppDialogFragment.newInstance(arguments);
        newFragment.show(ft, "dialog");

    }

    public void openInviteFromAppDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Bundle arguments = new Bundle();
        InviteFromAppDialogFragment newFragment = InviteFromAppDialogFragment.newInstance(arguments);
        newFragment.show(ft, "dialog");
    }

    public void openChatUserListView() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        Bundle arguments = new Bundle();
        ChatUsersDialogFragment newFragment = ChatUsersDialogFragment.newInstance(arguments);
        // mMessageReceiver and onFinishDialogFragment look this fragment up by its tag.
        newFragment.show(ft, FRAGMENT_CHAT_FRIENDS_LIST_TAG_VAL);
    }

    /**
     * The counters are refreshed first. The tag lets mMessageReceiver tell whether a conversation
     * is already on screen.
     */
    public void openFriendChatView(String friendId, String openTrigger) {
        updateMenuItems();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Bundle arguments = new Bundle();
        arguments.putString("friendId", friendId);
        arguments.putString("openTrigger", openTrigger);
        FriendChatDialogFragment newFragment = FriendChatDialogFragment.newInstance(arguments);
        newFragment.show(ft, FRAGMENT_CHAT_FRIEND_TAG_VAL);
    }


    /**
     * categoryId must not be null. An empty categoryId opens search without the category extras,
     * as the floating button does.
     */
    public void openSearchView(String categoryId, String categoryName, String openTrigger) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        Bundle arguments = new Bundle();
        arguments.putString("openTrigger", openTrigger);
        if(categoryId.length() > 0) {
            arguments.putString("categoryId", categoryId);
            arguments.putString("categoryName", categoryName);
        }

        SearchDialogFragment newFragment = SearchDialogFragment.newInstance(arguments);
        newFragment.show(ft, "dialog");
    }



    public void showFriendJoinEmptyDlg(Bundle arguments) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        FriendsJoinEmptyDialog newFragment = FriendsJoinEmptyDialog.newInstance(arguments);
        newFragment.show(ft, "dialog");

    }

    /**
     * This can run from the welcome alarm broadcast. A failure to show the dialog is swallowed.
     */
    public void showWelcomeAboardDlg() {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            WelcomeAboardDialog newFragment = WelcomeAboardDialog.newInstance();
            newFragment.show(ft, "Welcome Aboard");
        }catch (Exception e) {

        }

    }
    public void showFriendJoinMessage(Bundle arguments) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        FriendsJoinDialog newFragment = FriendsJoinDialog.newInstance(arguments);
        newFragment.show(ft, "dialog");

    }

    public void showRateMessage(Bundle arguments) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        FriendsRateDialog newFragment = FriendsRateDialog.newInstance(arguments);
        newFragment.show(ft, "dialog");

    }

    /**
     * All business dialogs share the tag "dialog_show_business", separate from the generic
     * "dialog" tag.
     */
    public void showBusinessView(String businessId, String userId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

       Bundle arguments = new Bundle();
       arguments.putString("BusinessId", businessId);
       arguments.putString("UserId", userId);

       BusinessDialogFragment newFragment = BusinessDialogFragment.newInstance(arguments);
       newFragment.show(ft, "dialog_show_business");

   }

    public void showBusinessView(BusinessData item) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Bundle arguments = new Bundle();
        arguments.putParcelable("BusinessData", item);

        BusinessDialogFragment newFragment = BusinessDialogFragment.newInstance(arguments);
        newFragment.show(ft, "dialog_show_business");

    }

    public void showBusinessWebView(String businessUrl) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        BusinessWebPageDialogFragment newFragment = BusinessWebPageDialogFragment.newInstance(businessUrl);
        newFragment.show(ft, "dialog_show_business");

    }

    /**
     * A full-screen overlay that closes on a tap of its content or on back. Type 18 gets the heart
     * image and string; every other type gets the thumbs-up ones. An analytics event is sent each
     * time it is shown.
     */
    private void showThankYouMessage(String friendName, int thanksType) {
        final Dialog overlayInfo = new Dialog(this, android.R.style.Theme_DeviceDefault_NoActionBar);
        overlayInfo.getWindow().setBackgroundDrawableResource(R.color.block_background);
        overlayInfo.setCancelable(true);
        overlayInfo.setContentView(R.layout.thank_you);
        RelativeLayout rl = (RelativeLayout)overlayInfo.findViewById(R.id.content);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayInfo.dismiss();
            }
        });

        TextView textTitle = (TextView)overlayInfo.findViewById(R.id.textTitle);
        FontUtils.setFontForTextView(textTitle, FontUtils.Font.ROBOTO_MEDIUM);

        ImageView iv = (ImageView)overlayInfo.findViewById(R.id.imgThanks);

        if(thanksType == PushItem.NOTIFICATION_TYPE_THANK_YOU_HEART) {
            iv.setImageResource(R.drawable.icons_like);
            String strMeatFormat = getResources().getString(R.string.thank_you_heart);
            // friendName fills the format string's placeholder.
            String title = String.format(strMeatFormat,friendName);
            textTitle.setText(title);

        } else {
            iv.setImageResource(R.drawable.icons_thumsup);
            String strMeatFormat = getResources().getString(R.string.thank_you_thumbs);
            String title = String.format(strMeatFormat,friendName);
            textTitle.setText(title);

        }
        LinkedHashMap<String, String> analyticsData = new LinkedHashMap<String, String>();
        analyticsData.put("User", HeroesPreferenceHelper.instance().getUserData());
        analyticsData.put("Friend name", friendName);
        LogSender.sendAnalyticsJsonData("Notification", "ThanksOpen", analyticsData, false);
        overlayInfo.show();
    }

    /**
     * The welcome receiver is registered only on the first-flow path. When it was never
     * registered, unregisterReceiver throws IllegalArgumentException, which is ignored here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiverWelcome);
        }catch (Exception e)
        {

        }
    }
    /**
     * Under any tag other than FRAGMENT_FRIENDS_LIST_TAG_VAL, the fragment is assumed to be a
     * ChatUsersDialogFragment, and the counters are always refreshed.
     */
    public void onFinishDialogFragment(String fragmentTag) {

        if(fragmentTag.equals(FRAGMENT_FRIENDS_LIST_TAG_VAL)) {
            Fragment myFragment = getSupportFragmentManager().findFragmentByTag(FRIENDS_FRAGMENT_TAB_INDEX_STRING_VAL);
            if (myFragment != null && myFragment.isVisible()) {
                ((PartFriendsFragment)myFragment).updateListDate();
            }
        }
        else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (prev != null && prev.isVisible()) {
                ((ChatUsersDialogFragment) prev).updateListDate();
            }


            updateMenuItems();
        }
    }

    /**
     * Back on the friends or help tab returns to home. On the home tab it shows a
     * PopupMessageDisplay instead of leaving. Only when none of these tabs is visible does the
     * default back run.
     */
    @Override
    public void onBackPressed() {
        Fragment myFragment = getSupportFragmentManager().findFragmentByTag(FRIENDS_FRAGMENT_TAB_INDEX_STRING_VAL);
        if (myFragment != null && myFragment.isVisible()) {
            llHome.performClick();
        } else {
            myFragment = getSupportFragmentManager().findFragmentByTag(HELP_FRAGMENT_TAB_INDEX_STRING_VAL);
            if (myFragment != null && myFragment.isVisible()) {
                llHome.performClick();
            } else {
          myFragment = getSupportFragmentManager().findFragmentByTag(HOME_FRAGMENT_TAB_INDEX_STRING_VAL);
          if (myFragment != null && myFragment.isVisible()) {
              new PopupMessageDisplay(this, 1).goJoe(myFragment.getView());
          }
          else {
              super.onBackPressed();
          }
            }

        }


    }


    public void exitFromApp() {
        exitTheApp();

    }


    private void showExitMessage() {
        final Dialog dialog = new Dialog(this,R.style.Theme_CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setTitle(null);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup child = (ViewGroup) inflater.inflate(R.layout.exit_message, null);
        FontUtils.setFontForChilds(child, FontUtils.Font.ROBOTO_LIGHT);
        dialog.setContentView(child);
        TextView messageText = (TextView) dialog.findViewById(R.id.seedText);
        FontUtils.setFontForTextView(messageText,FontUtils.Font.ROBOTO_LIGHT);
        messageText.setText(R.string.app_exit_message);
        Button dialogButtonApprove = (Button) dialog.findViewById(R.id.btnLeave);
        dialogButtonApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitTheApp();
                dialog.dismiss();
            }
        });

        Button cancel = (Button) dialog.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();


    }

    /**
     * This calls the superclass directly. Going through this class's onBackPressed would route to
     * the home tab or the home popup instead of leaving.
     */
    private void exitTheApp() {
        super.onBackPressed();
    }


    /**
     * The send intent is limited to one package. If that app is missing, startActivity throws
     * ActivityNotFoundException; it is swallowed and nothing happens.
     */
    public void callWhatsApp(String message) {

        try {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(sendIntent);
        } catch (Exception e) {

        }

    }


    /**
     * This works the same way as callWhatsApp: the intent is limited to a single package, and a
     * missing app is ignored.
     */
    public void callMessenger(String message) {

        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.setPackage("com.facebook.orca");
            i.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(i);
       } catch (Exception e) {

        }

    }
    public void callEmail(String message) {

        try {
            // With SENDTO and mailto data, only email apps can handle the intent. Subject and body
            // are URI-encoded, so spaces or "&" in the message do not split the query.
            Intent send = new Intent(Intent.ACTION_SENDTO);
            String uriText = "mailto:" + Uri.encode("") +
                    "?subject=" + Uri.encode("Invite to My Heroes") +
                    "&body=" + Uri.encode(message);
            Uri uri = Uri.parse(uriText);

            send.setData(uri);
            startActivity(send);
        } catch (Exception e) {

        }

    }

    public void callSms(String message) {
        try {
            StringBuilder uri = new StringBuilder("sms:0500000001; 0500000002");
            final Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.setData(Uri.parse(uri.toString()));
            smsIntent.putExtra("sms_body", message);
            startActivity(smsIntent);

        } catch (Exception e) {
            Log.d("","");
        }

    }


    public void callSms(String message, ArrayList<String> numbers, ArrayList<String> names) {
        try {
            String sendnumbers="";
            // Each number gets a leading ";". For example, ["111", "222"] becomes ";111;222",
            // which is sent as "sms:111;222". An empty list gives "sms:".
            for (String num : numbers) {
                sendnumbers+=";"+num;
            }
            Uri smsUri = Uri.parse("sms:0500000001,0500000002");

            Intent n = new Intent(Intent.ACTION_VIEW);
            // Drop the leading separator of the recipients list
            n.setData(Uri.parse("sms:" + (sendnumbers.length() > 0 ? sendnumbers.substring(1) : "")));
            n.putExtra("sms_body", message);
            startActivity(n);
        } catch (Exception e) {
            Log.d("","");
        }

    }

}
