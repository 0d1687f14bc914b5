package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The game box's buttons one under the other, as high as they need.
 */
public class LinearGameBoxView extends LinearLayout {
    public LinearGameBoxView(Context context) {
        this(context, null);
    }

    public LinearGameBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
