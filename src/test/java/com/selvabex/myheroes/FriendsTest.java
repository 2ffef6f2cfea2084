/*
 * Drives the friends tab of MainActivity under Robolectric against the shared server object,
 * checking its rows, contact invites, friend profiles, parcelling and avatar change. Before each
 * test, world() registers two friends on the server, logs the user in with an address book that
 * mixes them with unregistered contacts, opens the friends tab and keeps its RecyclerView in list.
 * Rows are found by adapter position or by name through named(), which scrolls each row into sight
 * before reading it. Results are read back from views, from the ApplicationManager and
 * HeroesPreferenceHelper singletons and from the lines the server prints. The static helpers
 * phone(), row(), text(), drawable() and printed() are also used by InviteTest.
 */
package com.selvabex.myheroes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.chat.FriendChatDialogFragment;
import com.selvabex.myheroes.database.BaseContactItem;
import com.selvabex.myheroes.database.FriendData;
import com.selvabex.myheroes.database.UserContactsData;
import com.selvabex.myheroes.util.AddFriendContactsDialog;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs D1-D5: the friends tab, inviting a phone contact, a user's businesses, one's avatar. */
public class FriendsTest extends AppTestBase {

    /**
     * nextInt(900) gives 0 to 899, so the three digits after "+1555" run from 100 to 999, for
     * example "+1555417"; it is fixed once per class load.
     */
    private static final String BASE = "+1555" + (100 + new Random().nextInt(900));
    /**
     * Static, so numbering carries on across tests and across the classes that call phone().
     */
    private static int next;

    /**
     * Numbers and server ids kept from world() so the tests can match them in server output and
     * intents.
     */
    private String me, alice, pCarol, pCarol2, pPlumber, pFay;
    private MainActivity main;
    private RecyclerView list;

    /** A phone number no other test in this run gives out (the server stand-in lives on). */
    static String phone() {
        // Appends the counter padded to three digits: with BASE "+1555417" and next at 5 this
        // gives "+1555417005" and moves next to 6.
        return BASE + String.format("%03d", next++);
    }

    /** Dana, whose book holds two friends (Alice with a hero plumber, Bob with none) and Carol. */
    @Before
    public void world() throws Exception {
        // All numbers are taken before anyone registers, so each person's book can name the
        // others.
        String pMe = phone(), pAlice = phone(), pBob = phone();
        pCarol = phone(); pCarol2 = phone(); pPlumber = phone(); pFay = phone();
        // Alice's book holds her plumber business and Dana's own number, which is what makes her
        // count as Dana's friend; her id is kept for the chat checks.
        alice = server.register("dev" + pAlice, "Alice", pAlice, book("Quick Plumber", pPlumber, "Dana", pMe));
        server.register("dev" + pBob, "Bob", pBob, book("Dana", pMe));
        // substring keeps the last nine characters, so "+1555417005" becomes "b555417005"; the
        // profile test expects this rank of 3 to show the icons_hero_l drawable.
        server.setRank(alice, "b" + pPlumber.substring(pPlumber.length() - 9), 3);
        // Name and number pairs, the first being the user; Carol White is listed twice so the app
        // has to merge her two numbers into one contact, and Joe Mechanic is the number the own
        // profile shows as a business.
        me = logIn("Dana Cohen", pMe, "Alice Green", pAlice, "Bob Stone", pBob, "Carol White", pCarol,
                "Carol White", pCarol2, "Joe Mechanic", phone(), "Ed Young", phone(), "Fay Hall", pFay);
        // setup() takes the activity through create, start and resume so its tab views exist
        // before the click.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layoutFrien).performClick();
        // The friends tab fragment is tagged "2" and its root view is the list itself.
        list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("2").getView();
    }

    @Test
    public void friendsTabShowsMineFriendsWithTheirBusinessCountsAndPhoneContacts() {
        // Row 0 is always the user's own "Mine" row, which is why named() starts at 1.
        assertEquals("1", text(row(0), R.id.btnCount));
        assertEquals("Mine", text(row(0), R.id.txtUserName));
        assertEquals("1", text(friend("Alice Green"), R.id.btnCount));
        assertEquals("0", text(friend("Bob Stone"), R.id.btnCount));
        assertEquals(View.VISIBLE, contact("Carol White").findViewById(R.id.imgAdd).getVisibility());
        friend("Alice Green").findViewById(R.id.imgChat).performClick();
        // Tapping the chat icon on a friend row should open a chat dialog already tied to that
        // friend's server id.
        assertEquals(alice, ((FriendChatDialogFragment) shown("ChatFriend")).getCurrentChatFriendId());
    }

