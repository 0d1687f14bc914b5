/*
 * Static helpers that style text with spans, fill placeholders in format strings and build
 * rectangle backgrounds. They keep no shared state and work only on their arguments. appendSpan
 * and spanFormat attach a span at the first match of a key. format returns a plain String, and
 * createRectangleDrawable returns a GradientDrawable.
 */
package com.lorlabex.giftstore.utils;

import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.lorlabex.tools.StrUtil;

public class SpanUtil {
    
    public static void appendSpan(Spannable spannable, String targetText, Object what) {
        if(spannable != null && !TextUtils.isEmpty(targetText)) {
            // Only the first occurrence gets the span; later matches of the same text stay
            // unstyled.
            int keyIndex = spannable.toString().indexOf(targetText);
            
            if(keyIndex <= -1) {
                return;
            }
    
            // With INCLUSIVE_EXCLUSIVE, text inserted at the start of the range takes the span and
            // text inserted at its end does not.
            spannable.setSpan(what, keyIndex, keyIndex + targetText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }
    
    // 格式化
    public static String format(String format, String[] placeholders, String... params) {
        // If no params are given or the array lengths differ, the format goes back through
        // StrUtil.toString and no substitution happens.
        if(TextUtils.isEmpty(format) || params.length == 0 || placeholders.length != params.length) {
            return StrUtil.toString(format);
        }
    
        StringBuilder stb = new StringBuilder(format);
    
        for(int i = 0; i < placeholders.length; i++) {
            String key = placeholders[i];
            // Each key is looked up in the builder as already edited, so only its first occurrence
            // is replaced, and text put in for an earlier key is searched too. For example, "Buy
            // {0} get {1}" with keys {0},{1} and params "2","1" gives "Buy 2 get 1".
            int keyIndex = stb.indexOf(key);
        
            if(keyIndex < 0) {
                continue;
            }
    
            try {
                stb.replace(keyIndex, keyIndex + key.length(), params[i]);
            } catch(StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    
        return stb.toString();
    }
    
    public static GradientDrawable createRectangleDrawable(int solidColor, int strokeColor, int strokeWidth, float[] corner) {
        try {
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setShape(GradientDrawable.RECTANGLE);
            shapeDrawable.setColor(solidColor);
            shapeDrawable.setStroke(strokeWidth, strokeColor);
    
            // setCornerRadii takes eight x/y values, so each of the four radii (top-left,
            // top-right, bottom-right, bottom-left) is doubled; any other length keeps square
            // corners.
            if (corner != null && corner.length == 4) {
                shapeDrawable.setCornerRadii(new float[]{corner[0], corner[0],
                        corner[1], corner[1],
                        corner[2], corner[2],
                        corner[3], corner[3] });
            }
    
            return shapeDrawable;
        } catch (Exception e) {
            return new GradientDrawable();
        }
    }
    
    /** @noinspection SameParameterValue*/
    public static Spannable spanFormat(String format, int color, String placeholders, String params) {
        if (TextUtils.isEmpty(format) || TextUtils.isEmpty(placeholders) || params == null) {
            return null;
        }
        
        StringBuilder stb = new StringBuilder(format);
        // Only the first match is replaced; a format without the placeholder gives null, not the
        // unchanged text.
        int keyIndex = stb.indexOf(placeholders);
        
        if (keyIndex < 0) {
            return null;
        }
        
        try {
            stb.replace(keyIndex, keyIndex + placeholders.length(), params);
            
            SpannableString sp = new SpannableString(stb);
            ForegroundColorSpan spColor = new ForegroundColorSpan(color);
            // The span covers exactly the inserted text: "Get %s now" with "%s" replaced by "50"
            // has keyIndex 4, so characters 4 to 6 are colored.
            sp.setSpan(spColor, keyIndex, keyIndex + params.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return sp;
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }
}
