package com.selvabex.myheroes.util;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method for text with links that does not open the links itself: a tap on a link and a
 * long press on the text are reported to the listener, which decides what to do.
 */
public class TextViewClickMovement extends LinkMovementMethod {

    public enum LinkType {
        /** tel: link */
        PHONE,
        /** http: or https: link */
        WEB_URL,
        /** mailto: link */
        EMAIL_ADDRESS,
        /** any other link */
        NONE
    }

    public interface OnTextViewClickMovementListener {
        /**
         * linkText is the link's text as shown in the TextView.
         */
        void onLinkClicked(String linkText, LinkType linkType);

        /**
         * text is the whole text of the long-pressed TextView.
         */
        void onLongClick(String text);
    }

    private final OnTextViewClickMovementListener mListener;
    private final GestureDetector mGestureDetector;
    private TextView mWidget;
    private Spannable mBuffer;

    /**
     * One instance may serve many TextViews; it must be created on the UI thread.
     */
    public TextViewClickMovement(OnTextViewClickMovementListener listener, Context context) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new SimpleOnGestureListener());
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        mWidget = widget;
        mBuffer = buffer;
        mGestureDetector.onTouchEvent(event);
        return false;
    }

    private class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            URLSpan link = getLinkAt(event);
            if (link != null) {
                String linkText = mBuffer.subSequence(mBuffer.getSpanStart(link), mBuffer.getSpanEnd(link)).toString();
                mListener.onLinkClicked(linkText, getLinkType(link.getURL()));
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            mListener.onLongClick(mWidget.getText().toString());
        }
    }

    /**
     * The link under the touch point, or null when the text there is no link.
     */
    private URLSpan getLinkAt(MotionEvent event) {
        int x = (int) event.getX() - mWidget.getTotalPaddingLeft() + mWidget.getScrollX();
        int y = (int) event.getY() - mWidget.getTotalPaddingTop() + mWidget.getScrollY();

        Layout layout = mWidget.getLayout();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);

        URLSpan[] links = mBuffer.getSpans(offset, offset, URLSpan.class);
        return (links.length > 0) ? links[0] : null;
    }

    private static LinkType getLinkType(String url) {
        if (url.startsWith("tel:")) {
            return LinkType.PHONE;
        } else if (url.startsWith("mailto:")) {
            return LinkType.EMAIL_ADDRESS;
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            return LinkType.WEB_URL;
        }
        return LinkType.NONE;
    }
}
