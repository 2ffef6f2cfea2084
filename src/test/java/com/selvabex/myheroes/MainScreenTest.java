/*
 * Opens MainActivity for a logged-in user and checks the home, friends and help tabs, the floating
 * search button, the unread badge, the options menu, leaving with back, and the home and help tab
 * contents. open() registers a friend with a business on the server, logs the user in and starts
 * the activity; unreadCounterBadge splits these steps so a push can be handled before the activity
 * starts. Tabs are found by the fragment tags "0", "2" and "3", and popups through Robolectric's
 * record of the latest popup window. After each click the tests call waitFor with a condition that
 * is already true, so they go on once that call returns.
 */
package com.selvabex.myheroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvabex.myheroes.admin.AboutDialogFragment;
import com.selvabex.myheroes.admin.FeedbackDialogFragment;
import com.selvabex.myheroes.admin.InviteDialogFragment;
import com.selvabex.myheroes.admin.NotificationListDialogFragment;
import com.selvabex.myheroes.admin.QuickGuideFragment;
import com.selvabex.myheroes.chat.ChatUsersDialogFragment;
import com.selvabex.myheroes.friends.PartFriendsFragment;
import com.selvabex.myheroes.gcm.GcmIntentServicePlay;
import com.selvabex.myheroes.search.PartSearchFragment;
import com.selvabex.myheroes.search.SearchDialogFragment;
import com.selvabex.myheroes.util.AddFriendContactsDialog;
import com.selvabex.myheroes.util.TextViewClickMovement;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs B1-B6: the main screen as a logged-in user opens it. */
public class MainScreenTest extends AppTestBase {

    /**
     * Dana's number is used both to register her and to put her in the user's book, which makes
     * her the user's friend.
     */
    private static final String DANA = "+13125559102";

    /**
     * Set by logInAnn; the push in unreadCounterBadge names Dana by this server id.
     */
    private String danaId;

    /** Dana is a friend with a business; the user has one of his own. */
    private MainActivity open() throws Exception {
        logInAnn();
        return start();
    }

    private void logInAnn() throws Exception {
        // Dana's own book holds Luigi Plumber, which becomes her business.
        danaId = server.register("t-main-dana", "Dana Friend", DANA, book("Luigi Plumber", "+13125559112"));
        // Ann's book pairs Dana with Mario Plumber, the user's own business.
        logIn("Ann Lee", "+13125559101", "Dana Friend", DANA, "Mario Plumber", "+13125559111");
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start and resume so its tabs and views exist.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("main screen", () -> true);
        return activity;
    }

    private static Fragment tab(MainActivity a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        // Only a visible fragment counts, so an added but hidden tab gives null and the instanceof
        // checks fail.
        return f != null && f.isVisible() ? f : null;
    }

