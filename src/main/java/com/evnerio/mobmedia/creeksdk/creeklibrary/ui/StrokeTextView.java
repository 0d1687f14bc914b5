/*
 * A TextView whose every constructor adds a black shadow with radius 3 and no offset, so the
 * shadow spreads evenly around the glyphs. setStrokeText only sets the text.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * A TextView whose text has a dark outline (a tight shadow around the glyphs).
 */
public class StrokeTextView extends TextView {

    public StrokeTextView(Context context) {
        super(context);
        // Zero dx and dy keep the shadow centred. Views inflated from XML get the same shadow
        // through the two- and three-argument constructors.
        setShadowLayer(3f, 0f, 0f, Color.BLACK);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setShadowLayer(3f, 0f, 0f, Color.BLACK);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setShadowLayer(3f, 0f, 0f, Color.BLACK);
    }

    public void setStrokeText(String text) {
        setText(text);
    }
}
