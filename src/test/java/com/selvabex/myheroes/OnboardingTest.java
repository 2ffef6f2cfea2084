/*
 * Walks a new user through onboarding against the server of AppTestBase: phone entry, avatar
 * choice, code verification, resending, the first download of contacts and businesses, location
 * capture, address-book import and ranking. Before each test, device installs the contacts
 * fixture, grants contact permission and advances the clock. Helpers build the splash and phone
 * screens, type into views and wait for the next started activity. register chains the phone
 * screen into VerifyCode, and later tests read the expected code from server.lastCode by the
 * device id stored in preferences. Random numbers per test instance keep these users apart from
 * those of other tests on the same server.
 */
package com.selvabex.myheroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.database.BaseContactItem;
import com.selvabex.myheroes.database.BusinessData;
import com.selvabex.myheroes.database.FriendData;
import com.selvabex.myheroes.database.UserContactsData;
import com.selvabex.myheroes.start.BeforeOrganize;
import com.selvabex.myheroes.start.EnterPhoneNumber;
import com.selvabex.myheroes.start.OrganizeBusinesses;
import com.selvabex.myheroes.start.SplashScreen;
import com.selvabex.myheroes.start.VerifyCode;
import com.selvabex.myheroes.tasks.ContactAddressTask;
import com.selvabex.myheroes.tasks.UserLocationTask;
import com.selvabex.myheroes.util.CommonUtilities;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: the onboarding jobs A3-A12, as a new user goes through them, against the stand-in. */
public class OnboardingTest extends AppTestBase {

    /**
     * Used for permission grants, location and popup shadows, and for loading saved contact data.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** Numbers of this test, so that users of other tests on the same stand-in stay apart. */
    private final String myNumber = number(), friendNumber = number(), plumberNumber = number();

    @Before
    public void device() {
        ContactsFixture.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // uptime of a device
    }

    /**
     * Returns "555" followed by a seven-digit value from 1000000 to 9999999, for example
     * 5551234567, so every number has ten digits. Callers prefix "+1" where the international form
     * is needed.
     */
    private static String number() {
        return "555" + (1000000 + new Random().nextInt(9000000));
    }

    private static HeroesPreferenceHelper prefs() {
        return HeroesPreferenceHelper.instance();
    }

    /** Contacts: a plumber (a business) and Ann, a registered user (a friend). */
    private void bookWithPlumberAndFriend() throws Exception {
        // The second contact is also registered on the server with an empty book, while the first
        // is not. The test that uses this expects one business and one active friend from the
        // pair.
        ContactsFixture.phone("1", "Joe Plumber", "+1" + plumberNumber);
        ContactsFixture.phone("2", "Ann", "+1" + friendNumber);
        server.register(UUID.randomUUID().toString(), "Ann", "+1" + friendNumber, new JSONArray());
    }