    private static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        waitFor("click", () -> true);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void tabsAndFloatingSearchButton() throws Exception {
        MainActivity a = open();
        Fragment home = tab(a, "0");
        assertTrue(home instanceof PartSearchFragment);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fabButton).getVisibility());

        click(a, R.id.layoutFrien);
        assertTrue(tab(a, "2") instanceof PartFriendsFragment);
        // On the friends tab the search button is hidden.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.fabButton).getVisibility());

        click(a, R.id.layoutHelp);
        assertTrue(tab(a, "3") instanceof QuickGuideFragment);

        click(a, R.id.layoutHome);
        home = tab(a, "0");
        assertTrue(home instanceof PartSearchFragment);
        click(a, R.id.layoutHome); // the shown tab is not loaded again
        assertSame(home, tab(a, "0"));

        click(a, R.id.fabButton);
        // The floating button opens a search dialog tagged "dialog".
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("dialog") instanceof SearchDialogFragment);
    }

    @Test
    public void unreadCounterBadge() throws Exception {
        logInAnn();
        // Onboarding left the support user's first message unread; a thank-you push from Dana
        // arrives while the app is closed and is stored unread.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", new JSONObject()
                .put("Type", "14").put("UserId", danaId).put("Username", "Dana Friend").put("PhoneNumber", DANA).toString());
        // The service handles the push before the activity starts, so the badge must count it on
        // first show.
        Robolectric.buildIntentService(GcmIntentServicePlay.class, push).create().handleIntent();
        MainActivity a = start();

        View badge = a.findViewById(R.id.layoutCounter);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The count of 2 is the unread support message plus Dana's push.
        assertEquals("2", ((TextView) a.findViewById(R.id.textCounter)).getText().toString());
        assertEquals(R.drawable.chat_notification,
                shadowOf(((android.widget.ImageView) a.findViewById(R.id.imgCounter)).getDrawable()).getCreatedFromResId());

        badge.performClick(); // opens the options menu, with the counts on Chat and Notification
        // The badge opens the same options menu as the option icon.
        ListView menu = popup().getContentView().findViewById(R.id.menuList);
        // Row 0 is Chat, row 1 Invite Friends and row 2 Notification; each unread item counts 1,
        // and row 1 hides its counter.
        View chatRow = menu.getAdapter().getView(0, null, menu);
        View notificationRow = menu.getAdapter().getView(2, null, menu);
        assertEquals("1", ((TextView) chatRow.findViewById(R.id.counter)).getText().toString());
        assertEquals("1", ((TextView) notificationRow.findViewById(R.id.counter)).getText().toString());
        assertEquals(View.INVISIBLE, menu.getAdapter().getView(1, null, menu).findViewById(R.id.counter).getVisibility());
    }

    @Test
    public void optionsMenuOpensEachScreen() throws Exception {
        MainActivity a = open();
        // tags, screens and names run in step by menu position: Chat uses its own tag, the other
        // four screens use "dialog".
        String[] tags = {MainActivity.FRAGMENT_CHAT_FRIENDS_LIST_TAG_VAL, "dialog", "dialog", "dialog", "dialog"};
        List<Class<?>> screens = Arrays.<Class<?>>asList(ChatUsersDialogFragment.class, InviteDialogFragment.class,
                NotificationListDialogFragment.class, FeedbackDialogFragment.class, AboutDialogFragment.class);
        String[] names = {"Chat", "Invite Friends", "Notification", "Feedback", "About"};
        for (int i = 0; i < 5; i++) {
            // The menu is opened again on each pass because picking an item closes it.
            click(a, R.id.imgOption);
            PopupWindow window = popup();
            assertTrue(window.isShowing());
            ListView menu = window.getContentView().findViewById(R.id.menuList);
            View row = menu.getAdapter().getView(i, null, menu);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
            // The row view, position and id passed in stand for a tap on menu row i.
            menu.performItemClick(row, i, i);
            waitFor("screen " + names[i], () -> true);
            assertFalse(window.isShowing());
            Fragment shown = a.getSupportFragmentManager().findFragmentByTag(tags[i]);
            assertTrue(names[i] + " opened " + shown, screens.get(i).isInstance(shown));
        }
    }

    @Test
    public void backFromHomeAsksBeforeLeaving() throws Exception {
        MainActivity a = open();
        click(a, R.id.layoutFrien);
        a.onBackPressed(); // back on another tab goes home
        assertTrue(tab(a, "0") instanceof PartSearchFragment);
        click(a, R.id.layoutHelp);
        a.onBackPressed();
        assertTrue(tab(a, "0") instanceof PartSearchFragment);

        // Back on home asks before leaving: Stay closes the question and the activity goes on,
        // Leave closes it and finishes the activity.
        a.onBackPressed();
        PopupWindow question = popup();
        assertTrue(question.isShowing());
        question.getContentView().findViewById(R.id.btnStay).performClick();
        assertFalse(question.isShowing());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        question = popup();
        question.getContentView().findViewById(R.id.btnLeave).performClick();
        assertFalse(question.isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void homeTabPopularCategoriesAndInviteRow() throws Exception {
        MainActivity a = open();
        RecyclerView list = (RecyclerView) tab(a, "0").getView();
        // Without a measure and layout pass the RecyclerView has no view holders; 480 by 4000
        // pixels is tall enough to lay out all five rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // title, three rows of two popular categories with the invite row at position 4
        assertEquals(5, list.getAdapter().getItemCount());
        View title = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Hi Ann, what are you looking for?", ((TextView) title.findViewById(R.id.textMessage)).getText().toString());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Plumber", ((TextView) row.findViewById(R.id.descriptionLeft)).getText().toString());
        assertEquals("Electrician", ((TextView) row.findViewById(R.id.descriptionRight)).getText().toString());

        // The right tile of the first category row is Electrician.
        row.findViewById(R.id.imgRight).performClick();
        waitFor("search", () -> true);
        Fragment search = a.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(search instanceof SearchDialogFragment);
        // The search gets the category id, name and the popular trigger as fragment arguments.
        assertEquals("2", search.getArguments().getString("categoryId"));
        assertEquals("Electrician", search.getArguments().getString("categoryName"));
        assertEquals("popular", search.getArguments().getString("openTrigger"));
        // Waits until the server has logged the search for that category.
        waitFor("the search to run", () -> server.printed().contains("search 'Electrician' at 39.78,-89.65 -> Electrician"));
        ((SearchDialogFragment) search).dismiss();
        waitFor("search closed", () -> true);

        // Position 4 is the invite row, and its button opens the add-friends dialog under the
        // "dialog" tag.
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.btnInvite).performClick();
        waitFor("invite", () -> true);
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("dialog") instanceof AddFriendContactsDialog);
    }

    @Test
    public void helpTabQuestionsAndAnswers() throws Exception {
        MainActivity a = open();
        click(a, R.id.layoutHelp);
        ExpandableListView questions = tab(a, "3").getView().findViewById(R.id.expandableListView);
        // Seven questions are listed, all starting closed.
        assertEquals(7, questions.getExpandableListAdapter().getGroupCount());
        assertEquals("How does it work?", questions.getExpandableListAdapter().getGroup(0));
        assertFalse(questions.isGroupExpanded(0));
        // Flat position 0 is the first group header, so this tap expands it.
        questions.performItemClick(null, 0, 0); // a tap on the question opens its answer
        assertTrue(questions.isGroupExpanded(0));
        // The answer view is built straight from the adapter, which does not need layout.
        TextView answer = questions.getExpandableListAdapter().getChildView(0, 0, true, null, questions)
                .findViewById(R.id.txtAnswer);
        assertTrue(answer.getText().toString().startsWith("My Heroes:"));
        // The answer text uses TextViewClickMovement as its movement method.
        assertTrue(answer.getMovementMethod() instanceof TextViewClickMovement);
    }
}
