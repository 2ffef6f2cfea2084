package com.selvabex.myheroes.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ReducedLineSpacingTextView extends TextView {

    public ReducedLineSpacingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ReducedLineSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReducedLineSpacingTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // When the line height is smaller than the font height, the last line
        // would be clipped, so the missing height is added back.
        int truncated = getPaint().getFontMetricsInt(null) - getLineHeight();
        // Example: font spacing of 20 px with a line height of 16 px adds 4 px. When lines are at
        // least as tall as the font, the measured height stays unchanged.
        if (truncated > 0) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight()
                    + truncated);
        }
    }

}
