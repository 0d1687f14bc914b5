/*
 * Draws a bitmap in place of its text range, then paints that text over it in white at 7 dp.
 * getSize reserves exactly the bitmap's width and leaves the font metrics untouched, so the line
 * height does not grow to fit the image.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.CalculateUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

public class ImageBackgroundSpan extends ReplacementSpan {

    private final Bitmap bitmap;

    private final int leftPadding;

    private final int rightPadding;

    private final int textSize;

    private final int color_2;

    private final Paint bitmapPaint;

    private final int offsetTop;

    public ImageBackgroundSpan(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        textSize = Utils.dp2px(context, 7);
        leftPadding = Utils.dp2px(context, 12);
        rightPadding = Utils.dp2px(context, 1);
        color_2 = ContextCompat.getColor(context, R.color.gss_rescolor_ffffff);
        bitmapPaint = new Paint();
        offsetTop = Utils.dp2px(context, 1);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        return bitmap.getWidth();
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // 绘制背景图
        canvas.drawBitmap(bitmap, x, bottom - top - bitmap.getHeight() + top, bitmapPaint);
        // 设置绘制文字的属性
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(color_2);
        float measureText = paint.measureText(text, start, end);
        // Starts at leftPadding plus CalculateUtils.dev of the free width, which is clamped at 0.
        // For example, a 120 px bitmap with 36 px and 3 px paddings and 40 px of text leaves 41
        // px.
        float sx = leftPadding + CalculateUtils.dev(Math.max(bitmap.getWidth() - leftPadding - rightPadding - measureText, 0.0f), 2.0);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Gives dev the gap between twice the text's middle (y+descent plus y+ascent) and twice
        // the line's (bottom+top). sy shifts the baseline by the result, then moves it 1 dp down.
        int dev = CalculateUtils.dev((y + fontMetricsInt.descent + y + fontMetricsInt.ascent) - (bottom + top), 2.0);
        int sy = y - dev + offsetTop;

        canvas.drawText(text.toString(), start, end, x + sx, sy, paint);

    }
}
