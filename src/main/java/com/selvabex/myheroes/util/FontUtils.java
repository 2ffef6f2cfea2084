package com.selvabex.myheroes.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

/**
 * Applies the app's font faces, kept in assets/fonts, to text views. Each face is read from
 * assets once and then reused.
 */
public class FontUtils {

    public enum Font {
        ROBOTO_LIGHT("fonts/Roboto-Light.ttf"),
        ROBOTO_REGULAR("fonts/Roboto-Regular.ttf"),
        ROBOTO_MEDIUM("fonts/Roboto-Medium.ttf"),
        ROBOTO_BOLD("fonts/Roboto-Bold.ttf"),
        GOCHI_HAND_REGULAR("fonts/GochiHand-Regular.ttf");

        private final String assetPath;

        Font(String assetPath) {
            this.assetPath = assetPath;
        }
    }

    private static final Map<Font, Typeface> sTypefaces = new EnumMap<Font, Typeface>(Font.class);

    private static synchronized Typeface getTypeface(View view, Font font) {
        Typeface typeface = sTypefaces.get(font);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(view.getContext().getAssets(), font.assetPath);
            sTypefaces.put(font, typeface);
        }
        return typeface;
    }

    /**
     * Sets the face on a TextView (and its subclasses: EditText, Button ...). Any other view,
     * such as an ImageView, is left as it is.
     */
    public static void setFontForTextView(View view, Font font) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(getTypeface(view, font));
        }
    }

    /**
     * Sets the face on every TextView inside the group, at any depth.
     */
    public static void setFontForChilds(ViewGroup viewGroup, Font font) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                setFontForChilds((ViewGroup) child, font);
            } else {
                setFontForTextView(child, font);
            }
        }
    }
}
