package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * A text view that draws an outline of strokeWidth px in strokeColor under its text.
 */
public class StrokeTextView extends TextView {
    private int strokeWidth;
    private int strokeColor;
    private boolean drawingStroke;

    public StrokeTextView(Context context) {
        super(context);
    }

    public void setStroke(int width, int color) {
        this.strokeWidth = width;
        this.strokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth > 0) {
            ColorStateList colors = getTextColors();
            drawingStroke = true;
            setTextColor(strokeColor);
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(colors);
            drawingStroke = false;
        }
        super.onDraw(canvas);
    }

    /** The colour changes of onDraw ask for no new frame. */
    @Override
    public void invalidate() {
        if (!drawingStroke) {
            super.invalidate();
        }
    }
}
