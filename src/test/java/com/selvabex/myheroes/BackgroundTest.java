package com.selvabex.myheroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selvabex.myheroes.admin.WelcomeAboard;
import com.selvabex.myheroes.admin.WelcomeAboardPopup;
import com.selvabex.myheroes.base.AlarmHeroesReceiver;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.base.LogSender;
import com.selvabex.myheroes.database.DefaultCategoryData;
import com.selvabex.myheroes.network.WebServicesHelperBase;
import com.selvabex.myheroes.search.SearchDialogFragment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

/**
 * Jobs F5, H5-H10 and H12: the alarms the main screen sets, the install referrer, the keyword and
 * popular-category sync (issue 4) and analytics reaching the server's log.
 */
public class BackgroundTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** The alarm scheduled for that action. */
    private ScheduledAlarm alarm(String action) {
        for (ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        throw new AssertionError("no alarm " + action);
    }

    /** The alarm goes off: its broadcast reaches the manifest's receiver. */
    private void fire(ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A broadcast as the system sends it, delivered to the manifest's receivers. */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean printed(String line) {
        return server.printed().contains(line);
    }

    @Test
    public void welcomeAlarmInFrontShowsTheGroupToThank() throws Exception {
        String pMe = PushTest.phone(), pAlice = PushTest.phone(), pBob = PushTest.phone();
        String alice = server.register("dev" + pAlice, "Alice Green", pAlice, book("Dana", pMe));
        String bob = server.register("dev" + pBob, "Bob Stone", pBob, book("Dana", pMe));
        String me = logIn("Dana Cohen", pMe, "Alice Green", pAlice, "Bob Stone", pBob);
        // Onboarding opens the main screen in its first flow, as the user has friends.
        Intent first = new Intent(app, MainActivity.class).putExtra("FirstFlow", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, first).setup().get();
        ScheduledAlarm welcome = alarm(AlarmHeroesReceiver.WELCOME_ACTION);
        assertEquals(AlarmManager.RTC, welcome.type);
        assertTrue(welcome.triggerAtTime > System.currentTimeMillis() + 50000);

        fire(welcome);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Welcome Aboard");
        ListView list = dialog.getView().findViewById(R.id.userList);
        assertEquals(2, list.getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.thumsupImg).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.loveImg).performClick();
        waitFor("thanks to Alice and Bob", () -> PushTest.got(alice, "14", me) && PushTest.got(bob, "18", me));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void welcomePopupsSendTheLastFriendsThanksToo() throws Exception {
        String pMe = PushTest.phone(), pAlice = PushTest.phone();
        String alice = server.register("dev" + pAlice, "Alice Green", pAlice, book("Dana", pMe));
        String me = logIn("Dana Cohen", pMe, "Alice Green", pAlice);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.findViewById(android.R.id.content);
        new WelcomeAboard(main).goJoe(root, 600, 800);
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.userList);
        list.getAdapter().getView(0, null, list).findViewById(R.id.thumsupImg).performClick();
        RelativeLayout content = new RelativeLayout(main);
        content.setId(R.id.mainView);
        new WelcomeAboardPopup(main, content, 600, 800, true).showAtLocation(root, Gravity.CENTER, 0, 0);
        list = content.findViewById(R.id.userList);
        list.getAdapter().getView(0, null, list).findViewById(R.id.loveImg).performClick();
        waitFor("thumbs-up and heart to Alice", () -> PushTest.got(alice, "14", me) && PushTest.got(alice, "18", me));
    }

    @Test
    public void welcomeAlarmWhileClosedNotifiesOnce() throws Exception {
        String pMe = PushTest.phone(), pAlice = PushTest.phone();
        server.register("dev" + pAlice, "Alice Green", pAlice, book("Dana", pMe));
        logIn("Dana Cohen", pMe, "Alice Green", pAlice);
        broadcast(new Intent(AlarmHeroesReceiver.WELCOME_ACTION));
        Notification n = shadowOf(PushTest.notifications()).getAllNotifications().get(0);
        assertEquals("Welcome aboard", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup();
        waitFor("dialog", () -> true);
        assertNotNull(main.get().getSupportFragmentManager().findFragmentByTag("Welcome Aboard"));

        main.pause().stop();
        broadcast(new Intent(AlarmHeroesReceiver.WELCOME_ACTION));
        assertEquals(0, shadowOf(PushTest.notifications()).size());
    }

    @Test
    public void contactsAlarmUploadsTheFullAddressBook() throws Exception {
        logIn("Dana Cohen", PushTest.phone(), "Mario Plumber", PushTest.phone());
        ContactsFixture.row("0", "Mario Plumber", StructuredPostal.CONTENT_ITEM_TYPE, "12 Main St, Springfield");
        ContactsFixture.row("0", "Mario Plumber", Note.CONTENT_ITEM_TYPE, "fixed the sink");
        ContactsFixture.row("0", "Mario Plumber", Organization.CONTENT_ITEM_TYPE, "Mario Bros");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildActivity(MainActivity.class).setup();
        ScheduledAlarm images = alarm(AlarmHeroesReceiver.IMAGES_ACTION);
        assertEquals(AlarmManager.RTC_WAKEUP, images.type);

        fire(images);
        String deviceId = HeroesPreferenceHelper.instance().getDeviceId();
        waitFor("the full book", () -> server.bookOf(deviceId).toString().contains("addresses"));
        JSONObject mario = server.bookOf(deviceId).getJSONObject(0);
        assertEquals("12 Main St, Springfield", mario.getJSONArray("addresses").getString(0));
        assertEquals("fixed the sink", mario.getJSONArray("notes").getString(0));
        assertEquals("Mario Bros", mario.getJSONArray("organizations").getString(0));
    }

    @Test
    public void surveyAlarmWhileClosedAddsTheSupportMessageAndNotifies() throws Exception {
        logIn("Dana Cohen", PushTest.phone());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ScheduledAlarm survey = alarm(AlarmHeroesReceiver.SURVEY_ACTION);
        assertEquals(2 * 24 * 3600000L, survey.triggerAtTime - System.currentTimeMillis(), 60000);
        main.pause().stop();

        fire(survey);
        Notification n = shadowOf(PushTest.notifications()).getAllNotifications().get(0);
        assertEquals("My Heroes support: thanks for checking My Heroes app..",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ApplicationManager manager = ApplicationManager.instance();
        assertEquals(2, manager.getFriendById(ApplicationManager.SUPPORT_USER_ID).unreadCount);
        assertTrue(manager.getAllChatMessageByFriendId(ApplicationManager.SUPPORT_USER_ID).stream()
                .anyMatch(m -> "thanks for checking My Heroes app..".equals(m.message)));
    }

    @Test
    public void defaultCategoriesAlarmClearsTheLoadedFlagEveryTwoDays() throws Exception {
        logIn("Dana Cohen", PushTest.phone());
        Robolectric.buildActivity(MainActivity.class).setup();
        ScheduledAlarm refresh = alarm(AlarmHeroesReceiver.DEFAULT_ACTION);
        assertEquals(2 * 24 * 3600000L, refresh.interval);
        assertEquals(2 * 24 * 3600000L, refresh.triggerAtTime - System.currentTimeMillis(), 60000);
        fire(refresh);
        assertFalse(HeroesPreferenceHelper.instance().getDefaultCategories());
        assertFalse("the repeating alarm outlives its first run", shadowOf(refresh.operation).isCanceled());
    }

    @Test
    public void installReferrerIsSentToTheServer() {
        String deviceId = UUID.randomUUID().toString();
        HeroesPreferenceHelper.instance().setPreference("deviceId", deviceId); // made by the launcher
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3DUserSms%26utm_content%3Dabc"));
        waitFor("the referrer", () -> printed("referrer of device " + deviceId + ": utm_source=UserSms&utm_content=abc"));
        waitFor("its log", () -> printed("LOG [Info] " + deviceId + ": Referrer Receiver: utm_source=UserSms&utm_content=abc"));
    }

    @Test
    public void keywordsAndPopularCategoriesSyncIntoTheirTables() {
        HeroesApp.getInstance().getAllCategories();
        HeroesApp.getInstance().getDefaultCategories(null);
        HeroesPreferenceHelper prefs = HeroesPreferenceHelper.instance();
        waitFor("both catalogues", () -> prefs.getAllKeywords() && prefs.getDefaultCategories());

        Cursor keyword = ApplicationManager.instance().getSuggestionsKeyword("pipe", SearchDialogFragment.columns_keyword);
        assertEquals(1, keyword.getCount());
        keyword.moveToFirst();
        assertEquals("pipes", keyword.getString(keyword.getColumnIndex("defaultcategories_id")));
        assertEquals("1", keyword.getString(keyword.getColumnIndex("defaultcategories_keyword")));
        assertEquals("Plumber", keyword.getString(keyword.getColumnIndex("defaultcategories_name")));

        List<DefaultCategoryData> popular = ApplicationManager.instance().getAllDefaultCategories();
        assertEquals(6, popular.size());
        assertEquals("Plumber", popular.get(0).categoryName);
        assertEquals(1, popular.get(0).categoryOrder);
        assertEquals(WebServicesHelperBase.SERVER + "/img/plumber.png", popular.get(0).categoryImagerUrl);
    }

    @Test
    public void analyticsEventsReachTheServerLogAndTheAnalyticsStandIns() throws Exception {
        LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
        // Before registration the events go under the device id.
        HeroesPreferenceHelper.instance().setPreference("deviceId", "device-before-login");
        LogSender.sendAnalyticsJsonData("First Use", "Enter Phone", data, false);
        waitFor("the log before registration", () -> printed("LOG JSON device-before-login: [{\"Key\":\"category\",\"Value\":\"First Use\"},"
                + "{\"Key\":\"message\",\"Value\":\"Enter Phone\"},{\"Key\":\"deviceId\",\"Value\":\"device-before-login\"}]"));

        String me = logIn("Dana Cohen", PushTest.phone());
        data.put("Friend", "Alice");
        LogSender.sendAnalyticsJsonData("App", "TestEvent", data, false);
        LogSender.sendAnalyticsJsonData("App", "ExternalOnly", data, true);
        LogSender.sendAnalyticsData("Info", "plain message");
        LogSender.sendAnalyticsData("Info", "Search: 50% off & \"café\" #1?");
        waitFor("the logs", () -> printed("LOG [Info] " + me + ": plain message")
                && printed("LOG [Info] " + me + ": Search: 50% off & \"café\" #1?")
                && ShadowLog.getLogsForTag("Mixpanel").stream().anyMatch(l -> l.msg.startsWith("track ExternalOnly")));

        assertTrue(printed("LOG JSON " + me + ": [{\"Key\":\"category\",\"Value\":\"App\"},{\"Key\":\"message\",\"Value\":\"TestEvent\"},"
                + "{\"Key\":\"userId\",\"Value\":\"" + me + "\"},{\"Key\":\"Friend\",\"Value\":\"Alice\"}]"));
        assertFalse(server.printed().stream().anyMatch(l -> l.contains("ExternalOnly")));
        assertTrue(ShadowLog.getLogsForTag("Appsee").stream().anyMatch(l -> l.msg.startsWith("addEvent TestEvent")));
    }
}
