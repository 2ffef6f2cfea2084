package com.selvabex.myheroes.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Depth animation: the page leaving to the left slides out as usual, while the next page fades
 * in and grows from 75% size behind it.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) {
            // Far off screen to the left.
            view.setAlpha(0);
        } else if (position <= 0) {
            // The page moving out to the left keeps the default slide.
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position <= 1) {
            // The page coming in from the right: it fades in and is held in place against the
            // default slide, growing from MIN_SCALE to full size.
            view.setAlpha(1 - position);
            view.setTranslationX(pageWidth * -position);
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            // Far off screen to the right.
            view.setAlpha(0);
        }
    }
}
