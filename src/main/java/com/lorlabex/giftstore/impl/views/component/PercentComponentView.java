package com.lorlabex.giftstore.impl.views.component;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class PercentComponentView extends RelativeLayout {

    private int width;
    private int height;
    private int baseWidth;
    private int baseHeight;

    public PercentComponentView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
    }

    /**
     * Must be called before getRelateWidth or getRelateHeight, because a zero base makes their
     * division meaningless.
     */
    protected void setBase(int baseWidth, int baseHeight) {
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
    }

    // Scales a size given in base units to the actual width
    protected int getRelateWidth(int baseSize) {
        // The product is computed as an int before widening. For example, 26 at width 544 over a
        // base of 272 gives 52.
        return (int) ((double) (baseSize * width) / baseWidth);
    }

    // Scales a size given in base units to the actual height
    protected int getRelateHeight(int baseSize) {
        return (int) ((double) (baseSize * height) / baseHeight);
    }
}
