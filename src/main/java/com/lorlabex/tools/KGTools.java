/*
 * Keeps the activity the SDK works against, with Unity's current activity as the fallback, and
 * derives the app context and content view from it. The other members are standalone helpers for
 * hashing, closing streams, tearing down web views and a shared property map.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lorlabex.tools.widget.INativeWindow;
import com.lorlabex.tools.widget.KGWebView;
import com.unity3d.player.UnityPlayer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * The game's current activity (the one the SDK's start was given, else Unity's), showing the SDK's
 * windows over it, and small helpers that the SDK's parts share.
 */
public final class KGTools {
    /** The package of the game's activity, known once there is one. */
    public static String pkgName;
    /**
     * Set by setActivity, or taken from UnityPlayer.currentActivity the first time getActivity
     * finds it null; once it is set, Unity's activity doesn't replace it.
     */
    private static Activity activity;
    private static final Map<String, Object> properties = new HashMap<>();

    public static void setActivity(Activity current) {
        activity = current;
        if (current != null) {
            pkgName = current.getPackageName();
        }
    }

    public static Activity getActivity() {
        if (activity == null && UnityPlayer.currentActivity != null) {
            setActivity(UnityPlayer.currentActivity);
        }
        return activity;
    }

    public static Context getAppContext() {
        // Null when no activity is set and Unity has none, so callers must handle a null context.
        Activity current = getActivity();
        return current == null ? null : current.getApplicationContext();
    }

    public static ViewGroup getActivityContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** Shows the window full size over the current activity, on the UI thread. */
    public static void showKGView(INativeWindow window) {
        Activity current = getActivity();
        if (current == null || window == null) {
            KGLog.w("[sdk-log]", "[KGTools|showKGView] no activity or window");
            return;
        }
        // current is captured before posting, so the view goes onto the activity seen at call time
        // even if another one is set meanwhile.
        current.runOnUiThread(() -> getActivityContentView(current).addView(window.getRealView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)));
    }

    public static Object getProperties(String key) {
        return properties.get(key);
    }

    public static void setLang(String lang) {
        properties.put("lang", lang);
    }

    public static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // Reads in 8 KB blocks, so the whole file is never held in memory.
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return hex(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        // Signum 1 reads the bytes as unsigned, and %032x puts back the leading zeros that
        // BigInteger drops; a digest starting 0x0a still gives 32 characters beginning "0a".
        return String.format("%032x", new BigInteger(1, bytes));
    }

    public static void closeIO(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            // Each close has its own try, so one failing stream doesn't keep the rest open; null
            // entries are skipped.
            try {
                if (closeable != null) {
                    closeable.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /** Takes the web view out of its parent and destroys it; returns null for the caller's field. */
    public static KGWebView destroyWebView(ViewGroup parent, KGWebView webView) {
        if (webView != null) {
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        // Always null, so the caller can write field = destroyWebView(parent, field) and clear its
        // reference in one step.
        return null;
    }
}
