package com.selvabex.myheroes.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selvabex.myheroes.HeroesApp;

/**
 * Static helpers shared by the screens.
 */
public class CommonUtilities {

    private static final String TAG = "CommonUtilities";

    /**
     * The user's own avatar always takes this colour, so type 1 gives "avatar_boy_2_blue_", the
     * stored default of userAvatarName.
     */
    private static final String USER_AVATAR_COLOR = "blue";

    /**
     * The avatar shown for a missing or unknown avatar name.
     */
    private static final String DEFAULT_AVATAR_NAME = "avatar_boy_2_blue_";

    /**
     * True while MainActivity is started, that is while the app's screens are in front.
     */
    public static boolean isApplicationRunning(Context context) {
        return HeroesApp.getInstance().isInForeground();
    }

    /**
     * Maps the current user's avatar types 1 to 10 to a name prefix ending with an underscore,
     * with the same faces as ApplicationManager.getUserAvatarResourceString: type 1 is boy_2 and
     * type 2 is boy_1. Unknown types get boy_1.
     */
    public static String getUserAvatarResourceString(int avatarType) {
        String avatarName;
        switch (avatarType)
        {
            case 1: avatarName = "avatar_boy_2_" + USER_AVATAR_COLOR + "_"; break;
            case 2: avatarName = "avatar_boy_1_" + USER_AVATAR_COLOR + "_"; break;
            case 3: avatarName = "avatar_boy_3_" + USER_AVATAR_COLOR + "_"; break;
            case 4: avatarName = "avatar_boy_4_" + USER_AVATAR_COLOR + "_"; break;
            case 5: avatarName = "avatar_boy_5_" + USER_AVATAR_COLOR + "_"; break;
            case 6: avatarName = "avatar_girl_1_" + USER_AVATAR_COLOR + "_"; break;
            case 7: avatarName = "avatar_girl_2_" + USER_AVATAR_COLOR + "_"; break;
            case 8: avatarName = "avatar_girl_3_" + USER_AVATAR_COLOR + "_"; break;
            case 9: avatarName = "avatar_girl_4_" + USER_AVATAR_COLOR + "_"; break;
            case 10: avatarName = "avatar_girl_5_" + USER_AVATAR_COLOR + "_"; break;
            default:
                avatarName = "avatar_boy_1_" + USER_AVATAR_COLOR + "_";
                break;
        }
        return avatarName;
    }

    /**
     * Drawable id of avatarName + size, e.g. "avatar_girl_3_red_" and "50x50". A null, empty or
     * unknown name gives the default avatar in that size.
     */
    public static int getAvatarResource(Context context, String avatarName, String size) {
        int resId = 0;
        if (avatarName != null && !avatarName.isEmpty()) {
            resId = context.getResources().getIdentifier(avatarName + size, "drawable", context.getPackageName());
        }
        if (resId == 0) {
            resId = context.getResources().getIdentifier(DEFAULT_AVATAR_NAME + size, "drawable", context.getPackageName());
        }
        return resId;
    }

    /**
     * The installed versionName, or "" when the package cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "getAppVersionName: " + e.getMessage());
            return "";
        }
    }

    /**
     * Opens the messaging app with a new message to the given number.
     */
    public static void makeTelSms(Context context, String phone) {
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phone));
            context.startActivity(smsIntent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "makeTelSms: " + e.getMessage());
        }
    }

    /**
     * Opens the dialer with the first number of a comma separated list, e.g. "555,777" dials
     * 555. With no number ("") the dialer opens empty.
     */
    public static void makeTelCall(Context context, String numbers) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        if (numbers != null) {
            for (String number : numbers.split(",")) {
                if (!number.trim().isEmpty()) {
                    callIntent.setData(Uri.fromParts("tel", number.trim(), null));
                    break;
                }
            }
        }
        try {
            context.startActivity(callIntent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "makeTelCall: " + e.getMessage());
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
