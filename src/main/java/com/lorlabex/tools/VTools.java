package com.lorlabex.tools;

import android.view.View;

/** View helpers for layouts built in code. */
public final class VTools {

    /** A new id, unique in the app, for a view made in code. */
    public static int getId() {
        return View.generateViewId();
    }
}
