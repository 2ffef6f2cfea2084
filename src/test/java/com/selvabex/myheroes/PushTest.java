/*
 * Covers the pushes the server makes for the logged-in user. Each test makes the server produce a
 * push, either by changing the friend's ranks or by calling the API as the friend. deliver hands
 * the latest push to the app as a GCM broadcast and runs the intent service it starts. The test
 * then checks the screen, notification or data change that follows, and the answer pushed back to
 * the friend. world logs the user in with three phone-book contacts and registers a friend whose
 * book holds a plumber and the user.
 */
package com.selvabex.myheroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvabex.myheroes.admin.FriendsJoinDialog;
import com.selvabex.myheroes.admin.FriendsJoinEmptyDialog;
import com.selvabex.myheroes.admin.FriendsRateDialog;
import com.selvabex.myheroes.admin.InviteDialogFragment;
import com.selvabex.myheroes.admin.NotificationListDialogFragment;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.database.FriendJoinGroupItem;
import com.selvabex.myheroes.database.FriendRateGroupItem;
import com.selvabex.myheroes.database.SmsContactItem;
import com.selvabex.myheroes.gcm.GcmIntentServicePlay;
import com.selvabex.myheroes.network.WebServicesHelperBase;
import com.selvabex.myheroes.util.ReviewQuality;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs F1-F7 and H1-H4 (with H11 and H14): the pushes the server stand-in makes for the user,
 * delivered as GCM delivers them, the screens they open and the answers sent back.
 */
public class PushTest extends AppTestBase {

    /**
     * BASE is "+1777" plus four random digits, fixed once per class load. phone() appends the next
     * counter value as at least two digits, so a base of +17771234 gives +1777123400, then
     * +1777123401. From 100 onward the suffix has three digits.
     */
    private static final String BASE = "+1777" + (1000 + new Random().nextInt(9000));
    private static int next;

    private final Application app = RuntimeEnvironment.getApplication();
    private String me, alice, pMe, pAlice, pPlumber, pMario, pEve;

    /**
     * Also used by MenuScreensTest, so numbers from both classes share one counter and do not
     * repeat within a run.
     */
    static String phone() {
        return BASE + String.format("%02d", next++);
    }

    /** The server's id of the business with that phone. */
    static String biz(String phone) {
        // The last nine characters prefixed with "b": "+1777123402" gives "b777123402". It depends
        // on every phone having at least nine characters.
        return "b" + phone.substring(phone.length() - 9);
    }

    /** Dana (the user) knows Alice and has a plumber; Alice joins with a plumber of her own. */
    @Before
    public void world() throws Exception {
        pMe = phone(); pAlice = phone(); pPlumber = phone(); pMario = phone(); pEve = phone();
        // The value logIn returns is the user's server id, kept for reading pushes and ranks.
        me = logIn("Dana Cohen", pMe, "Alice Green", pAlice, "Mario Plumber", pMario, "Eve Brown", pEve);
        // The friend's device id is "dev" followed by the friend's phone.
        alice = server.register("dev" + pAlice, "Alice Green", pAlice, book("Quick Plumber", pPlumber, "Dana", pMe));
    }

    /** Delivers the server's last push for the user as GCM does and runs the service it starts. */
    private void deliver(String type) {
        List<String> pushes = server.pushesTo(me);
        // Only the newest push for the user is delivered. Its type is matched as the JSON text
        // "Type":"<type>", and the assertion message shows the push when the type differs.
        String push = pushes.get(pushes.size() - 1);
        assertTrue(push, push.contains("\"Type\":\"" + type + "\""));
        // The broadcast carries the GCM receive action, the app's package as category and the push
        // in the message extra. Robolectric only records started services, so the started
        // GcmIntentServicePlay is created and handled here synchronously.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).putExtra("message", push), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentServicePlay.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentServicePlay.class, service).create().handleIntent();
    }