    @Test
    public void invitingAPhoneContactTextsAllHerNumbersThroughTheServerAndDropsHerRow() {
        // Taken before the click so the check below can expect exactly one row fewer, since
        // Carol's two numbers share one row.
        int rows = list.getAdapter().getItemCount();
        contact("Carol White").findViewById(R.id.imgAdd).performClick();
        // Both of Carol's numbers must be texted; only the first line is also checked for the
        // sender's name.
        waitFor("the server's SMS", () -> printed("SMS to " + pCarol + " (Carol White) from Dana Cohen")
                && printed("SMS to " + pCarol2 + " (Carol White)"));
        waitForTime("the row to go", () -> list.getAdapter().getItemCount() == rows - 1);
        // The saved book is loaded again from storage under that key, so this checks persistence
        // rather than the in-memory list.
        waitFor("the saved book to drop her", () -> UserContactsData.load(main, "UserContactsData").getFriendDataArr()
                .stream().noneMatch(f -> f.friendName.equals("Carol White")));
        // After the invite she moves into the virtual friend group, at its head.
        assertEquals("Carol White", ApplicationManager.instance().getVirtualFriendGroup().get(0).friendName);
    }

    @Test
    public void aPhoneContactPassedThroughAParcelKeepsHerNumbersStateAndIds() {
        // Carol's contact is copied through a Parcel to check that the write and read sides agree
        // field by field.
        FriendData carol = parcelled(ApplicationManager.instance().getBookFriendContact().stream()
                .filter(f -> f.friendName.equals("Carol White")).findFirst().get(), FriendData.CREATOR);
        // An id added after parcelling shows the copy got its own list: the expected text is both
        // numbers joined by a comma, state 6, and extra ids [6, 9].
        carol.addExtraId("9");
        assertEquals(pCarol + "," + pCarol2 + " 6 [6, 9]", carol.friendPhone + " " + carol.state + " " + carol.extraFriendId);
        BaseContactItem item = ApplicationManager.instance().getBookMixContact().stream()
                .filter(c -> c.name.equals("Carol White")).findFirst().get();
        // Set before parcelling so the copy must carry the selected flag too.
        item.selected = true;
        BaseContactItem copy = parcelled(item, BaseContactItem.CREATOR);
        // The copy's flat contacts count Carol's two numbers separately, giving 2.
        assertEquals(2, copy.getFlatContacts(copy).size());
        assertEquals("Carol White " + item.avatarId + " true", copy.charSequenceName + " " + copy.avatarId + " " + copy.selected);
    }

    /**
     * Writes the object, rewinds and reads it back with its CREATOR; without rewinding to 0 the
     * read would begin at the end of the written data.
     */
    private static <T extends Parcelable> T parcelled(T item, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void contactsInvitedInTurnAreEachTextedAndDropped() {
        // Two invites are fired before either is answered, so the list must drop both rows: one
        // fewer for each contact.
        int rows = list.getAdapter().getItemCount();
        contact("Carol White").findViewById(R.id.imgAdd).performClick();
        contact("Ed Young").findViewById(R.id.imgAdd).performClick();
        waitForTime("both rows to go", () -> list.getAdapter().getItemCount() == rows - 2);
        // A third invite after the first two finish must still reach the server.
        contact("Fay Hall").findViewById(R.id.imgAdd).performClick();
        waitFor("Fay's SMS", () -> printed("SMS to " + pFay + " (Fay Hall)"));
    }

    @Test
    public void aFriendsOwnAndEmptyProfilesShowTheirBusinessesOrTheAddHeroButton() {
        // Layout message opens a friend's profile dialog, tagged "dialog".
        friend("Alice Green").findViewById(R.id.layoutMessage).performClick();
        View profile = shown("dialog").getView();
        assertEquals("Alice Green", text(profile, R.id.headerText));
        // On a friend's profile the change-avatar icon is hidden; on one's own profile it is
        // visible.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.imgChange).getVisibility());
        ExpandableListView businesses = (ExpandableListView) profile.findViewById(R.id.allBusinessesList);
        // The child view is built straight from the adapter with no recycled view, so it does not
        // need the list to be laid out.
        View child = businesses.getExpandableListAdapter().getChildView(0, 0, true, null, businesses);
        assertEquals("Quick Plumber", text(child, R.id.businessName));
        assertEquals(R.drawable.icons_hero_l, drawable(child, R.id.imageRank));
        // Closing each profile lets the next click open a fresh "dialog" fragment.
        profile.findViewById(R.id.backLayout).performClick();

        row(0).findViewById(R.id.layoutMessage).performClick();
        profile = shown("dialog").getView();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.imgChange).getVisibility());
        businesses = (ExpandableListView) profile.findViewById(R.id.allBusinessesList);
        child = businesses.getExpandableListAdapter().getChildView(0, 0, true, null, businesses);
        assertEquals("Joe Mechanic", text(child, R.id.businessName));
        // One's own business row has no chat button.
        assertEquals(View.INVISIBLE, child.findViewById(R.id.chatButton).getVisibility());
        profile.findViewById(R.id.backLayout).performClick();

