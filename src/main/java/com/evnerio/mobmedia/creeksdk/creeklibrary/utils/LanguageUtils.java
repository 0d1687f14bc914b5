/*
 * Picks a BaseLanguage strings implementation that matches the locale from GSSLib and caches it in
 * a singleton. getInstance compares the current locale with the one cached, and builds a new
 * instance when they differ. It also maps ban-reason codes to string names and fills format
 * strings with the configured silver and gold currency names.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language.BaseLanguage;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language.GermanyLanguage;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language.RussiaLanguage;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language.SimplifiedChinese;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language.SpainLanguage;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language.TraditionalChinese;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Note: To use :
 * LanguageUtils.getInstance().getXxxxxx();
 */
public class LanguageUtils {

    /**
     * Static lookup that needs no instance; a reason not in the map returns null.
     */
    public static String getBanReasonMessage(String reason) {
        return sBanReasonsMap.get(reason);
    }

    private static LanguageUtils sInstance;
    /**
     * Must be set before the constructor runs, because the constructor reads it.
     */
    private static Locale sLocale;

    private BaseLanguage language;

    private LanguageUtils() {

        // Only the language, then for Chinese the country, is checked. For example, zh_TW picks
        // TraditionalChinese, zh_CN or a bare zh picks SimplifiedChinese, and an unmatched
        // language such as fr falls back to BaseLanguage.
        String language1 = sLocale.getLanguage();
        if (language1.equals(Locale.CHINESE.getLanguage())) {
            if (sLocale.getCountry().equals(Locale.TRADITIONAL_CHINESE.getCountry())) {
                language = new TraditionalChinese();
            } else {
                language = new SimplifiedChinese();
            }
        } else if (TextUtils.equals(language1, "es")) {
            language = new SpainLanguage();
        } else if (TextUtils.equals(language1, Locale.GERMAN.getLanguage())) {
            language = new GermanyLanguage();
        } else if (TextUtils.equals(language1, "ru")) {
            language = new RussiaLanguage();
        } else {
            language = new BaseLanguage();
        }
    }

    public static Locale getLocale() {
        return sLocale;
    }

    /**
     * 获取 Language
     *
     * @return
     */
    public static LanguageUtils getInstance() {
        Locale locale = GSSLib.getLocale();
        // Builds the instance on first use. After that it rebuilds only when the locale has
        // changed, so a locale switch in GSSLib takes effect on the next call.
        if (sInstance == null || sLocale == null) {
            sLocale = locale;
            sInstance = new LanguageUtils();
        } else {
            if (!sLocale.equals(locale)) {
                sInstance = null;
                sLocale = locale;
                sInstance = new LanguageUtils();
            }
        }
        return sInstance;
    }

    /**
     * Get language type
     *
     * @return
     */
    public int getType() {
        return language.getType();
    }

    /**
     * Get languageStr
     *
     * @return
     */
    public String getLanguageStr() {
        return language.getLanguage();
    }

    /**
     * Get String
     *
     * @param name
     * @return
     */
    public String getString(String name) {
        return language.getString(name);
    }

    /**
     * The silver name is the first format argument and the gold name the second. For example,
     * "%1$s to %2$s" with silver "S" and gold "G" gives "S to G".
     */
    public String getReplaceString(Context context, String name) {
        String format = getString(name);
        AuthCheckConfig authCheckConfig = AuthCheckConfig.getInstance(context);
        String goldName = authCheckConfig.getGoldName();
        String siverName = authCheckConfig.getSiverName();
        return String.format(format, siverName, goldName);
    }


    /**
     * Keys are the reason codes; each value is a gss_res_ban_reason_ name built from the same
     * code.
     */
    private final static Map<String, String> sBanReasonsMap = new HashMap<String, String>() {{
        put("inappropriate_content", "gss_res_ban_reason_inappropriate_content");
        put("sexual_content", "gss_res_ban_reason_sexual_content");
        put("political_content", "gss_res_ban_reason_political_content");
        put("deceptive_and_spam_content", "gss_res_ban_reason_deceptive_and_spam_content");
    }};
}