    /** The screen a push opens while the app is in front: MainActivity gets the intent started. */
    private Fragment opened(ActivityController<MainActivity> main) {
        waitFor("the push's screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        // With the app in front, the push starts an activity intent on the application. Passing
        // that intent to MainActivity's newIntent brings up the fragment tagged "dialog".
        main.newIntent(shadowOf(app).getNextStartedActivity());
        waitFor("dialog", () -> true);
        return main.get().getSupportFragmentManager().findFragmentByTag("dialog");
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    /** Alice's app calls the server. */
    private void asAlice(String path, JSONObject body) throws Exception {
        // The request goes to the server as the friend, with the friend's id in the UserId header.
        // A body turns it into a POST carrying UTF-8 JSON; without one it is a GET. Any status but
        // 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(WebServicesHelperBase.SERVER + path).openConnection();
        c.setRequestProperty("UserId", alice);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
    }

    /** Whether the server pushed to the user a push of that type holding part. */
    static boolean got(String userId, String type, String part) {
        // Any push to that user with the given type that contains part anywhere in its text
        // counts.
        return server.pushesTo(userId).stream().anyMatch(p -> p.contains("\"Type\":\"" + type + "\"") && p.contains(part));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void friendJoinedWithBusinessesIsThankedWithAThumb() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        server.setRank(alice, biz(pPlumber), 3); // Alice finished organizing: she recommends her plumber
        // The push opens FriendsJoinDialog listing the recommended plumber. The thumb click must
        // push type 14 to the friend, naming the user.
        deliver("12");

        View v = ((FriendsJoinDialog) opened(main)).getView();
        assertEquals("Alice Green joined My Heroes and shared businesses with you", text(v, R.id.textTitle));
        // The push's data refresh keeps the support user's unread welcome message on the counter.
        assertEquals("1", text(main.get().findViewById(android.R.id.content), R.id.textCounter));
        ListView list = v.findViewById(R.id.userList);
        assertEquals("Quick Plumber", ((FriendRateGroupItem) list.getItemAtPosition(0)).businessName);
        v.findViewById(R.id.imgThums).performClick();
        waitFor("Alice's thumbs-up", () -> got(alice, "14", me));
    }

    @Test
    public void sharedBusinessesWhileClosedOpenFromTheNotificationAndGetAHeart() throws Exception {
        // Key 16 with the plumber's id makes the server push type 16 to the user. Delivered with
        // no activity running, it becomes one notification and one unread message.
        asAlice("/api/friend/ask", new JSONObject().put("Items", new JSONArray().put(biz(pPlumber)))
                .put("UserId", me).put("Key", 16));
        deliver("16");
        waitFor("the notification", () -> shadowOf(notifications()).size() == 1);
        assertEquals(1, ApplicationManager.instance().getAllUnreadMessagesCount());

        // The user taps the notification.
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Alice Green rate & shared with you top businesses", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The activity opens from the intent saved in the notification. This clears the
        // notification and the unread count and shows the shared list, where the heart click
        // pushes type 18 back to the friend.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        waitFor("dialog", () -> true);
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals(0, ApplicationManager.instance().getAllUnreadMessagesCount());
        View v = main.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        assertEquals("Alice Green shared businesses with you", text(v, R.id.textTitle));
        assertEquals(1, ((ListView) v.findViewById(R.id.userList)).getCount());
        v.findViewById(R.id.imgLove).performClick();
        waitFor("Alice's heart", () -> got(alice, "18", me));
    }

    @Test
    public void friendJoinedWithoutRecommendationsIsAskedAboutCategories() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Rank 1 leaves the friend with no recommendation, so the join push is type 13 and opens
        // FriendsJoinEmptyDialog listing categories.
        server.setRank(alice, biz(pPlumber), 1); // organized, recommends nothing
        deliver("13");

        View v = ((FriendsJoinEmptyDialog) opened(main)).getView();
        assertEquals("Alice Green joined My Heroes", text(v, R.id.textTitle));
        ListView list = v.findViewById(R.id.userList);
        assertEquals("Plumber", ((FriendJoinGroupItem) list.getItemAtPosition(0)).name);
        v.findViewById(R.id.nextBtn).performClick(); // nothing chosen yet: nothing sent
        list.getAdapter().getView(0, null, list).performClick();
        v.findViewById(R.id.nextBtn).performClick();
        // The category list "1" appears escaped inside the push text. The count below proves that
        // next, pressed before any row was chosen, sent nothing.
        waitFor("Alice asked to rate her plumbers", () -> got(alice, "15", "[\\\"1\\\"]"));
        assertEquals(1, server.pushesTo(alice).stream().filter(p -> p.contains("\"Type\":\"15\"")).count());
    }

    @Test
    public void friendAskingForRatingsGetsTheUsersHeroes() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The friend asks for ratings in category "1", and the only matching contact of the user
        // is listed.
        asAlice("/api/friend/ask", new JSONObject().put("Items", new JSONArray().put("1")).put("UserId", me).put("Key", 15));
        deliver("15");

        View v = ((FriendsRateDialog) opened(main)).getView();
        ListView list = v.findViewById(R.id.userList);
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Mario Plumber", text(row, R.id.businesssName));
        // currentRank opens the rank choices, and hero sets rank 3, which is sent when next is
        // pressed.
        row.findViewById(R.id.currentRank).performClick();
        row.findViewById(R.id.imgHero).performClick();
        v.findViewById(R.id.nextBtn).performClick();
        waitFor("the rank sent", () -> server.rankOf(me, biz(pMario)) == 3);
        assertEquals(ReviewQuality.HERO, ApplicationManager.instance().getBusinessById(biz(pMario), me).quality);

        // Three minutes later Alice is told about the hero shared with her.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        waitFor("the share to Alice", () -> got(alice, "16", biz(pMario)));
    }

