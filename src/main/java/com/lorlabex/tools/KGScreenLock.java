package com.lorlabex.tools;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Holds an activity in the orientation it shows now, and gives it back the orientation it asked
 * for before.
 */
public final class KGScreenLock {
    private static Activity lockedActivity;
    private static int previousOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public static void lockScreenOrientation(Activity activity) {
        if (lockedActivity != null && lockedActivity != activity) {
            unlockScreenOrientation();
        }
        if (lockedActivity == null) {
            previousOrientation = activity.getRequestedOrientation();
        }
        lockedActivity = activity;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public static void unlockScreenOrientation() {
        if (lockedActivity != null) {
            lockedActivity.setRequestedOrientation(previousOrientation);
            lockedActivity = null;
        }
    }
}
