/*
 * Drives the main screen's search from end to end: open() registers Fay and Dana on the test
 * server and logs Ann in, and searchBox() opens the search dialog from the floating button. type()
 * and search() then fill the SearchView and pick the first suggestion, and each test reads rows
 * from the expandable results list. Clicks on those rows or on the business screen are checked
 * through the activity's started intents and the fragments found by tag. Dana's id, saved by
 * open(), is what the chat checks compare against.
 */
package com.selvabex.myheroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.support.v4.widget.CursorAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selvabex.myheroes.admin.InviteFromAppDialogFragment;
import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.business.BusinessDialogFragment;
import com.selvabex.myheroes.chat.FriendChatDialogFragment;
import com.selvabex.myheroes.database.SearchGroupItem;
import com.selvabex.myheroes.search.SearchDialogFragment;
import com.selvabex.myheroes.util.AddFriendContactsDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs C1-C5: searching a category and acting on what it finds, from the main screen. */
public class SearchTest extends AppTestBase {

    /**
     * Ann is the logged-in user; Dana and Fay are the other users registered on the server.
     */
    private static final String ANN = "+13125559201", DANA = "+13125559202", FAY = "+13125559203";
    /**
     * Mario, Luigi and Flo are the businesses in the address books; their numbers are what the
     * dial and SMS checks expect.
     */
    private static final String MARIO = "+13125559211", LUIGI = "+13125559212", FLO = "+13125559213";

    /**
     * Set by open(), so it is only valid in a test that has called open().
     */
    private String danaId;

