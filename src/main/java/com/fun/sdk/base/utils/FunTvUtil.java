package com.fun.sdk.base.utils;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

public final class FunTvUtil {

    /**
     * Sets the text, shrinking the text size a pixel at a time until its lines fit the given
     * width and height (paddings taken off).
     */
    public static void autoFitMoreLine(TextView textView, String text, int width, int height) {
        int innerWidth = width - textView.getPaddingLeft() - textView.getPaddingRight();
        int innerHeight = height - textView.getPaddingTop() - textView.getPaddingBottom();
        TextPaint paint = new TextPaint(textView.getPaint());
        float size = textView.getTextSize();
        while (size > 1 && innerWidth > 0) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(text, paint, innerWidth, Layout.Alignment.ALIGN_NORMAL,
                    textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), false);
            if (layout.getHeight() <= innerHeight) {
                break;
            }
            size--;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        textView.setText(text);
    }
}
