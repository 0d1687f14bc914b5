/*
 * General Android and OkHttp helpers: reading a request body as text, dp/px conversion, screen
 * size, whitespace stripping, a length-based factor for bullet-comment text, and a ScaleAnimation
 * between two rectangles. The methods are stateless and independent; the Context-based ones read
 * the current display metrics on each call.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.animation.ScaleAnimation;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.RequestBody;

import okio.Buffer;

public class Utils {
    /**
     * Serialises the body into an okio Buffer and decodes it as UTF-8. A null body gives "" and a
     * write failure gives "did not work".
     */
    public static String bodyToString(final RequestBody request) {
        try {
            final Buffer buffer = new Buffer();
            if (request != null)
                request.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    public static int dp2px(Context context, float dpVal) {
        // Multiplies by the display density and rounds; at density 2.0, 10 dp gives 20 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics()));
    }

    public static int getDeviceWidth(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getDeviceHeight(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static  String replaceBlank(String src) {
        String dest = "";
        if (src != null) {
            // The \s* alternative already matches every run of Java whitespace (space, tab,
            // newline, vertical tab, form feed, carriage return), so all of it is removed. A null
            // input gives "".
            Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
            Matcher matcher = pattern.matcher(src);
            dest = matcher.replaceAll("");
        }
        return dest;
    }

    public static float getDanmuFactor(String content) {
        if (TextUtils.isEmpty(content)) {
            return 1.0f;
        }
        float coefficient = 1.0f;
        if (content.length() < 50) {
            // Under 50 characters the factor is 1.1 plus 0.01 per character, so 30 characters give
            // 1.4. From 50 to 99 it is 1.2 plus 0.01 per character, so 60 characters give 1.8. A
            // length of 100 or more is fixed at 2.0.
            coefficient = 1.1f + (content.length() * 0.1f / 10.0f);
        } else if (content.length() < 100) {
            coefficient = 1.2f + (content.length() * 0.1f / 10.0f);
        } else {
            coefficient = 2.0f;
        }
        return coefficient;
    }

    /**
     *
     * @param reverse true - 从 1 缩放到 rectBig/mainRect 的比例 false - 从该比例的倒数缩放到 1
     * @param mainRect 主视图区域
     * @param rectBig 源视图区域
     */
    public static ScaleAnimation scaleAnim(boolean reverse, Rect mainRect, Rect rectBig) {
        // The ratio of rectBig's size to mainRect's size on each axis.
        float fromScaleX = (rectBig.width() * 1.0f) / mainRect.width();
        float fromScaleY = (rectBig.height() * 1.0f) / mainRect.height();
        if (!reverse) {
            // In this case the animation runs from the inverse ratio, mainRect over rectBig, to
            // full size.
            fromScaleX = 1 / fromScaleX;
            fromScaleY = 1 / fromScaleY;
            // For scale s about pivot p, the view's origin moves by p(1 - s). Solving for p makes
            // the starting origin sit at mainRect.left - rectBig.left, and likewise on the y axis.
            float px = (mainRect.left - rectBig.left) / (1 - fromScaleX);
            float py = (mainRect.top - rectBig.top) / (1 - fromScaleY);
            return new ScaleAnimation(fromScaleX, 1.0f, fromScaleY, 1.0f, px, py);
        } else {
            // The pivot is chosen so that at the final scale the view's right and bottom edges, at
            // origin p(1 - s) plus s times the main size, land at rectBig.right - mainRect.left
            // and rectBig.bottom - mainRect.top.
            float px = (rectBig.right - mainRect.left - fromScaleX * mainRect.width()) / (1 - fromScaleX);
            float py = (rectBig.bottom - mainRect.top - fromScaleY * mainRect.height()) / (1 - fromScaleY);
            return new ScaleAnimation(1.0f, fromScaleX, 1.0f, fromScaleY, px, py);
        }
    }

    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds non-negative values; at density 2.0, 31 px gives 16
        // dp.
        return (int) (pxValue / scale + 0.5f);
    }
}
