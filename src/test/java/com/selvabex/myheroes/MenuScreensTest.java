/*
 * Drives the options menu of MainActivity to the feedback and about screens, then checks what each
 * screen shows and which intents its controls start. Both tests go through open. It logs in
 * through AppTestBase, builds the main activity and picks a menu entry by position. It then
 * requires the fragment tagged "dialog" to be of the expected class and returns that fragment's
 * view. The activity is kept in the main field so that intents it starts can be read afterwards.
 */
package com.selvabex.myheroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.selvabex.myheroes.admin.AboutDialogFragment;
import com.selvabex.myheroes.admin.FeedbackDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs G1 and G2: the Feedback and About screens of the options menu. */
public class MenuScreensTest extends AppTestBase {

    /**
     * Set by open and read by the feedback test, whose chooser intent is started from this
     * activity rather than from the application.
     */
    private MainActivity main;

    /**
     * position is the index handed to menuItem: 3 opens feedback and 4 opens about in these tests.
     * The assertion message prints the fragment found, or "null", so a wrong index shows which
     * screen opened instead.
     */
    private View open(int position, Class<?> screen) throws Exception {
        logIn("Dana Cohen", PushTest.phone());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        menuItem(main, position);
        Object shown = main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(String.valueOf(shown), screen.isInstance(shown));
        return ((android.support.v4.app.Fragment) shown).getView();
    }

    private static TextView text(View v, int id) {
        return (TextView) v.findViewById(id);
    }

    @Test
    public void feedbackIsWrittenInAMailApp() throws Exception {
        View v = open(3, FeedbackDialogFragment.class);
        assertEquals("Ver: 1.0", text(v, R.id.versionText).getText().toString());
        v.findViewById(R.id.btnSend).performClick();

        // The send button wraps the SENDTO intent in a chooser, so the mail intent is unwrapped
        // from EXTRA_INTENT. The address is read as the scheme-specific part of the mailto data.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("contact@sample-app.example", mail.getData().getSchemeSpecificPart());
        assertEquals("My Heroes feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aboutShowsTheAppAndOpensItsLinks() throws Exception {
        View v = open(4, AboutDialogFragment.class);
        assertEquals("About", text(v, R.id.headerText).getText().toString());
        assertEquals("Ver: 1.0", text(v, R.id.versionText).getText().toString());
        assertTrue(text(v, R.id.aboutText).getText().toString().startsWith("What is Heroes?\nMy Heroes is a social app"));

        TextView privacy = text(v, R.id.txtPrivacy);
        // The privacy text carries its link as a URLSpan. Clicking the first span starts the view
        // intent through the application, so that intent is read from the application's shadow,
        // not the activity's.
        URLSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), URLSpan.class);
        links[0].onClick(privacy);
        Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://www.sample-app.example/#!privacy/mib1m", browse.getDataString());
    }
}