    /** The first run: the launcher opens the phone screen. */
    private EnterPhoneNumber phoneScreen() {
        // The splash screen is set up only to obtain the intent it starts, which then seeds
        // EnterPhoneNumber as in a real first launch.
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        return Robolectric.buildActivity(EnterPhoneNumber.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The activity a opens next (waiting for it), checked to be cls. */
    private static Intent next(final Activity a, Class<?> cls) {
        // peek leaves the intent in place while waiting, and get then consumes it. A second call
        // on the same activity therefore waits for a further start. The class is compared by its
        // full name.
        waitForTime(cls.getSimpleName(), () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Name and phone on the phone screen and Done: the code screen that opens. */
    private VerifyCode register(String name) {
        EnterPhoneNumber enter = phoneScreen();
        type(enter, R.id.userName, name);
        type(enter, R.id.phoneNumber, myNumber);
        enter.findViewById(R.id.btnDone).performClick();
        // VerifyCode is built from the intent EnterPhoneNumber started, so it carries that
        // screen's extras, such as countryID.
        return Robolectric.buildActivity(VerifyCode.class, next(enter, VerifyCode.class)).setup().get();
    }

    private static void typeCode(Activity verify, String code) {
        // Each box takes one character. With "0427", the boxes get "0", "4", "2" and "7". A code
        // shorter than four characters makes substring throw.
        int[] boxes = {R.id.pass1, R.id.pass2, R.id.pass3, R.id.pass4};
        for (int i = 0; i < 4; i++) {
            type(verify, boxes[i], code.substring(i, i + 1));
        }
    }

    private static void gotMessage(String message) {
        // Idling first lets a posted dialog reach the screen. After approve, the dialog must be
        // closed, and one second of looper time passes before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.seedText)).getText().toString());
        dialog.findViewById(R.id.btnApprove).performClick();
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void a3EnterNameAndPhone() {
        EnterPhoneNumber enter = phoneScreen();
        type(enter, R.id.phoneNumber, "5551234");
        // With a number but no name, Done stays disabled. The IME action is therefore the only way
        // to submit here, and it raises the missing-name message.
        assertFalse(enter.findViewById(R.id.btnDone).isEnabled());
        ((EditText) enter.findViewById(R.id.phoneNumber)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        gotMessage("Missing Name");
        // Kept to prove that the next error opens a new dialog rather than reusing this one.
        Dialog first = ShadowDialog.getLatestDialog();

        type(enter, R.id.userName, "Dana");
        type(enter, R.id.phoneNumber, "12"); // "+112"
        enter.findViewById(R.id.btnDone).performClick();
        gotMessage("Wrong phone number");
        assertNotSame(first, ShadowDialog.getLatestDialog());

        // Done is enabled once both fields hold text, even though the number was just rejected.
        assertTrue(enter.findViewById(R.id.btnDone).isEnabled());
        type(enter, R.id.phoneNumber, "0" + myNumber); // one leading zero gives way to the code
        ((EditText) enter.findViewById(R.id.phoneNumber)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent verify = next(enter, VerifyCode.class);
        assertTrue(verify.hasExtra("countryID"));
        assertEquals("+1" + myNumber, prefs().getUserPhone());
        assertEquals("Dana", prefs().getUserName());
        // The server prints each SMS it sends. Matching the whole line checks the international
        // number, the name and the code stored for this device together.
        assertTrue(server.printed().contains(
                "SMS to +1" + myNumber + " (Dana): your My Heroes code is " + server.lastCode(prefs().getDeviceId())));
    }

    @Test
    public void a3NameAndNumberReachTheServerAsTyped() {
        // A name with an accented letter must arrive unchanged in the printed SMS line, which
        // checks its encoding on the way to the server.
        register("José Ruiz");
        assertTrue(server.printed().contains(
                "SMS to +1" + myNumber + " (José Ruiz): your My Heroes code is " + server.lastCode(prefs().getDeviceId())));
    }

    @Test
    public void a4PickAnAvatar() {
        EnterPhoneNumber enter = phoneScreen();
        enter.findViewById(R.id.pickLayout).performClick();
        // Clicking the pick layout opens a popup window of avatars. Choosing the seventh closes it
        // and shows the matching drawable.
        PopupWindow board = shadowOf(app).getLatestPopupWindow();
        board.getContentView().findViewById(R.id.avatar7).performClick();
        assertFalse(board.isShowing());
        ImageView avatar = (ImageView) enter.findViewById(R.id.avatar);
        assertEquals(R.drawable.wicn_avatar_login_7, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        type(enter, R.id.userName, "Dana");
        type(enter, R.id.phoneNumber, myNumber);
        enter.findViewById(R.id.btnDone).performClick();
        next(enter, VerifyCode.class);
        // The choice is checked only after registration has gone through and the code screen
        // opened.
        assertEquals(7, prefs().getUserAvatarType());
        assertEquals(CommonUtilities.getUserAvatarResourceString(7), prefs().getUserAvatarName());
    }

    @Test
    public void a6VerifyTheCode() {
        VerifyCode verify = register("Gil");
        String deviceId = prefs().getDeviceId();
        String code = server.lastCode(deviceId);
        // The wrong code is the right one plus one, wrapped to four digits. A code of 0427 gives
        // "0428", and 9999 gives (9999 + 1) % 10000 = 0, formatted as "0000". Either way it
        // differs from the real code.
        typeCode(verify, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        waitFor("wrong-code popup", () -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.btnOk)); // the wrong-code popup
        // A rejected code clears all four boxes and leaves the user id empty.
        for (int id : new int[] {R.id.pass1, R.id.pass2, R.id.pass3, R.id.pass4}) {
            assertEquals("", text(verify, id));
        }
        assertEquals("", prefs().getUserId());

        popup.getContentView().findViewById(R.id.btnOk).performClick();
        typeCode(verify, code);
        // After the popup is dismissed, the right code stores the server's user id for this device
        // and then opens MainActivity.
        waitForTime("user id", () -> !prefs().getUserId().isEmpty());
        assertEquals(server.userIdOf(deviceId), prefs().getUserId());
        next(verify, MainActivity.class);
    }

    @Test
    public void a6BackWhileTheCodeIsCheckedEndsTheLogin() {
        VerifyCode verify = register("Gil");
        typeCode(verify, server.lastCode(prefs().getDeviceId()));
        verify.findViewById(R.id.btnBack).performClick();
        // Back is pressed after the code is typed but before the check returns. The 1.5 seconds of
        // wall time give the check time to come back; afterwards the screen must be finishing, no
        // user id may be stored and nothing may have started.
        final long until = System.currentTimeMillis() + 1500;
        waitForTime("a while", () -> System.currentTimeMillis() > until);
        assertTrue(verify.isFinishing());
        assertEquals("", prefs().getUserId());
        assertNull(shadowOf(verify).peekNextStartedActivity());
    }

    @Test
    public void a7ResendTheCode() {
        VerifyCode verify = register("Gil");
        final String sms = "SMS to +1" + myNumber + " (Gil)";
        // The SMS lines for this number and name are counted before and after the resend, and
        // exactly one more must appear.
        int before = count(sms);
        verify.findViewById(R.id.btnResend).performClick();
        waitFor("toast", () -> "Resend verification SMS".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, count(sms));
    }

    private static int count(String prefix) {
        int n = 0;
        for (String line : server.printed()) {
            if (line.startsWith(prefix)) n++;
        }
        return n;
    }

    @Test
    public void a8FirstDownloadRetriedUntilTheBookIsThereThenBeforeOrganize() throws Exception {
        bookWithPlumberAndFriend();
        // The book is on its way (sent flag set) but the server has none yet.
        prefs().setPreference("deviceId", UUID.randomUUID().toString());
        prefs().setPreference("UserBookSend", true);
        EnterPhoneNumber enter = Robolectric.buildActivity(EnterPhoneNumber.class).setup().get();
        type(enter, R.id.userName, "Oren");
        type(enter, R.id.phoneNumber, myNumber);
        enter.findViewById(R.id.btnDone).performClick();
        VerifyCode verify = Robolectric.buildActivity(VerifyCode.class, next(enter, VerifyCode.class)).setup().get();
        typeCode(verify, server.lastCode(prefs().getDeviceId()));
        waitForTime("user id", () -> !prefs().getUserId().isEmpty());
        // For 1.5 seconds of retries no next activity may start, because the book is still missing
        // on the server.
        final long until = System.currentTimeMillis() + 1500;
        waitForTime("retries", () -> System.currentTimeMillis() > until);
        assertNull(shadowOf(verify).peekNextStartedActivity());

        // Once ContactAddressTask runs with these flags, a retry finds one business and one
        // friend. BeforeOrganize then opens with Count 1.
        new ContactAddressTask(app, false, true).execute();
        Intent before = next(verify, BeforeOrganize.class);
        assertEquals(1, before.getIntExtra("Count", 0));
        assertEquals(1, ApplicationManager.instance().getAllMyBusinessCount());
        assertEquals(1, ApplicationManager.instance().getActiveFriendGroupSize());
        String userId = prefs().getUserId();
        // No avatar was picked in this test, and the server is expected to record 2 for this user.
        waitFor("avatar at the server", () -> server.printed().contains("avatar of user " + userId + ": 2"));
    }

    @Test
    public void a8WithoutBusinessesOpensMain() throws Exception {
        // With only a registered friend and no business contact, verification goes straight to
        // MainActivity. It sets FirstFlow, clears first-time use and reports an empty rank summary
        // to the server.
        ContactsFixture.phone("2", "Ann", "+1" + friendNumber);
        server.register(UUID.randomUUID().toString(), "Ann", "+1" + friendNumber, new JSONArray());
        VerifyCode verify = register("Noa");
        typeCode(verify, server.lastCode(prefs().getDeviceId()));
        Intent main = next(verify, MainActivity.class);
        assertTrue(main.getBooleanExtra("FirstFlow", false));
        assertFalse(prefs().isFirstTimeUse());
        String userId = prefs().getUserId();
        waitFor("summary at the server", () -> server.printed().contains("ranks of user " + userId + ": [], Completed 1"));
    }

    @Test
    public void a9CaptureLocation() {
        // GPS is on and the network provider is off. The last known GPS fix is therefore the only
        // location the app can read.
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.8);
        fix.setLongitude(-89.65);
        fix.setTime(System.currentTimeMillis());
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Robolectric.buildActivity(VerifyCode.class).setup();
        // Setting up VerifyCode starts the capture. A stored latitude of 0 counts as nothing
        // stored yet, so the wait ends at the first stored fix.
        waitFor("location stored", () -> prefs().getLocationLatitude() != 0);
        assertEquals(39.8, prefs().getLocationLatitude(), 1e-9);
        assertEquals(-89.65, prefs().getLocationLongitude(), 1e-9);
        // Given a handler, the task also tells it.
        Bundle[] told = new Bundle[1];
        // The callback stores the message data and returns true once it is non-null, which marks
        // the message handled. told is an array so that the lambda can assign to it.
        new UserLocationTask(null, new Handler(Looper.getMainLooper(), m -> (told[0] = m.getData()) != null)).execute();
        waitFor("the handler", () -> told[0] != null);
        assertEquals(39.8, told[0].getDouble("Latitude"), 1e-9);
    }

    @Test
    public void a10ImportTheAddressBook() {
        // The fixture holds contacts of several kinds: named phones, a phone without a name, a
        // local-only phone, a name starting with "*" and an email-only contact.
        ContactsFixture.phone("1", "Joe Plumber", "+1" + plumberNumber);
        ContactsFixture.phone("2", null, "+15550000002");
        ContactsFixture.localPhone("3", "Mom", "+15550000003");
        ContactsFixture.phone("4", "*Voicemail", "+15550000004");
        ContactsFixture.email("5", "Eve", "eve@example.com");
        register("Dana");
        waitFor("the saved phone book", () -> UserContactsData.load(app, "UserContactsData") != null
                && ApplicationManager.instance().getBookFriendContact() != null);
        UserContactsData saved = UserContactsData.load(app, "UserContactsData");
        List<String> friends = new ArrayList<String>();
        for (FriendData f : saved.getFriendDataArr()) {
            friends.add(f.friendName + " " + f.friendPhone + " " + f.friendEmail);
        }
        // Each friend prints as name, phone and email joined by spaces, so a missing field leaves
        // a double or trailing space. The nameless and "*" contacts must be absent, and the
        // entries must come in this order.
        assertEquals("[Eve  eve@example.com, Joe Plumber +1" + plumberNumber + " , Mom +15550000003 ]", friends.toString());
        // Among the five contacts, only the local-only one is expected in the keyword list, and
        // the mixed book is expected to hold three entries.
        assertEquals("[Mom]", names(saved.getKeywordsContactItemArr()));
        assertEquals(3, ApplicationManager.instance().getBookMixContact().size());
    }

    private static String names(List<BaseContactItem> items) {
        List<String> names = new ArrayList<String>();
        for (BaseContactItem item : items) {
            names.add(item.name);
        }
        return names.toString();
    }

    @Test
    public void a11BeforeOrganizeShowsTheCount() {
        // The count comes only from the Count extra. Done must open OrganizeBusinesses and finish
        // this screen.
        BeforeOrganize before = Robolectric.buildActivity(BeforeOrganize.class,
                new Intent(app, BeforeOrganize.class).putExtra("Count", 3)).setup().get();
        assertTrue(text(before, R.id.textTitle).startsWith("We found 3 businesses"));
        before.findViewById(R.id.btnDone).performClick();
        assertEquals(OrganizeBusinesses.class.getName(), shadowOf(before).getNextStartedActivity().getComponent().getClassName());
        assertTrue(before.isFinishing());
    }

    @Test
    public void a12RankOnesBusinesses() throws Exception {
        // The user is registered on the server with three business contacts, each with a fresh
        // number. Its device and user ids are then stored on the device, so the businesses load
        // without going through verification.
        JSONArray book = new JSONArray();
        for (String name : new String[] {"Joe Plumber", "Max Electrician", "Dr Dentist"}) {
            book.put(new JSONObject().put("name", name).put("phones", new JSONArray().put("+1" + number())));
        }
        String deviceId = UUID.randomUUID().toString();
        final String userId = server.register(deviceId, "Oren", "+1" + myNumber, book);
        prefs().setPreference("deviceId", deviceId);
        prefs().setPreference("userId", userId);
        ApplicationManager.instance().getJsonData(null, false);
        // getAllMyBusinessCount is polled until all three businesses sent in the book have loaded.
        waitFor("my businesses", () -> ApplicationManager.instance().getAllMyBusinessCount() == 3);
        List<BusinessData> mine = ApplicationManager.instance().getAllMyBusiness();

        OrganizeBusinesses organize = Robolectric.buildActivity(OrganizeBusinesses.class).setup().get();
        // The progress text reads "rated / total" and advances by one with each rating.
        assertEquals("0 / 3", text(organize, R.id.progressText));
        // Hero, good and non are given to the businesses in turn. The last rating opens
        // MainActivity and clears first-time use.
        organize.findViewById(R.id.imgHero).performClick();
        assertEquals("1 / 3", text(organize, R.id.progressText));
        organize.findViewById(R.id.imgGood).performClick();
        organize.findViewById(R.id.imgNon).performClick();
        next(organize, MainActivity.class);
        assertFalse(prefs().isFirstTimeUse());
        // The server ranks must be 3 for hero, 2 for good and 1 for non. The wait is on the third
        // business, and the first two are checked after it.
        waitFor("ranks at the server", () -> server.rankOf(userId, mine.get(2).businessId) == 1);
        assertEquals(3, server.rankOf(userId, mine.get(0).businessId));
        assertEquals(2, server.rankOf(userId, mine.get(1).businessId));
    }
}
