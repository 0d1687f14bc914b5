/*
 * Stand-in for Google's AdWords conversion tracking library (com.google.ads.conversiontracking),
 * which is not served. It records and prints each conversion it would report
 * (`adwords conversion <id> <label> <value> <repeatable>`); a conversion that is not repeatable is
 * reported once per install, as the library keeps that in the app's preferences. registerReferrer
 * keeps the link the app was opened with.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdWordsConversionReporter {
    /** The conversions reported, each "<id> <label> <value> <repeatable>". */
    public static final List<String> reports = new CopyOnWriteArrayList<>();
    public static Uri referrer;

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean isRepeatable) {
        SharedPreferences done = context.getSharedPreferences("google_conversion", Context.MODE_PRIVATE);
        String key = conversionId + ":" + label;
        if (!isRepeatable && done.getBoolean(key, false)) {
            System.out.println("adwords conversion " + key + " reported before");
            return;
        }
        done.edit().putBoolean(key, true).apply();
        String report = conversionId + " " + label + " " + value + " " + isRepeatable;
        reports.add(report);
        System.out.println("adwords conversion " + report);
    }

    public static boolean registerReferrer(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        referrer = uri;
        System.out.println("adwords referrer " + uri);
        return true;
    }
}