    /**
     * Ann has Mario the plumber and her friend Dana; Dana has Mario and Luigi, and her friend Fay
     * (not Ann's) recommends Flo the plumber.
     */
    private MainActivity open() throws Exception {
        // Fay is registered first, so her account exists before Dana's book lists her as a contact
        // and Flo can appear as a friend-of-friend result.
        String fayId = server.register("t-search-fay", "Fay Far", FAY, book("Flo Plumber", FLO));
        // The key is "b" plus the last nine characters of Flo's number: "+13125559213" gives
        // "b125559213". It is given rank 2 under Fay's id.
        server.setRank(fayId, "b" + FLO.substring(FLO.length() - 9), 2);
        danaId = server.register("t-search-dana", "Dana Friend", DANA,
                book("Luigi Plumber", LUIGI, "Mario Plumber", MARIO, "Fay Far", FAY));
        // Ann's own book holds Dana and Mario but not Fay or Luigi. That is what splits the
        // results into the mine, friends and friends-of-friend groups.
        logIn("Ann Lee", ANN, "Dana Friend", DANA, "Mario Plumber", MARIO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition is already true, so any effect of this call comes from waitFor's own
        // handling of queued work, not from a condition.
        waitFor("main screen", () -> true);
        return activity;
    }

    private static SearchDialogFragment searchBox(MainActivity a) {
        a.findViewById(R.id.fabButton).performClick();
        waitFor("search box", () -> true);
        // Other dialogs in these tests reuse the "dialog" tag, so this cast holds only right after
        // the button click.
        return (SearchDialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Types into the search box and returns the suggestions list. */
    private static CursorAdapter type(SearchDialogFragment search, String text) {
        SearchView box = search.getView().findViewById(R.id.searchView);
        box.setQuery(text, false);
        waitFor("suggestions", () -> true);
        return box.getSuggestionsAdapter();
    }

    /** Types, picks the first suggestion and waits for the server's answer; returns the results. */
    private static ExpandableListView search(SearchDialogFragment search, String text) {
        type(search, text);
        AutoCompleteTextView input = search.getView().findViewById(R.id.search_src_text);
        // Calling the listener directly with position 0 picks the first suggestion. The parent and
        // view are passed as null, so the listener must work without them.
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ExpandableListView results = search.getView().findViewById(R.id.expandableListView);
        View progress = search.getView().findViewById(R.id.progressSearch);
        // The wait ends only when the spinner is hidden and at least one group exists. A search
        // that yields no groups would make it time out.
        waitFor("search results", () -> progress.getVisibility() != View.VISIBLE
                && results.getExpandableListAdapter() != null && results.getExpandableListAdapter().getGroupCount() > 0);
        return results;
    }

    private static View row(ExpandableListView results, int group, int child) {
        // With no view to reuse, each call inflates a fresh row. Two calls for the same cell give
        // two separate views bound to the same data.
        return results.getExpandableListAdapter().getChildView(group, child, false, null, results);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void click(View v) {
        v.performClick();
        waitFor("click", () -> true);
    }

    private static Intent started(MainActivity a) {
        // This removes the intent from the recorded queue. Each call therefore reads the next
        // activity started, in order.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The address the started activity was given, decoded ("tel:+1..."). */
    private static String to(MainActivity a) {
        android.net.Uri data = started(a).getData();
        // Joins scheme and decoded part, so a dial to Mario reads "tel:+13125559211".
        return data.getScheme() + ":" + data.getSchemeSpecificPart();
    }

    private static Fragment shown(MainActivity a, String tag) {
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void searchBoxSuggestsKeywords() throws Exception {
        MainActivity a = open();
        CursorAdapter suggestions = type(searchBox(a), "plumb");
        // Three suggestions are expected for "plumb".
        assertEquals(3, suggestions.getCount()); // Plumber, plumber, plumbing; the typed part marked
        for (int i = 0; i < 3; i++) {
            TextView title = suggestions.getView(i, null, new android.widget.FrameLayout(a)).findViewById(R.id.tvTitle);
            Spanned text = (Spanned) title.getText();
            assertTrue(text.toString().toLowerCase().startsWith("plumb"));
            ForegroundColorSpan[] marked = text.getSpans(0, text.length(), ForegroundColorSpan.class);
            assertEquals(1, marked.length);
            // The single coloured span must cover exactly the five typed letters of "plumb".
            assertEquals(5, text.getSpanEnd(marked[0]) - text.getSpanStart(marked[0]));
        }
    }

    @Test
    public void suggestionLongerWithoutItsAccentsShowsItsMatch() throws Exception {
        MainActivity a = open();
        // Korean syllables split into letters when accents are stripped, so "food" lies past the
        // keyword's own length there.
        ApplicationManager.instance().LoadJsonKeywordData(new JSONArray().put(new JSONObject().put("CatId", "9")
                .put("EnglishLabel", "Korean food").put("Label", "Korean food").put("Keywords", new JSONArray().put("한식당 food"))));
        CursorAdapter suggestions = type(searchBox(a), "food");
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < suggestions.getCount(); i++) {
            View row = suggestions.getView(i, null, new android.widget.FrameLayout(a));
            titles.add(text(row, R.id.tvTitle));
        }
        // The failure message prints every title shown. The check is that the keyword is listed
        // with its original spelling.
        assertTrue(titles.toString(), titles.contains("한식당 food"));
    }

    @Test
    public void searchGroupsMineFriendsFriendsOfFriendsAndDirectory() throws Exception {
        MainActivity a = open();
        ExpandableListView results = search(searchBox(a), "pipe");
        // The first suggestion for "pipe" maps to the Plumber category, so the server log records
        // the category name rather than the typed text.
        assertTrue(server.printed().contains("search 'Plumber' at 39.78,-89.65 -> Plumber"));
        ExpandableListAdapter groups = results.getExpandableListAdapter();
        // The four groups appear in a fixed order, and each one must start expanded.
        assertEquals(4, groups.getGroupCount());
        String[] names = {"MINE", "FROM MY FRIENDS", "FRIENDS OF FRIEND", "FROM THE WEB"};
        for (int g = 0; g < 4; g++) {
            assertEquals(names[g], ((SearchGroupItem) groups.getGroup(g)).name);
            assertTrue(results.isGroupExpanded(g));
        }
        assertEquals("Mario Plumber", text(row(results, 0, 0), R.id.businessName));
        assertEquals(3, groups.getChildrenCount(1)); // Dana's two and the ask-for-help row
        assertEquals("Dana Friend", text(row(results, 1, 0), R.id.ownerName));
        View fof = row(results, 2, 0);
        assertEquals("Flo Plumber", text(fof, R.id.businessName));
        assertEquals("Fay Far", text(fof, R.id.ownerName));
        // friendName shows Dana, the friend who links Ann to Fay.
        assertEquals("Dana Friend", text(fof, R.id.friendName));
        assertEquals(3, groups.getChildrenCount(3));
        assertEquals("Quick Flow Plumbing", text(row(results, 3, 0), R.id.businessName)); // nearest first
        View web = groups.getGroupView(3, true, null, results);
        // The directory group's header is the one expected to show imgPower.
        assertEquals(View.VISIBLE, web.findViewById(R.id.imgPower).getVisibility());
    }

    @Test
    public void actingOnResults() throws Exception {
        MainActivity a = open();
        SearchDialogFragment search = searchBox(a);
        ExpandableListView results = search(search, "plumb");

        click(row(results, 0, 0).findViewById(R.id.btnCall));
        // This peeks rather than takes, so to() on the next line still finds the same dial intent.
        assertEquals(Intent.ACTION_DIAL, shadowOf(a).peekNextStartedActivity().getAction());
        assertEquals("tel:" + MARIO, to(a));

        click(row(results, 0, 0));
        assertTrue(shown(a, "dialog_show_business") instanceof BusinessDialogFragment);
        ((BusinessDialogFragment) shown(a, "dialog_show_business")).dismiss();

        View friendRow = row(results, 1, 0);
        assertEquals("Ask Dana", text(friendRow, R.id.btnAsk));
        click(friendRow.findViewById(R.id.btnAsk));
        Fragment chat = shown(a, MainActivity.FRAGMENT_CHAT_FRIEND_TAG_VAL);
        assertTrue(chat instanceof FriendChatDialogFragment);
        // The chat is opened for the friend's server id, not her phone number.
        assertEquals(danaId, chat.getArguments().getString("friendId"));
        ((FriendChatDialogFragment) chat).dismiss();

        // Nothing near: one "no results" group only, then the directory; its row invites friends.
        results = search(search, "electric");
        // With no match near, the first group is the "no results" row and the second is the
        // directory.
        assertEquals(2, results.getExpandableListAdapter().getGroupCount());
        View empty = row(results, 0, 0);
        assertEquals("No results from friends", text(empty, R.id.textFriendTitle));
        assertEquals("Do your friends know an Electrician? Ask them!", text(empty, R.id.textFriendMsg));
        click(empty.findViewById(R.id.btnAddHero));
        Fragment invite = shown(a, "dialog");
        assertTrue(invite instanceof InviteFromAppDialogFragment);
        // "electric" resolves to the Electrician category, and that name is handed to the invite
        // dialog.
        assertEquals("Electrician", invite.getArguments().getString("categoryName"));
    }

    @Test
    public void businessDetailsScreen() throws Exception {
        MainActivity a = open();
        ExpandableListView results = search(searchBox(a), "plumb");
        click(row(results, 0, 0));
        BusinessDialogFragment business = (BusinessDialogFragment) shown(a, "dialog_show_business");
        View screen = business.getView();
        assertEquals("Mario Plumber", text(screen, R.id.headerText));
        assertEquals("Plumber", text(screen, R.id.categotyName));

        // Each click starts one activity and to() takes it off the queue. The SMS check that
        // follows therefore reads the second intent, not the dial.
        click(screen.findViewById(R.id.imgCall));
        assertEquals("tel:" + MARIO, to(a));
        click(screen.findViewById(R.id.imgSms));
        assertEquals("sms:" + MARIO, to(a));

        // Who has it: Ann herself, and Dana with a way to chat with her.
        ViewGroup owners = screen.findViewById(R.id.extraUserLayout);
        assertEquals(2, owners.getChildCount());
        assertEquals("Mine", text(owners.getChildAt(0), R.id.txtUserName));
        // Ann's own entry hides its chat icon, but it stays INVISIBLE rather than GONE, so the row
        // keeps its layout.
        assertEquals(View.INVISIBLE, owners.getChildAt(0).findViewById(R.id.imgChat).getVisibility());
        assertEquals("Dana Friend", text(owners.getChildAt(1), R.id.txtUserName));
        click(owners.getChildAt(1).findViewById(R.id.imgChat));
        // Tapping Dana's chat icon opens the same chat fragment as the Ask button, with her id.
        assertEquals(danaId, shown(a, MainActivity.FRAGMENT_CHAT_FRIEND_TAG_VAL).getArguments().getString("friendId"));

        click(screen.findViewById(R.id.btnAddFriend));
        assertTrue(shown(a, "dialog") instanceof AddFriendContactsDialog);
    }

    @Test
    public void directoryBusinessHasMoreInfoAndNoSms() throws Exception {
        MainActivity a = open();
        ExpandableListView results = search(searchBox(a), "plumb");
        // The click goes to cellLayout, the clickable area of a directory row.
        click(row(results, 3, 0).findViewById(R.id.cellLayout));
        View screen = shown(a, "dialog_show_business").getView();
        assertEquals("Quick Flow Plumbing", text(screen, R.id.headerText));
        // Directory businesses hide the SMS button entirely.
        assertEquals(View.GONE, screen.findViewById(R.id.imgSms).getVisibility());
        ViewGroup owners = screen.findViewById(R.id.extraUserLayout);
        // The link to more information is expected in the last child of the owners layout.
        TextView more = owners.getChildAt(owners.getChildCount() - 1).findViewById(R.id.txtUrl);
        URLSpan[] link = ((Spanned) more.getText()).getSpans(0, more.length(), URLSpan.class);
        // Clicking the URLSpan starts a viewing activity, whose data is read on the next line.
        link[0].onClick(more);
        assertEquals("https://foursquare.com/v/Quick-Flow-Plumbing/ref-1-1", started(a).getData().toString());

        // A directory entry with two numbers dials the first.
        ((BusinessDialogFragment) shown(a, "dialog_show_business")).dismiss();
        // Row 1 of group 3 is the second directory entry, the one with two numbers.
        click(row(results, 3, 1).findViewById(R.id.btnCall));
        assertEquals("tel:+12175550102", to(a));
    }
}
