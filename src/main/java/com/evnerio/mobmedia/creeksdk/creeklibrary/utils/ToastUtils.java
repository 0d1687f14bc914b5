/*
 * Shows short and long toasts. One variant shows only in debuggable builds, and another places the
 * toast at a given view's vertical middle.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class ToastUtils {
    private static final String TAG = "ToastUtils";

    public static void toastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /** Shown only in a debuggable build of the game; always logged. */
    public static void debugToastShort(Context context, String msg) {
        LogHelper.i(TAG, msg);
        // FLAG_DEBUGGABLE is set when the host app is built debuggable; release builds only get
        // the log line.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            toastShort(context, msg);
        }
    }

    /** A short toast in the middle of the given view. */
    public static void toastVideoCenter(Context context, View view, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // getLocationOnScreen fills the view's x and y; only y is used.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The offset is measured from the top of the screen. A view at y 400 with height 600 gives
        // 700, so the toast's top edge sits at the view's middle.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] + view.getHeight() / 2);
        toast.show();
    }
}
