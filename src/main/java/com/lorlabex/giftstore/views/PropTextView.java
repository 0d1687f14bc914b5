/*
 * Builds a small popup: a dark, rounded box of white text inside a group that spans the parent,
 * placed by margins and closed by a tap anywhere.
 */
package com.lorlabex.giftstore.views;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;

/**
 * A text box of w x h over the whole parent, at the place setLocationInWindow gives; any tap closes
 * it.
 */
public class PropTextView extends KGViewGroup {
    private final TextView textView;

    public PropTextView(SpannableString text, int w, int h) {
        super(KGTools.getActivity());
        textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        // The size unit is COMPLEX_UNIT_PX, so the scaled design size of 18 is used as pixels,
        // with no further density scaling by Android.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(18));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = KGGiftStore.realSize(12);
        textView.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.argb(230, 20, 20, 30));
        // The corner radius reuses the scaled padding, so the rounding matches the inset around
        // the text.
        bg.setCornerRadius(padding);
        textView.setBackground(bg);
        // w and h are the box's size in pixels.
        addView(textView, new LayoutParams(w, h));
    }

    /** The box's top-left corner, in the parent's coordinates. */
    public void setLocationInWindow(int x, int y) {
        LayoutParams params = (LayoutParams) textView.getLayoutParams();
        // Negative coordinates are clamped to 0, so x = -15 puts the box at the left edge; only
        // the left and top sides are clamped.
        params.leftMargin = Math.max(0, x);
        params.topMargin = Math.max(0, y);
        // Changing margin fields alone does not request a new layout; setting the params again
        // does.
        textView.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            closeCurrentWindow();
        }
        // Every event is consumed, including ACTION_DOWN, which is what lets the later ACTION_UP
        // reach this view; touches never pass to views below.
        return true;
    }
}
