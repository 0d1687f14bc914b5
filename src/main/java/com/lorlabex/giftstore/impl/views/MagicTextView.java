/*
 * Draws styled text by stacking three TextViews of the same size in one RelativeLayout: a white
 * shadow layer at the bottom, the filled text in the middle, and a StrokeTextView with transparent
 * fill on top that adds only the outline. Typeface, size, auto-width and text setters forward to
 * all three layers so their glyphs stay aligned. Colour, gradient, shadow and stroke setters each
 * affect only one layer. setText fits text to this view's own layout params, so those params must
 * be assigned before it is called.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.tools.TvUtil;

public class MagicTextView extends RelativeLayout {

    private TextView mText;
    private StrokeTextView mStroke;
    private TextView mShadow;
    private float mSize;

    public MagicTextView(Context context) {
        super(context);
        init();
    }

    public void init() {
        Context context = getContext();
        LayoutParams lp;
        // One LayoutParams instance is shared by all three children, so each layer covers the same
        // area.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mShadow = new TextView(context);
        mShadow.setGravity(Gravity.CENTER);
        mShadow.setTextColor(Color.WHITE);
        // Children are drawn in the order they are added, so the shadow layer goes first and sits
        // underneath.
        addView(mShadow, lp);

        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        addView(mText, lp);

        mStroke = new StrokeTextView(context);
        // The stroke layer's fill is transparent, so only its outline shows over mText.
        mStroke.setTextColor(Color.TRANSPARENT);
        mStroke.setGravity(Gravity.CENTER);
        addView(mStroke, lp);
    }

    public void setTypeface(Typeface Typeface) {
        mShadow.setTypeface(Typeface);
        mText.setTypeface(Typeface);
        mStroke.setTypeface(Typeface);
    }

    public void setTextSize(float size) {
        mSize = size;
        mShadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mStroke.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextColor(int color){
        mText.setTextColor(color);
    }

    public void setShadow(float Radius, int Color) {
        // The shadow offset is fixed at 2 px right and 2 px down, and only the radius and colour
        // vary.
        mShadow.setShadowLayer(Radius, 2, 2, Color);
    }

    public void setGradient(int start, int end) {
        // The gradient runs vertically from y 0 to the current text size and is clamped beyond
        // that. For example, at size 40 it spans 40 px. Call setTextSize before this, or the
        // gradient will use the old size.
        Shader shader = new LinearGradient(0, 0, 0, mText.getPaint().getTextSize(), start, end, Shader.TileMode.CLAMP);
        mText.getPaint().setShader(shader);
        // For inner gradient
        mText.getPaint().setStyle(Paint.Style.FILL);
    }

    public void setStroke(int strokeWidth, int strokeColor) {
        mStroke.setStroke(strokeWidth, strokeColor);
    }

    /**
     * Passing true changes nothing. Only false switches the layers to wrap their width and align
     * to the start.
     */
    public void setAutoWidth(boolean isAutoWidth) {
        if (!isAutoWidth) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mText.setLayoutParams(lp);
            mStroke.setLayoutParams(lp);
            mShadow.setLayoutParams(lp);
            mText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            mShadow.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            mStroke.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
    }

    public void setText(String text) {
        // Each layer is fitted to this view's layout-params width, so a size fitted from the same
        // text and width keeps the three layers matching.
        TvUtil.autoWidthFitTextSize(mShadow, text, this.getLayoutParams().width);
        TvUtil.autoWidthFitTextSize(mText, text, this.getLayoutParams().width);
        TvUtil.autoWidthFitTextSize(mStroke, text, this.getLayoutParams().width);
    }

    public void setText(Spanned text) {
        // The Spanned version fits to both the width and the height of this view's layout params.
        TvUtil.autoFitHtml(mShadow, text, this.getLayoutParams().width, this.getLayoutParams().height);
        TvUtil.autoFitHtml(mText, text, this.getLayoutParams().width, this.getLayoutParams().height);
        TvUtil.autoFitHtml(mStroke, text, this.getLayoutParams().width, this.getLayoutParams().height);
    }
}
