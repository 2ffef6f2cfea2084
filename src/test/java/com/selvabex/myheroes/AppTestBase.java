package com.selvabex.myheroes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.tasks.UserContactsDataTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.HeroesServer;

/**
 * What every test of the app shares: the server stand-in running on the address the app's
 * setting names, a way to wait for answers that arrive on the main looper, and fresh app
 * singletons for each test (Robolectric makes a new Application per test, the singletons that
 * hold the old one stay otherwise).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static HeroesServer server;

    @Before
    public void startServer() throws Exception {
        server = HeroesServer.start(HeroesServer.configuredPort());
        // A thread left over from the last test may have made them again, over the last app;
        // ApplicationManager is made on the main thread, as HeroesApp.onCreate does.
        resetSingletons();
        ApplicationManager.instance().initializeApplication();
    }

    /** A new process starts without the crash handler the last app put in place. */
    @After
    public void dropCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Runs the main looper, with short real pauses for network threads, until done says so. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * As waitFor, but the app's clock also moves on (100 ms a round), so that delayed posts
     * (polls, retries, the 800 ms double-click guard) run as they would on a device.
     */
    protected static void waitForTime(String what, BooleanSupplier done) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** An address book as the app uploads it, from name, phone pairs. */
    protected static JSONArray book(String... namePhone) throws Exception {
        JSONArray book = new JSONArray();
        for (int i = 0; i < namePhone.length; i += 2) {
            book.put(new JSONObject().put("name", namePhone[i])
                    .put("phones", new JSONArray().put(namePhone[i + 1])).put("emails", new JSONArray()));
        }
        return book;
    }

    /**
     * A user as onboarding leaves him, with the device holding the address book (name, phone
     * pairs): registered on the server stand-in, the prefs the onboarding screens write, the
     * location it captured, the phone book, his data, keywords and popular categories loaded
     * through the app's own calls, and the support user's first chat message. Returns his id.
     */
    protected static String logIn(String name, String phone, String... namePhone) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContactsFixture.install();
        for (int i = 0; i < namePhone.length; i += 2) ContactsFixture.phone("" + i, namePhone[i], namePhone[i + 1]);
        String deviceId = UUID.randomUUID().toString();
        String userId = server.register(deviceId, name, phone, book(namePhone));
        HeroesPreferenceHelper prefs = HeroesPreferenceHelper.instance();
        prefs.setPreference("deviceId", deviceId);
        prefs.setPreference("UserBookSend", true);
        prefs.setPreference("userName", name);
        prefs.setPreference("userPhone", phone);
        prefs.setPreference("userAvatarType", 1);
        prefs.setPreference("userAvatarName", "avatar_boy_2_blue_");
        prefs.setPreference("userId", userId);
        prefs.setPreference("first_created_time", System.currentTimeMillis());
        prefs.setPreference("locationLatitude", 39.78);
        prefs.setPreference("locationLongitude", -89.65);
        prefs.setPreference("locationAddress", "Springfield, IL");
        prefs.setPreference("step_page", 3);
        prefs.setPreference("first_time", false);
        ApplicationManager manager = ApplicationManager.instance();
        new UserContactsDataTask(app, null).execute();
        manager.getJsonData(null, false);
        HeroesApp.getInstance().getAllCategories();
        HeroesApp.getInstance().getDefaultCategories(null);
        waitFor("phone book, user data, keywords, popular categories", () -> manager.getBookFriendContact() != null
                && manager.getFriendById(ApplicationManager.SUPPORT_USER_ID) != null
                && prefs.getAllKeywords() && prefs.getDefaultCategories());
        manager.addFirstSupportChatMessage(app);
        return userId;
    }

    /** Taps the options icon of the main screen, then the menu item at that position. */
    protected static void menuItem(MainActivity main, int position) {
        main.findViewById(R.id.imgOption).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.menuList);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        waitFor("menu item " + position, () -> true);
    }

    /** Nulls the app's singletons, as a new process starts without them. */
    public void resetSingletons() throws Exception {
        for (String name : new String[] {
                "com.selvabex.myheroes.base.ApplicationManager",
                "com.selvabex.myheroes.base.HeroesPreferenceHelper",
                "com.selvabex.myheroes.network.CustomVolleyRequestQueue"}) {
            Class<?> cls = Class.forName(name);
            for (Field f : cls.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == cls) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
