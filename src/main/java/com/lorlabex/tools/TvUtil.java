package com.lorlabex.tools;

import android.graphics.Paint;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Sets a text and shrinks its size, from the size the view's paint has now, until it fits a box
 * of w by h pixels (the box of the view's layout params, less the view's padding). A side of 0 or
 * less (WRAP_CONTENT, MATCH_PARENT) doesn't limit. The text never grows past the starting size.
 */
public final class TvUtil {
    private static final float MIN_TEXT_SIZE = 1f;

    /** On one line. */
    public static void autoFitText(TextView tv, CharSequence text, float w, float h) {
        fitOneLine(tv, text, inner(w, tv.getPaddingLeft() + tv.getPaddingRight()),
                inner(h, tv.getPaddingTop() + tv.getPaddingBottom()));
    }

    /** On one line, with the view's padding and font padding taken away. */
    public static void autoFitTextWithNoPadding(TextView tv, CharSequence text, float w, float h) {
        noPadding(tv);
        fitOneLine(tv, text, w, h);
    }

    /** On one line; text given as a String is read as HTML. */
    public static void autoFitHtml(TextView tv, CharSequence html, float w, float h) {
        autoFitText(tv, fromHtml(html), w, h);
    }

    /** Only the width limits. */
    public static void autoWidthFitTextSize(TextView tv, CharSequence text, float w) {
        fitOneLine(tv, text, inner(w, tv.getPaddingLeft() + tv.getPaddingRight()), 0);
    }

    /** Wrapped over as many lines as the height takes; returns the number of lines. */
    public static int autoFitMoreLine(TextView tv, CharSequence text, float w, float h) {
        return fitLines(tv, text, inner(w, tv.getPaddingLeft() + tv.getPaddingRight()),
                inner(h, tv.getPaddingTop() + tv.getPaddingBottom()));
    }

    public static int autoFitMoreLineWithNoPadding(TextView tv, CharSequence text, float w, float h) {
        noPadding(tv);
        return fitLines(tv, text, w, h);
    }

    public static int autoFitMoreLineHtml(TextView tv, CharSequence html, float w, float h) {
        return autoFitMoreLine(tv, fromHtml(html), w, h);
    }

    private static float inner(float side, int padding) {
        return side <= 0 ? 0 : Math.max(1, side - padding);
    }

    private static void noPadding(TextView tv) {
        tv.setPadding(0, 0, 0, 0);
        tv.setIncludeFontPadding(false);
    }

    private static CharSequence fromHtml(CharSequence html) {
        if (html == null || html instanceof Spanned) {
            return html;
        }
        return Html.fromHtml(html.toString());
    }

    private static void fitOneLine(TextView tv, CharSequence text, float w, float h) {
        CharSequence shown = text == null ? "" : text;
        TextPaint probe = new TextPaint(tv.getPaint());
        float size = probe.getTextSize();
        while (size > MIN_TEXT_SIZE) {
            probe.setTextSize(size);
            Paint.FontMetrics fm = probe.getFontMetrics();
            float height = tv.getIncludeFontPadding() ? fm.bottom - fm.top : fm.descent - fm.ascent;
            if ((w <= 0 || Layout.getDesiredWidth(shown, probe) <= w) && (h <= 0 || height <= h)) {
                break;
            }
            size--;
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, MIN_TEXT_SIZE));
        tv.setText(shown);
    }

    private static int fitLines(TextView tv, CharSequence text, float w, float h) {
        CharSequence shown = text == null ? "" : text;
        TextPaint probe = new TextPaint(tv.getPaint());
        float size = probe.getTextSize();
        int maxLines = tv.getMaxLines() > 0 ? tv.getMaxLines() : Integer.MAX_VALUE;
        Layout layout;
        while (true) {
            probe.setTextSize(size);
            int width = w > 0 ? (int) w : (int) Math.ceil(Layout.getDesiredWidth(shown, probe));
            layout = new StaticLayout(shown, probe, Math.max(width, 1), Layout.Alignment.ALIGN_NORMAL,
                    tv.getLineSpacingMultiplier(), tv.getLineSpacingExtra(), tv.getIncludeFontPadding());
            if (size <= MIN_TEXT_SIZE
                    || (h <= 0 || layout.getHeight() <= h) && layout.getLineCount() <= maxLines) {
                break;
            }
            size--;
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, MIN_TEXT_SIZE));
        tv.setText(shown);
        return layout.getLineCount();
    }
}
