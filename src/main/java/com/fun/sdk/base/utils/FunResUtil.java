package com.fun.sdk.base.utils;

import android.content.Context;
import android.view.View;

import com.fun.sdk.base.FunSdk;

/** Ids for views made in code, and the game package's resources looked up by name. */
public final class FunResUtil {

    public static int generateViewId() {
        return View.generateViewId();
    }

    /** The drawable's id, 0 where the package has none of that name. */
    public static int getDrawable(String name) {
        return getId(name, "drawable");
    }

    public static String getString(String name) {
        return FunSdk.getAppContext().getString(getId(name, "string"));
    }

    private static int getId(String name, String type) {
        Context context = FunSdk.getAppContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
