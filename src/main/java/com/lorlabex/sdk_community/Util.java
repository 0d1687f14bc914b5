/*
 * Static helpers that act on the activity returned by KGTools.getActivity(). They read a stored
 * advertising id and the Android ID, lock the screen to portrait and later restore the orientation
 * from the manifest, read display-cutout safe insets, and trim a trailing slash from URLs.
 * KGH5ViewPortraitImpl calls forceVerticalScreen when attached and restoreScreenOrientation when
 * detached. Each inset helper returns 0 below API 28 or when there is no cutout.
 */
package com.lorlabex.sdk_community;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.DisplayCutout;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.util.Arrays;
import java.util.List;

public class Util {

    public static String getGoogleGaid() {
        Activity activity = KGTools.getActivity();

        // The "com.lorlabex.sdk" store is checked first; the second store is read only when the
        // first value is empty, and "" comes back when both are empty.
        String kgSp = activity.getSharedPreferences("com.lorlabex.sdk", Context.MODE_PRIVATE).getString("kg_googleplay_adid", "");
        if (!TextUtils.isEmpty(kgSp)) {
            return kgSp;
        }

        return activity.getSharedPreferences("com.obterex.sdk", Context.MODE_PRIVATE).getString("OBTEREX_BI_GOOGLE_PLAY_AD_ID", "");
    }

    public static String getAndroidId() {
        // A failed lookup or a null result becomes "", so callers always get a string.
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(KGTools.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (androidId == null) {
            androidId = "";
        }
        return androidId;
    }

    public static void forceVerticalScreen() {
        Activity activity = KGTools.getActivity();
        // Portrait is requested only when the current configuration is not already portrait.
        if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void restoreScreenOrientation() {
        Activity activity = KGTools.getActivity();
        // SCREEN_ORIENTATION_USER is used when the lookup fails or the activity is not found in
        // the manifest.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
        try {
            // GET_ACTIVITIES is needed for pi.activities to be filled. Entries are matched by the
            // running activity's class name.
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
            for (ActivityInfo info : pi.activities) {
                if (info.name.equals(activity.getClass().getName())) {
                    orientation = info.screenOrientation;
                    break;
                }
            }
        } catch (Exception e) {
            KGLog.e("[sdk-log-community]", "toggleOrientation", e);
        }
        // This is a separate try, so the fallback orientation is still applied after a failed
        // lookup.
        try {
            activity.setRequestedOrientation(orientation);
        } catch (Exception e) {
            KGLog.e("[sdk-log-community]", "setRequestedOrientation", e);
        }
    }

    public static int getSafeInsetTop() {
        Activity activity = KGTools.getActivity();
        // DisplayCutout exists only from API 28 (P). Older versions report 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout dc = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (dc == null) {
                return 0;
            }
            return dc.getSafeInsetTop();
        }
        return 0;
    }

    public static int getSafeInsetBottom() {
        Activity activity = KGTools.getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout dc = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (dc == null) {
                return 0;
            }
            return dc.getSafeInsetBottom();
        }
        return 0;
    }

    // Larger of the left and right cutout safe insets
    public static int getNotchWidth() {
        Activity activity = KGTools.getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout dc = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (dc == null) {
                return 0;
            }
            // For example, left 80 and right 0 gives 80, which covers a landscape notch on either
            // side.
            return Math.max(dc.getSafeInsetLeft(), dc.getSafeInsetRight());
        }
        return 0;
    }

    // Largest cutout safe inset over all four edges
    public static int getMaxNotchWidth() {
        Activity activity = KGTools.getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout dc = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (dc == null) {
                return 0;
            }
            // For example, bottom 0, top 90, right 0 and left 0 gives 90.
            return findMaxCutout(Arrays.asList(dc.getSafeInsetBottom(), dc.getSafeInsetTop(), dc.getSafeInsetRight(), dc.getSafeInsetLeft()));
        }
        return 0;
    }

    private static int findMaxCutout(List<Integer> widthCutoutConfig) {
        // Starting at 0 means an empty list or all-negative values give 0.
        int max = 0;
        for (int width : widthCutoutConfig) {
            max = Math.max(max, width);
        }
        return max;
    }

    public static String formatUrl(String url) {

        if (!TextUtils.isEmpty(url)) {

            // Only one slash is removed, so "a/b//" becomes "a/b/".
            if(url.endsWith("/")) {
                url = (String) url.subSequence(0, url.length() - 1);
            }

            return url;
        }

        // A null or empty input gives "".
        return "";
    }
}