    @Test
    public void thankYouWhileClosedIsListedInNotificationsAndOpened() throws Exception {
        asAlice("/api/friend/thanks/" + me, null);
        // A thanks call yields push type 14. Delivered while no activity runs, it leaves one
        // notification.
        deliver("14");
        waitFor("the notification", () -> shadowOf(notifications()).size() == 1);
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Alice Green sent you like!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The user opens the app and its notification list instead.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu index 2 opens the notification list. Clicking its only row shows an overlay,
        // empties the list and clears the unread count, and a click on the overlay's content
        // closes it.
        menuItem(main, 2);
        View v = ((NotificationListDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        ListView list = v.findViewById(R.id.notificationListView);
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Alice Green sent you \"thumbs up\" for joining My Heroes", text(row, R.id.txtLastMessage));
        list.performItemClick(row, 0, 0);
        waitFor("overlay", () -> true);

        Dialog overlay = ShadowDialog.getLatestDialog();
        assertEquals("Alice Green gave you a thumbs up!", text(overlay.findViewById(R.id.content), R.id.textTitle));
        assertEquals(View.VISIBLE, v.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(0, ApplicationManager.instance().getAllUnreadMessagesCount());
        overlay.findViewById(R.id.content).performClick();
        assertFalse(overlay.isShowing());
    }

    @Test
    public void smsInviteIsRelayedAndTheJoiningInviteeNudgesOnce() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ArrayList<SmsContactItem> sms = new ArrayList<SmsContactItem>();
        sms.add(new SmsContactItem("Eve Brown", pEve, null, "https://invite.example/heroes", "1"));
        // The invite is relayed through the server, which prints the SMS. The invitee then drops
        // out of the phone-book friends.
        ApplicationManager.instance().sendInviteSms(app, sms, false);
        waitFor("the SMS", () -> server.printed().stream().anyMatch(l -> l.startsWith("SMS to " + pEve + " (Eve Brown) from Dana Cohen")));
        waitFor("Eve off the phone book", () -> ApplicationManager.instance().getBookFriendContact().stream()
                .noneMatch(f -> f.friendName.equals("Eve Brown")));

        // The invitee's registration makes the server push type 20. It opens InviteDialogFragment
        // and reports an open event marked as a nudge.
        server.register("dev" + pEve, "Eve Brown", pEve, new JSONArray());
        deliver("20");
        assertTrue(opened(main) instanceof InviteDialogFragment);
        waitFor("the nudge's open event", () -> server.printed().stream()
                .anyMatch(l -> l.contains("OpenInviteByApp") && l.contains("Nudge")));

        // Only the first nudge is shown.
        String pFay = phone();
        sms.set(0, new SmsContactItem("Fay", pFay, null, "https://invite.example/heroes", "1"));
        ApplicationManager.instance().sendInviteSms(app, sms, false);
        waitFor("the SMS", () -> server.printed().stream().anyMatch(l -> l.startsWith("SMS to " + pFay)));
        server.register("dev" + pFay, "Fay", pFay, new JSONArray());
        // A second invitee joining also pushes type 20, but no activity starts for it.
        deliver("20");
        waitFor("nothing", () -> true);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void pushesThatOnlyUpdateDataShowNothing() throws Exception {
        // The user rated his plumber on the device; the server does not know it yet.
        ApplicationManager manager = ApplicationManager.instance();
        // A local rank not yet sent to the server must survive the data import that the type 17
        // push starts.
        manager.setBusinessQualityById(biz(pMario), ReviewQuality.HERO, me);
        server.setRank(alice, biz(pPlumber), 2);
        server.setRank(alice, biz(pPlumber), 3); // Alice changed her mind: type 17
        deliver("17");
        waitFor("the import", () -> manager.getFriendById(alice) != null
                && manager.getFriendById(ApplicationManager.SUPPORT_USER_ID) != null);
        assertEquals(ReviewQuality.HERO, manager.getBusinessById(biz(pPlumber), alice).quality);
        assertEquals(ReviewQuality.HERO, manager.getBusinessById(biz(pMario), me).quality);
        // The support user is back after the import, with the welcome message of onboarding.
        assertTrue(manager.getAllChatMessageByFriendId(ApplicationManager.SUPPORT_USER_ID).stream()
                .anyMatch(m -> m.message.startsWith("Hi Dana, welcome to My Heroes!")));

        asAlice("/api/user/avatar/7", null); // type 19
        deliver("19");
        // The type 19 push only changes the friend's stored avatar name.
        assertTrue(manager.getFriendById(alice).friendAvatarName.startsWith("avatar_girl_2_"));

        waitFor("nothing", () -> true);
        // Neither data push may start an activity or leave a notification.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(0, shadowOf(notifications()).size());
    }
}