        friend("Bob Stone").findViewById(R.id.layoutMessage).performClick();
        profile = shown("dialog").getView();
        // Bob has no businesses, so the empty layout shows the add hero button instead of a list.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.extraLayoutEmpty).getVisibility());
        profile.findViewById(R.id.btnAddHero).performClick();
        waitFor("the add friends list", () -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AddFriendContactsDialog && f.isVisible()));
    }

    @Test
    public void fromAFriendsBusinessTheUserCallsItOpensItOrChatsWithTheFriend() {
        friend("Alice Green").findViewById(R.id.layoutMessage).performClick();
        ExpandableListView businesses = (ExpandableListView) shown("dialog").getView().findViewById(R.id.allBusinessesList);
        // The laid-out children start with the group header at index 0, so the business row
        // appears at index 1 only once the list has laid it out.
        waitForTime("the business row", () -> businesses.getChildCount() > 1);
        View child = businesses.getChildAt(1);

        child.findViewById(R.id.callButton).performClick();
        // The dial intent is taken from the activity's started-activity queue, which also removes
        // it.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The scheme-specific part is the URI's text after the scheme, here the plumber's number.
        assertEquals(pPlumber, call.getData().getSchemeSpecificPart());

        // A tap on the row body opens the business details dialog.
        child.findViewById(R.id.top).performClick();
        assertEquals("Quick Plumber", text(shown("dialog_show_business").getView(), R.id.textRealName));

        // The chat button opens a popup list; its first item is what starts the chat with Alice.
        child.findViewById(R.id.chatButton).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, 0, 0);
        assertEquals(alice, ((FriendChatDialogFragment) shown("ChatFriend")).getCurrentChatFriendId());
    }

    @Test
    public void changingOnesAvatarStoresItSendsItAndTheFriendsTabShowsItOnClosing() {
        row(0).findViewById(R.id.layoutMessage).performClick();
        View profile = shown("dialog").getView();
        profile.findViewById(R.id.imgChange).performClick();
        // avatar7 in the picker popup is expected to map to avatar type 7 and the
        // avatar_girl_2_blue_ name.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.avatar7).performClick();
        assertEquals(7, HeroesPreferenceHelper.instance().getUserAvatarType());
        assertEquals("avatar_girl_2_blue_", HeroesPreferenceHelper.instance().getUserAvatarName());
        // The profile shows the 100x100 drawable at once, while the tab row further down shows the
        // 50x50 one.
        assertEquals(R.drawable.avatar_girl_2_blue_100x100, drawable(profile, R.id.imgUser));
        waitFor("the server to keep it", () -> printed("avatar of user " + me + ": 7"));
        profile.findViewById(R.id.backLayout).performClick();
        // The tab row only updates after the profile closes, so the wait keeps reading row 0 until
        // its drawable changes.
        waitForTime("the friends tab to show it", () -> drawable(row(0), R.id.imgUser) == R.drawable.avatar_girl_2_blue_50x50);
    }

    // ---- helpers

    private Fragment shown(String tag) {
        // Waits until the fragment manager holds a fragment with that tag, then looks it up again
        // to return it.
        waitFor(tag, () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private View row(int position) {
        return row(list, position);
    }

    /** The row at that adapter position of the list, scrolled into sight. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // scrollToPosition only asks for a scroll, so the view holder can be missing until a
        // layout pass runs; the wait covers that.
        waitForTime("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View friend(String name) {
        return named(name, false);
    }

    private View contact(String name) {
        return named(name, true);
    }

    /** The friend's or phone contact's row (view type 6) of that name. */
    private View named(String name, boolean contact) {
        // Position 0 is the Mine row and is skipped; row(i) scrolls each row into sight, since
        // off-screen rows have no view holder.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            // Type 6 marks a phone contact row, so passing false picks friends and true picks
            // contacts; the first match by name wins.
            if ((list.getAdapter().getItemViewType(i) == 6) == contact && name.equals(text(row(i), R.id.txtUserName))) {
                return row(i);
            }
        }
        // An AssertionError makes a missing row fail the test with its name.
        throw new AssertionError("no row " + name);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int drawable(View parent, int id) {
        // Robolectric's drawable shadow reports the resource id the drawable was made from, which
        // lets tests compare drawables by id.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static boolean printed(String start) {
        // Matches by prefix, so callers can leave out the tail of a server line.
        return server.printed().stream().anyMatch(line -> line.startsWith(start));
    }
}
