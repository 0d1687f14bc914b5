/*
 * Keeps the viewer's danmaku settings as ints in the gss_danmu_settings preferences file, the same
 * file that holds the picked danmaku style. Access goes through one process-wide instance. Each
 * getter returns its fixed default until the key is first written.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The viewer's danmaku settings (text size, transparency, position 1 top / 2 bottom / 3 full,
 * speed step 0 to 2), kept in the app's preferences.
 */
public class SettingsResultHelper {
    private static SettingsResultHelper sInstance;
    private final SharedPreferences prefs;

    private SettingsResultHelper(Context context) {
        // The application context keeps the singleton from holding on to an Activity.
        prefs = context.getApplicationContext().getSharedPreferences("gss_danmu_settings", Context.MODE_PRIVATE);
    }

    public static synchronized SettingsResultHelper getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored.
        if (sInstance == null) {
            sInstance = new SettingsResultHelper(context);
        }
        return sInstance;
    }

    public int getDanmuTextSize() {
        // Defaults: size 16, alpha 100, location 3 (full screen), speed 1 (the middle step).
        return prefs.getInt("textSize", 16);
    }

    public void setDanmuTextSize(int size) {
        // apply writes to disk in the background, but a get right after already returns the new
        // value. Values are stored without any range check.
        prefs.edit().putInt("textSize", size).apply();
    }

    public int getDanmuAlpha() {
        return prefs.getInt("alpha", 100);
    }

    public void setDanmuAlpha(int alpha) {
        prefs.edit().putInt("alpha", alpha).apply();
    }

    public int getDanmuLocation() {
        return prefs.getInt("location", 3);
    }

    public void setDanmuLocation(int location) {
        prefs.edit().putInt("location", location).apply();
    }

    public int getDanmuTextSpeed() {
        return prefs.getInt("speed", 1);
    }

    public void setDanmuSpeed(int speed) {
        prefs.edit().putInt("speed", speed).apply();
    }
}
