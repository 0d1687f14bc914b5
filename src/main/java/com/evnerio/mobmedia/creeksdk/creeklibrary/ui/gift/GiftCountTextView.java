/*
 * A TextView subclass with only the code and XML-inflation constructors, adding no behaviour of
 * its own.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The combo button's gift count.
 */
public class GiftCountTextView extends TextView {
    public GiftCountTextView(Context context) {
        super(context);
    }

    public GiftCountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
