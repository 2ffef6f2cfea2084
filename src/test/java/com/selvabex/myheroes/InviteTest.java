/*
 * Tests the app's invite paths against the shared server object: the chooser that sends a
 * server-made text through SMS, mail, Messenger or WhatsApp, the contact picker reached from a
 * search with no friend results, the add-friends dialog with its search box, and how the app
 * behaves when the server refuses or answers late. The user's book holds only unregistered
 * contacts, so every invite goes out by text. Numbers come from FriendsTest.phone() so they never
 * clash with that class's numbers in the same run, and its row, text and printed helpers read the
 * lists and the server log. Some tests hold the server's monitor to keep its answers back while
 * they act.
 */
package com.selvabex.myheroes;

import static com.selvabex.myheroes.FriendsTest.printed;
import static com.selvabex.myheroes.FriendsTest.row;
import static com.selvabex.myheroes.FriendsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.selvabex.myheroes.admin.InviteDialogFragment;
import com.selvabex.myheroes.admin.InviteFromAppDialogFragment;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.search.SearchDialogFragment;
import com.selvabex.myheroes.util.AddFriendContactsDialog;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.HeroesServer;

/** Jobs E1-E3: inviting through the apps, inviting picked contacts, adding friends from the book. */
public class InviteTest extends AppTestBase {

    private String me, pCarol;
    private MainActivity main;

