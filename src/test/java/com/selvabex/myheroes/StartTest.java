/*
 * Checks the app's start through SplashScreen against a two-contact address book installed before
 * each test. A first launch creates a UUID device id, routes to EnterPhoneNumber and uploads the
 * book, and registration must wait until that upload finishes. After onboarding, a launch goes to
 * MainActivity with the saved book loaded. The other tests cover the app keeping the crash handler
 * already set and resuming onboarding at the saved step.
 */
package com.selvabex.myheroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.database.FriendData;
import com.selvabex.myheroes.start.BeforeOrganize;
import com.selvabex.myheroes.start.EnterPhoneNumber;
import com.selvabex.myheroes.start.OrganizeBusinesses;
import com.selvabex.myheroes.start.SplashScreen;
import com.selvabex.myheroes.start.VerifyCode;
import com.selvabex.myheroes.tasks.UserContactsDataTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Issue 7: the app's start through its launcher, start/SplashScreen. */
public class StartTest extends AppTestBase {

    @Before
    public void addressBook() {
        // Runs before each test: one phone-only contact and one email-only contact, plus the read
        // permission the app needs to load them.
        ContactsFixture.install();
        ContactsFixture.phone("1", "Joe Plumber", "+12175559001");
        ContactsFixture.email("2", "Eve", "eve@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    private static HeroesPreferenceHelper prefs() {
        return HeroesPreferenceHelper.instance();
    }

    /**
     * Builds the splash screen through setup and takes the intent it started; the routing is
     * judged only by that intent.
     */
    private static Intent launch() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensEnterPhoneNumberAndSendsTheBook() throws Exception {
        Intent next = launch();
        assertEquals(EnterPhoneNumber.class.getName(), next.getComponent().getClassName());
        final String deviceId = prefs().getDeviceId();
        // Throws IllegalArgumentException unless the id is a well-formed UUID, so this line is
        // itself a check.
        UUID.fromString(deviceId);
        waitFor("the book at the server", () -> prefs().isUserBookSend());
        JSONArray book = server.bookOf(deviceId);
        // Both contacts reach the server in address-book order. The phone one keeps its number and
        // the email one keeps its address.
        assertEquals(2, book.length());
        assertEquals("Joe Plumber", book.getJSONObject(0).getString("name"));
        assertEquals("+12175559001", book.getJSONObject(0).getJSONArray("phones").getString(0));
        assertEquals("eve@example.com", book.getJSONObject(1).getJSONArray("emails").getString(0));

        // A second launch must reuse the stored id rather than make a new one.
        launch();
        assertEquals("the device id is made once", deviceId, prefs().getDeviceId());
    }

    @Test
    public void registrationWaitsForTheBookThenOpensVerifyCode() throws Exception {
        // The book upload the launcher starts is held back until the user pressed Done.
        final List<Runnable> held = new ArrayList<Runnable>();
        // From here on, every AsyncTask's work is collected into held instead of run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        EnterPhoneNumber enter = Robolectric.buildActivity(EnterPhoneNumber.class, launch()).setup().get();
        String deviceId = prefs().getDeviceId();
        // Lets the main looper process one second of posted work so the screen is ready for input.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) enter.findViewById(R.id.userName)).setText("Dana");
        ((EditText) enter.findViewById(R.id.phoneNumber)).setText("5557001234");
        enter.findViewById(R.id.btnDone).performClick();
        final long until = System.currentTimeMillis() + 1500;
        // Waits 1.5 seconds of wall-clock time. Neither a started activity nor a verification code
        // at the server may appear in that span.
        waitForTime("a while", () -> System.currentTimeMillis() > until);
        assertNull(shadowOf(enter).peekNextStartedActivity());
        assertNull("registered before the book was sent", server.lastCode(deviceId));

        // Passing null restores the default executor before the held work is released onto the
        // real thread pool.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable r : held) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
        }
        waitForTime("VerifyCode", () -> shadowOf(enter).peekNextStartedActivity() != null);
        assertEquals(VerifyCode.class.getName(), shadowOf(enter).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, server.bookOf(deviceId).length());
        assertNotNull(server.lastCode(deviceId));
    }

    @Test
    public void runAfterOnboardingOpensMainWithThePhoneBook() throws Exception {
        // What onboarding left: the user, and the phone book its import saved.
        String deviceId = UUID.randomUUID().toString();
        // These preferences reproduce what a finished onboarding leaves: a device id, a registered
        // user id and first_time off.
        prefs().setPreference("deviceId", deviceId);
        prefs().setPreference("userId", server.register(deviceId, "Dana", "+15557002345", new JSONArray()));
        prefs().setPreference("first_time", false);
        // get() blocks until the import finishes, so the book is saved before the singletons are
        // reset.
        new UserContactsDataTask(RuntimeEnvironment.getApplication(), null).execute().get();
        resetSingletons(); // a new process

        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        List<String> names = new ArrayList<String>();
        for (FriendData f : ApplicationManager.instance().getBookFriendContact()) {
            names.add(f.friendName);
        }
        // Names come back with Eve first, not in the address book's order, so the list is read
        // from the saved data.
        assertEquals("[Eve, Joe Plumber]", names.toString());
        assertEquals(2, ApplicationManager.instance().getBookMixContact().size());
        // Starting MainActivity with the routed intent checks that it sets up with the loaded book
        // without failing.
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    @Test
    public void aCrashReachesTheSystemsHandler() throws Exception {
        // The system's handler (it reports a crash, ends the process) is set before the app starts.
        final List<Throwable> crashes = new ArrayList<Throwable>();
        // The handler is set before the application's onCreate, so the app finds it already in
        // place and must pass crashes on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        RuntimeEnvironment.getApplication().onCreate();
        Thread worker = new Thread(() -> { throw new IllegalStateException("boom"); });
        worker.start();
        worker.join();
        // Exactly one crash is recorded, the one the worker thread threw.
        assertEquals("[java.lang.IllegalStateException: boom]", crashes.toString());
    }

    @Test
    public void onboardingResumesAtTheStepReached() {
        Class<?>[] screens = {VerifyCode.class, BeforeOrganize.class, OrganizeBusinesses.class};
        // Steps 3 to 5 index the screens array from 0: step 4 gives screens[1], BeforeOrganize.
        for (int step = 3; step <= 5; step++) {
            prefs().setPreference("step_page", step);
            Intent next = launch();
            assertEquals(screens[step - 3].getName(), next.getComponent().getClassName());
            // Only step 4 must carry the "Count" extra; the other steps pass this check whether or
            // not they have it.
            assertTrue(step != 4 || next.hasExtra("Count"));
        }
    }
}
