/*
 * Places each button by absolute left and top margins in a frame, converting the server's dp
 * values to pixels at screen density times a scale.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The game box's buttons where the server places them: x, y, w and h in dp, scaled.
 */
public class FrameGameBoxView extends FrameLayout {
    public FrameGameBoxView(Context context) {
        this(context, null);
    }

    public FrameGameBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void layoutButton(View view, int x, int y, int w, int h, float scale, boolean add) {
        // A scale of 0 or less counts as 1. Example: density 2 and scale 1.5 give 3, so x 10
        // becomes a 30 px margin; the casts truncate.
        float density = getResources().getDisplayMetrics().density * (scale > 0 ? scale : 1f);
        LayoutParams params = new LayoutParams((int) (w * density), (int) (h * density));
        params.leftMargin = (int) (x * density);
        params.topMargin = (int) (y * density);
        // add is true for a new child; false only repositions a view already in the frame.
        if (add) {
            addView(view, params);
        } else {
            view.setLayoutParams(params);
        }
    }
}
