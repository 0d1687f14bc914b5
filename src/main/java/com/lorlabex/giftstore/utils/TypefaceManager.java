package com.lorlabex.giftstore.utils;

import android.graphics.Typeface;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

/**
 * The store's two fonts, read once from the assets (fonts/CALIST.TTF and fonts/CALISTB.TTF); the
 * default typeface where an asset can't be read.
 */
public final class TypefaceManager {
    private static Typeface calist;
    private static Typeface calistB;

    public static synchronized Typeface getCalistFont() {
        if (calist == null) {
            calist = create("fonts/CALIST.TTF", Typeface.DEFAULT);
        }
        return calist;
    }

    public static synchronized Typeface getCalistBFont() {
        if (calistB == null) {
            calistB = create("fonts/CALISTB.TTF", Typeface.DEFAULT_BOLD);
        }
        return calistB;
    }

    private static Typeface create(String asset, Typeface fallback) {
        try {
            return Typeface.createFromAsset(KGTools.getActivity().getAssets(), asset);
        } catch (RuntimeException e) {
            KGLog.w("[sdk-log-gift-store]", "[TypefaceManager|create] " + asset, e);
            return fallback;
        }
    }
}