    /** Dana, whose book holds no registered friend: Carol, Mom, a neighbour. */
    @Before
    public void world() throws Exception {
        // Carol's number is kept because the SMS intent and the server log are checked against it.
        pCarol = FriendsTest.phone();
        // None of these numbers is registered on the server, so every contact stays a plain book
        // contact.
        me = logIn("Dana Cohen", FriendsTest.phone(), "Carol White", pCarol, "Mom", FriendsTest.phone(), "Nick Neighbour", FriendsTest.phone());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void invitingBySmsMailMessengerOrWhatsAppSendsTheServersTextThroughThatApp() {
        // Menu item 1 is Invite Friends, and it opens the chooser.
        menuItem(main, 1);
        View chooser = shown(InviteDialogFragment.class).getView();
        // Before the two packages are installed the Messenger and WhatsApp icons are disabled.
        assertFalse(chooser.findViewById(R.id.imgMessanger).isEnabled());
        assertFalse(chooser.findViewById(R.id.imgWhatsup).isEnabled());
        // A click on the chooser's root view closes it, so the loop below opens a fresh one each
        // time.
        chooser.performClick();
        // Installing these package names in Robolectric's package manager makes the app treat both
        // apps as present.
        String[] apps = {"com.facebook.orca", "com.whatsapp"};
        for (String app : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(main.getPackageManager()).installPackage(info);
        }
        // icons and sources run in step: the icon at index i should log an invite with the source
        // name at the same index.
        int[] icons = {R.id.imgSms, R.id.imgEmail, R.id.imgMessanger, R.id.imgWhatsup};
        String[] sources = {"UserSms", "UserEmail", "UserMessanger", "UserWhatsapp"};
        for (int i = 0; i < icons.length; i++) {
            menuItem(main, 1);
            shown(InviteDialogFragment.class).getView().findViewById(icons[i]).performClick();
            // Peeking leaves the intent queued so the next line can take it.
            waitFor("the " + sources[i] + " invite", () -> shadowOf(main).peekNextStartedActivity() != null);
            Intent sent = shadowOf(main).getNextStartedActivity();
            // SMS carries the text in sms_body, mail in its data URI after "&body=" (six
            // characters, URL-encoded), and the other two in EXTRA_TEXT.
            String text = i == 0 ? sent.getStringExtra("sms_body") : i == 1
                    ? Uri.decode(sent.getDataString().substring(sent.getDataString().indexOf("&body=") + 6))
                    : sent.getStringExtra(Intent.EXTRA_TEXT);
            // SMS and mail go to no fixed package; for i of 2 and 3 the intent targets apps[0] and
            // apps[1].
            assertEquals(i < 2 ? null : apps[i - 2], sent.getPackage());
            // The text sent out must be the one the server logged for this user and source, with 0
            // contacts since none were picked.
            assertTrue(text, printed("invite of user " + me + " by " + sources[i] + " for 0 contacts: " + text));
        }
    }

    @Test
    public void contactsPickedAfterASearchWithNoFriendsResultsAreInvitedBySms() {
        // The home tab is tagged "0" and is itself a RecyclerView.
        RecyclerView home = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("0").getView();
        assertEquals("Dentist", text(row(home, 2), R.id.descriptionLeft));
        // Row 2's left category is Dentist; its image starts a search.
        row(home, 2).findViewById(R.id.imgLeft).performClick();
        SearchDialogFragment search = (SearchDialogFragment) shown(SearchDialogFragment.class);
        ExpandableListView results = (ExpandableListView) search.getView().findViewById(R.id.expandableListView);
        // The adapter is set only once results arrive, so both the adapter and its group count are
        // checked.
        waitFor("the search results", () -> results.getExpandableListAdapter() != null
                && results.getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListAdapter groups = results.getExpandableListAdapter();
        View noFriends = null;
        // Scans the groups until one's first child has an add hero button, which marks the empty
        // friends result.
        for (int g = 0; noFriends == null; g++) {
            View child = groups.getChildView(g, 0, true, null, results);
            if (child.findViewById(R.id.btnAddHero) != null) noFriends = child;
        }
        assertTrue(text(noFriends, R.id.textFriendTitle).startsWith("No results from friends"));
        noFriends.findViewById(R.id.btnAddHero).performClick();

        View picker = shown(InviteFromAppDialogFragment.class).getView();
        ExpandableListView contacts = (ExpandableListView) picker.findViewById(R.id.expandableListView);
        ExpandableListAdapter lists = contacts.getExpandableListAdapter();
        // The picker lists Mom under Recommended People and Carol under From Address Book.
        assertEquals("Recommended People", lists.getGroup(0));
        assertEquals("Mom", text(lists.getChildView(0, 0, true, null, contacts), R.id.txtContactName));
        assertEquals("From Address Book", lists.getGroup(1));
        assertEquals("Carol White", text(lists.getChildView(1, 0, true, null, contacts), R.id.txtContactName));
        // The packed position of group 1, child 0 is turned into a flat list position, so this
        // click selects Carol.
        contacts.performItemClick(null, contacts.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        // The check rebuilds her row from the adapter to see the selection mark.
        assertEquals(View.VISIBLE, lists.getChildView(1, 0, true, null, contacts).findViewById(R.id.imgSelected).getVisibility());
        picker.findViewById(R.id.btnAdd).performClick();

        waitFor("the SMS app", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent sms = shadowOf(main).getNextStartedActivity();
        // One contact picked gives an SMS intent addressed to her number alone.
        assertEquals("sms:" + pCarol, sms.getDataString());
        // The server log must show the same text, now for 1 contact.
        assertTrue(printed("invite of user " + me + " by UserSms for 1 contacts: " + sms.getStringExtra("sms_body")));
        assertEquals("Carol White", ApplicationManager.instance().getVirtualFriendGroup().get(0).friendName);
    }

    @Test
    public void addingAFriendFoundWithTheSearchBoxTextsHerAndDropsHerFromTheBook() {
        RecyclerView home = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("0").getView();
        // Position 4 of the home list is the invite row, and its button opens the add-friends
        // dialog.
        row(home, 4).findViewById(R.id.btnInvite).performClick();
        View dialog = shown(AddFriendContactsDialog.class).getView();
        ListView people = (ListView) dialog.findViewById(R.id.thelist);
        // All three book contacts are listed before filtering.
        assertEquals(3, people.getAdapter().getCount());
        SearchView box = (SearchView) dialog.findViewById(R.id.searchView1);
        // The upper-case query must still match Carol White and no one else.
        box.setQuery("CAR", false);
        waitFor("the filter", () -> people.getAdapter().getCount() == 1);
        View carol = people.getAdapter().getView(0, null, people);
        assertEquals("Carol White", text(carol, R.id.txtUserName));
        carol.findViewById(R.id.imgAdd).performClick();
        // The invited mark shows right after the click, before the server has texted her.
        assertEquals(View.VISIBLE, people.getAdapter().getView(0, null, people).findViewById(R.id.textInvited).getVisibility());
        waitFor("the server's SMS", () -> printed("SMS to " + pCarol + " (Carol White) from Dana Cohen"));
        assertEquals("Carol White", ApplicationManager.instance().getVirtualFriendGroup().get(0).friendName);

        // Once texted she leaves the address book lists, as in the friends tab.
        waitFor("the book to drop her", () -> ApplicationManager.instance().getBookMixContact().size() == 2);
        // Clearing the query shows the whole list again, which must now hold only those two.
        box.setQuery("", false);
        waitFor("the whole list", () -> people.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            assertFalse(text(people.getAdapter().getView(i, null, people), R.id.txtUserName).equals("Carol White"));
        }
    }

    @Test
    public void anSmsInviteTheServerRefusesLeavesTheContactInTheBook() throws Exception {
        // The server's HttpServer sits in a private field, so reflection is needed to add a route
        // to it.
        Field field = HeroesServer.class.getDeclaredField("http");
        field.setAccessible(true);
        HttpServer http = (HttpServer) field.get(server);
        // HttpServer sends each request to the context with the longest matching path, so this one
        // answers every SMS invite with status 500 and no body (length -1).
        http.createContext("/api/invitesms/", ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
        try {
            row((RecyclerView) main.getSupportFragmentManager().findFragmentByTag("0").getView(), 4).findViewById(R.id.btnInvite).performClick();
            ListView people = (ListView) shown(AddFriendContactsDialog.class).getView().findViewById(R.id.thelist);
            people.getAdapter().getView(0, null, people).findViewById(R.id.imgAdd).performClick();
            waitFor("the failed invite", () -> printed("LOG [Info] " + me + ": Ask SMS data no response"));
        } finally {
            // The route is removed even if the test fails, so later tests get normal SMS answers.
            http.removeContext("/api/invitesms/");
        }
        // A refused invite must leave all three contacts in the book.
        assertEquals(3, ApplicationManager.instance().getBookMixContact().size());
    }

    @Test
    public void aContactInvitedFromTheWholeListStaysInvitedInASearch() {
        RecyclerView home = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("0").getView();
        row(home, 4).findViewById(R.id.btnInvite).performClick();
        View dialog = shown(AddFriendContactsDialog.class).getView();
        ListView people = (ListView) dialog.findViewById(R.id.thelist);
        // Holding the server's monitor keeps its SMS answer back until this block ends, so the
        // filtered list is checked while the invite is still pending.
        synchronized (server) { // the server has not sent her SMS yet
            people.getAdapter().getView(0, null, people).findViewById(R.id.imgAdd).performClick();
            ((SearchView) dialog.findViewById(R.id.searchView1)).setQuery("Carol", false);
            waitFor("the filter", () -> people.getAdapter().getCount() == 1);
            // After filtering her row must still hide its add button, as it did in the full list.
            assertEquals(View.INVISIBLE, people.getAdapter().getView(0, null, people).findViewById(R.id.imgAdd).getVisibility());
        }
    }

    @Test
    public void invitesClosedBeforeTheServerAnswersOpenNoSmsApp() {
        // The held monitor keeps both invite answers back until the dialogs that asked for them
        // are closed.
        synchronized (server) { // the server answers once both dialogs are closed
            menuItem(main, 1);
            Fragment chooser = shown(InviteDialogFragment.class);
            // The SMS icon sends the first invite, then a click on the root closes the chooser
            // before any answer can come.
            chooser.getView().findViewById(R.id.imgSms).performClick();
            chooser.getView().performClick();
            waitFor("the chooser to close", () -> !chooser.isAdded());
            // The picker is opened directly, and its first address book contact is picked and sent
            // before back closes it.
            main.openInviteFromAppDialog();
            InviteFromAppDialogFragment picker = (InviteFromAppDialogFragment) shown(InviteFromAppDialogFragment.class);
            ExpandableListView contacts = (ExpandableListView) picker.getView().findViewById(R.id.expandableListView);
            contacts.performItemClick(null, contacts.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
            picker.getView().findViewById(R.id.btnAdd).performClick();
            picker.getDialog().onBackPressed();
            waitFor("the picker to close", () -> !picker.isAdded());
        }
        // Both requests must have reached the server: the chooser's for 0 contacts and the
        // picker's for 1.
        waitFor("both invites", () -> printed("invite of user " + me + " by UserSms for 0") && printed("invite of user " + me + " by UserSms for 1"));
        // Half a second past that point leaves time for any late answer to start an activity
        // before the check.
        long answered = System.currentTimeMillis() + 500;
        waitFor("their answers", () -> System.currentTimeMillis() > answered);
        // No SMS app may have been started for dialogs that were already gone.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Waits for an added fragment of that type with a view; reduce keeps the last match in the
     * manager's list, which is the newest when several exist.
     */
    private Fragment shown(Class<? extends Fragment> type) {
        waitFor(type.getSimpleName(), () -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> type.isInstance(f) && f.isAdded() && f.getView() != null));
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && f.isAdded() && f.getView() != null).reduce((a, b) -> b).get();
    }
}
