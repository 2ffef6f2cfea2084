/*
 * Checks that the message pop-up raised by the phone-entry screen lays out its whole text, using
 * native graphics so that text measurement is real. The test runs the splash screen into
 * EnterPhoneNumber and submits two bad entries through done. After each one, showsWhole reads the
 * latest dialog, compares its text, requires the laid-out height to fit the view and dismisses it
 * before the next entry. The class runs under its own Robolectric runner instead of extending
 * AppTestBase.
 */
package com.selvabex.myheroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selvabex.myheroes.start.EnterPhoneNumber;
import com.selvabex.myheroes.start.SplashScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 14: the message pop-up (AlertDialogManager.showVivaVoceMessage) at its real width, with
 * real text metrics. Its own sandbox, so it starts no server stand-in: these messages need none.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagePopupTest {

    /**
     * Done is sent as the keyboard's IME action on the phone field. The main looper is then idled
     * so that the dialog is posted and showing before the caller reads it.
     */
    private static void done(Activity enter, String name, String phone) {
        ((EditText) enter.findViewById(R.id.userName)).setText(name);
        EditText number = enter.findViewById(R.id.phoneNumber);
        number.setText(phone);
        number.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void showsWhole(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.seedText);
        assertEquals(message, text.getText().toString());
        // A layout taller than the view means that lines were cut off at the bottom.
        assertTrue(message + " shows whole", text.getLayout().getHeight() <= text.getHeight());
        dialog.findViewById(R.id.btnApprove).performClick();
        // One second of looper time lets the dismissal finish before the next submission raises a
        // new dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void phoneScreenMessagesShowWhole() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // uptime of a device
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The phone screen is built from the intent the splash screen started, so it receives the
        // extras of a real launch.
        Activity enter = Robolectric.buildActivity(EnterPhoneNumber.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        done(enter, "", "5551234");
        showsWhole("Missing Name");
        done(enter, "Dana", "12");
        showsWhole("Wrong phone number");
    }
}
