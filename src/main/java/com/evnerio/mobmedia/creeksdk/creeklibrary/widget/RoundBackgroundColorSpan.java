/*
 * Draws a span of text as a rounded colored badge with its own text size and color, with
 * horizontal padding and side margins around it. getSize reports the widened width so the line
 * leaves room, and draw paints the background box and then the text inside it at the same size.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

/**
 * 自定义圆角背景的 ColorSpan
 */
public class RoundBackgroundColorSpan extends ReplacementSpan {
    private final int mBgColor;      // 背景颜色
    private final int mTextColor;    // 文字颜色
    private final int mPaddingHorizontal;  // 文字水平内边距
    private final int mMarginLeft;   // 左边距
    private final int mMarginRight;  // 右边距

    private final int mTextSize;  // 文字大小

    private final Context context;

    /**
     * Padding and both margins are fixed at 4dp, converted to pixels once here.
     */
    public RoundBackgroundColorSpan(Context c,int bgColor, int textColor, int textSize) {
        context = c;
        mBgColor = bgColor;
        mTextColor = textColor;
        mTextSize = textSize;
        mPaddingHorizontal = Utils.dp2px(context,4);
        mMarginLeft = Utils.dp2px(context,4);
        mMarginRight = Utils.dp2px(context,4);
    }

    /**
     * Width is the text width at mTextSize plus padding on both sides plus both margins; if 4dp is
     * 8px, a 30px text takes 30 + 16 + 8 + 8 = 62px. fm is left untouched, so the line height does
     * not change.
     */
    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end, Paint.FontMetricsInt fm) {

        // 设置文字大小
        paint.setTextSize(mTextSize);
        // 计算文本宽度
        return (int)paint.measureText(text.toString(), start, end)
                + (2 * mPaddingHorizontal) + mMarginLeft + mMarginRight;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {

        int paddingVer = Utils.dp2px(context,2);
        int margin = Utils.dp2px(context,1);

        paint.setTextSize(mTextSize);
        paint.setAntiAlias(true);  // 抗锯齿
        RectF rect = new RectF();
        rect.left = (int)x + mMarginLeft;

        // 计算背景的垂直留白用于垂直居中
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Half of the line height left after subtracting the font's descent-to-top height;
        // insetting by it at top and bottom centers the box, and the 1dp margin grows it back
        // slightly.
        int centerY = (bottom - top - fm.descent + fm.top) / 2;

        rect.top = top + centerY - margin;
        rect.bottom = bottom - centerY + margin;
        rect.right = rect.left + (int)paint.measureText(text.toString(), start, end)
                + (2 * mPaddingHorizontal);

        // 绘制圆角背景
        paint.setColor(mBgColor);
        // The corner radius is sized from the text size plus twice the 2dp vertical padding.
        float cornerRadius = paddingVer * 2 + mTextSize;
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);


        paint.setColor(mTextColor);

        // Shifts the line baseline by (ascent + descent) / 4 in integer steps: ascent -28 and
        // descent 8 give (36 / 2 - 28) / 2 = -5, moving the text 5px up.
        float baseline = y + ((fm.descent - fm.ascent) / 2 + fm.ascent) / 2 ;
        // The text starts after the left margin and padding, inside the box drawn above.
        canvas.drawText(text.toString(), start, end, x + mPaddingHorizontal + mMarginLeft, baseline, paint);

    }
}
