package com.lorlabex.giftstore.views;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.TextSwitcher;

/**
 * A TextSwitcher that the store builds in code: setText slides from one text to the next with the
 * in and out animations given.
 */
public class KGTextSwitcher extends TextSwitcher {

    public KGTextSwitcher(Context context) {
        super(context);
    }

    /** Shows text in the next view at textSize px. */
    public void setText(CharSequence text, int textSize) {
        ((TextView) getNextView()).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setText(text);
    }
}
