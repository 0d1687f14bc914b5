package com.fun.sdk.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fun.sdk.base.log.FunLog;

/** The game app's version name and icon. */
public final class AppUtils {

    /** null where the package can't be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            FunLog.w("[AppUtils|getVersionName] failed", e);
            return null;
        }
    }

    public static Drawable getIcon(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    /** The icon's bitmap, null where the icon is not a bitmap (an adaptive or vector icon). */
    public static Bitmap getIconBitMap(Context context) {
        Drawable icon = getIcon(context);
        return icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap() : null;
    }
}
