package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A warning over the live page that goes after 3 s (why the float player can't start).
 */
public class LiveFloatWarnView extends TextView {
    private static final long SHOW_TIME = 3000;
    private final Runnable hide = () -> setVisibility(GONE);

    public LiveFloatWarnView(Context context) {
        super(context);
    }

    public LiveFloatWarnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showWarning(String text) {
        setText(text);
        setVisibility(VISIBLE);
        removeCallbacks(hide);
        postDelayed(hide, SHOW_TIME);
    }
}
