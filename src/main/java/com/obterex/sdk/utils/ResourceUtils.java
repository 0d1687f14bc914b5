package com.obterex.sdk.utils;

import android.content.Context;

/** Looks up the game's resources by name. */
public class ResourceUtils {

    /** The id of the game's string array of that name; 0 where there is none. */
    public static int getArrayId(Context context, String name) {
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }
}
