/*
 * Integrates the Helpshift support library as a single shared module. initialize reads the app id,
 * key, domain and optional prefix from the module config, installs Helpshift on the current
 * activity's Application, and sets the SDK language and user identifier. showConversation and
 * showFAQs each build a fresh config map around the user metadata from getHelpshiftMetadata.
 * showFAQs also switches the activity's Resources to the game language to read two parallel string
 * arrays, builds one contact-us flow per category, and then restores the locale it saved in
 * mCurLocale through resetLocale. The game language is ObterexSdk.gameLanguageCode when set,
 * otherwise the device default.
 */
package com.obterex.sdk.helpshift;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.google.android.gms.gcm.GcmListenerService;
import com.helpshift.Core;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Support;
import com.helpshift.support.flows.ConversationFlow;
import com.helpshift.support.flows.Flow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ObterexHelpshift extends BaseModule {
    private static final String LOG_TAG = ObterexHelpshift.class.getSimpleName();

    private static final ObterexHelpshift instance = new ObterexHelpshift();

    /**
     * Static credentials are assigned once by initialize and handed to Core.install.
     */
    private static String hsAppId;
    private static String hsAppKey;
    private static String hsDomain;
    /**
     * Stays empty when the config has no helpshift_prefix, so the ID fields are then sent
     * unprefixed.
     */
    private String hsPrefix = "";
    /**
     * Holds the locale that showFAQs saves before switching languages; resetLocale writes it back.
     * It is null until showFAQs has run.
     */
    private Locale mCurLocale;

    /**
     * Builds the metadata from the current user on every call. Tags are added in this order:
     * language, then "Paid User", then "vip<level>". For example, a paying user at VIP level 3
     * gets [language, "Paid User", "vip3"].
     */
    private HashMap<String, String> getHelpshiftMetadata() {
        // Raw map: values are strings, except "hs-tags" which holds a String[]
        HashMap customMetadata = new HashMap<String, String>();

        List<String> tags = new ArrayList<String>();

        UserInfo currentUser = ContextUtils.getCurrentUser();
        // Tag 1: language
        if (ObterexSdk.gameLanguageCode != null) {
            // Uses the language name for the game language code when one is set, otherwise the
            // runtime default tag.
            tags.add(RuntimeConstantsUtils.getLanguageNameWithLanguageCode(ObterexSdk.gameLanguageCode));
        } else {
            tags.add(RuntimeConstantsUtils.getLanguageTag());
        }

        // Tag 2: paid user
        if (currentUser.isPaidUser()) {
            tags.add("Paid User");
        }

        // Tag 3: vip level
        if (currentUser.getVipLevel() != null) {
            tags.add("vip" + currentUser.getVipLevel());
        }

        Log.i(LOG_TAG, "ObterexHelpshift meta data tags = " + tags.toString());

        // With a non-empty hsPrefix, ID fields get the prefix plus a fixed infix. For example,
        // prefix "ab" and game id "42" give "abid42". Obterex ID gets the prefix with no infix.
        customMetadata.put("Game ID", !TextUtils.isEmpty(hsPrefix) ? hsPrefix + "id" + ContextUtils.getGameId() : ContextUtils.getGameId());
        customMetadata.put("Obterex ID", !TextUtils.isEmpty(hsPrefix) ? hsPrefix + currentUser.getUid() : currentUser.getUid());
        customMetadata.put("Game Server ID", !TextUtils.isEmpty(hsPrefix) ? hsPrefix + "server" + currentUser.getGameServerId() : currentUser.getGameServerId());
        customMetadata.put("Game User ID", !TextUtils.isEmpty(hsPrefix) ? hsPrefix + "user" + currentUser.getGameUserId() : currentUser.getGameUserId());
        customMetadata.put("Game User Name", currentUser.getGameUserName());
        customMetadata.put("Game User VIP Level", currentUser.getVipLevel());
        customMetadata.put("Game User Level", currentUser.getLevel());
        // Stored as an array, which showFAQs copies and extends by one category tag per flow.
        customMetadata.put("hs-tags", tags.toArray(new String[tags.size()]));

        return customMetadata;
    }

    public static ObterexHelpshift getInstance() {
        return instance;
    }

    /**
     * The game language code takes precedence. For example, with no code set on an English device
     * this returns "en".
     */
    public String getGameLang() {
        if (ObterexSdk.gameLanguageCode != null) {
            return ObterexSdk.gameLanguageCode;
        } else {
            return Locale.getDefault().getLanguage();
        }
    }

    /**
     * Maps "zh_CN" and "zh_TW" to the predefined Chinese locales; any other string becomes a
     * language-only Locale, so "fr" gives new Locale("fr"). It changes the Resources passed in and
     * returns that same object.
     */
    Resources getResourcesByLocale(Resources res, String langLocale) {
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if (langLocale.equals("zh_CN")) {
            conf.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (langLocale.equals("zh_TW")) {
            conf.locale = Locale.TRADITIONAL_CHINESE;
        } else {
            conf.locale = new Locale(langLocale);
        }

        // After this, string lookups through these Resources use the new locale until resetLocale
        // runs.
        res.updateConfiguration(conf, dm);
        return res;
    }

    public void handlePush(GcmListenerService gcmListenerService, Bundle bundle) {
        Core.handlePush(gcmListenerService, bundle);
    }

    public void initHelpshift() {
        Core.init(Support.getInstance());
    }

    @Override
    public void initialize(JSONObject pModuleConfig) throws Exception {
        Log.i(LOG_TAG, "helpshift library version = 4.9.1");

        // Repeat calls do nothing once moduleInitialized is set at the end. If a required key is
        // missing, getString throws and the exception leaves the module uninitialized.
        if (!this.isModuleInitialized()) {
            hsAppId = pModuleConfig.getString("helpshift_app_id");
            hsAppKey = pModuleConfig.getString("helpshift_app_key");
            hsDomain = pModuleConfig.getString("helpshift_domain");

            try {
                // getString throws when the key is absent; the catch keeps hsPrefix at "".
                hsPrefix = pModuleConfig.getString("helpshift_prefix");
            } catch (JSONException e) {
                // helpshift_prefix is optional
            }

            HashMap<String, Object> config = new HashMap<String, Object>();
            config.put("enableInAppNotification", true);

            // Core.init with Support runs before Core.install in this sequence.
            initHelpshift();

            // Needs a current activity, whose Application is passed to Helpshift.
            Core.install(
                    ContextUtils.getCurrentActivity().getApplication(),
                    ObterexHelpshift.hsAppKey,
                    ObterexHelpshift.hsDomain,
                    ObterexHelpshift.hsAppId,
                    config
            );

            Support.setSDKLanguage(getGameLang());

            // set the identifier and pass it here
            Support.setUserIdentifier(ContextUtils.getCurrentUser().getUid());

            // Reached only after every Helpshift call above has returned.
            this.moduleConfig = pModuleConfig;
            this.moduleInitialized = true;
        }
    }

    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    public void registerDeviceToken(Bundle bundle) {
        Core.registerDeviceToken(ContextUtils.getCurrentActivity(), bundle.getString("reg_id"));
    }

    void resetLocale(Resources res) {
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration(res.getConfiguration());
        conf.locale = mCurLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * The language is set again on each call because gameLanguageCode may have changed since
     * initialize.
     */
    public void showConversation() {
        HashMap<String, String> customMetadata = getHelpshiftMetadata();

        HashMap<String, Object> config = new HashMap<String, Object>();
        config.put("requireEmail", true);
        config.put("hs-custom-metadata", customMetadata);
        config.put("showSearchOnNewConversation", true);
        config.put("showConversationResolutionQuestion", true);

        Support.setSDKLanguage(getGameLang());
        Support.showConversation(ContextUtils.getCurrentActivity(), config);
    }

    public void showFAQs() {
        HashMap<String, String> customMetadata = getHelpshiftMetadata();

        HashMap<String, Object> config = new HashMap<String, Object>();
        config.put("requireEmail", true);
        config.put("enableContactUs", Support.EnableContactUs.AFTER_VIEWING_FAQS);
        config.put("showSearchOnNewConversation", true);
        config.put("showConversationResolutionQuestion", true);

        // load localized categories and tags in the game language
        Resources curRes = ContextUtils.getCurrentActivity().getResources();
        // Saved before getResourcesByLocale alters the configuration, so that resetLocale can
        // restore it.
        mCurLocale = curRes.getConfiguration().locale;
        String gameLang = getGameLang();
        Log.i(LOG_TAG, "gameLang " + gameLang);
        Resources localeRes = getResourcesByLocale(curRes, gameLang);
        // Read through the switched Resources so the titles come from the game language's
        // resources. Entry i of this array pairs with entry i of helpshift_tags.
        String[] categoryTitles = localeRes.getStringArray(ResourceUtils.getArrayId(ContextUtils.getCurrentActivity(), "helpshift_categories"));
        Log.i(LOG_TAG, "helpshift_categories LEN " + categoryTitles.length);
        for (int i = 0; i < categoryTitles.length; i++) {
            Log.i(LOG_TAG, "helpshift_categories " + i + " " + categoryTitles[i]);
        }

        String[] categoryTags = localeRes.getStringArray(ResourceUtils.getArrayId(ContextUtils.getCurrentActivity(), "helpshift_tags"));
        Log.i(LOG_TAG, "helpshift_tags LEN " + categoryTags.length);
        for (int i = 0; i < categoryTags.length; i++) {
            Log.i(LOG_TAG, "category_tags " + i + " " + categoryTags[i]);
        }

        List<Flow> customContactUsFlows = new ArrayList<Flow>();
        // A length mismatch is only logged. Surplus entries are dropped by the minimum below, so 5
        // titles and 4 tags give 4 flows.
        if (categoryTitles.length != categoryTags.length) {
            Log.e(LOG_TAG, "helpshift_categories LEN != helpshift_tags LEN");
        }

        // one contact-us flow per category, with the category tag appended to the metadata tags
        int min_len = Math.min(categoryTags.length, categoryTitles.length);
        for (int i = 0; i < min_len; i++) {
            // This shallow copy is needed because putting a new hs-tags array in it leaves the
            // shared metadata map unchanged. For example, ["English","vip2"] plus "billing"
            // becomes ["English","vip2","billing"] for this flow only.
            HashMap<String, Object> customDataCopy = new HashMap<String, Object>(customMetadata);
            String[] tags = (String[]) customDataCopy.get("hs-tags");
            tags = Arrays.copyOf(tags, tags.length + 1);
            tags[tags.length - 1] = categoryTags[i];
            customDataCopy.put("hs-tags", tags);
            // Copies config before hs-custom-metadata is added to it, then attaches this flow's
            // own metadata.
            HashMap<String, Object> contactUsFlowData = new HashMap<String, Object>(config);
            contactUsFlowData.put("hs-custom-metadata", customDataCopy);
            customContactUsFlows.add(new ConversationFlow(categoryTitles[i], contactUsFlowData));
        }

        // The top-level FAQ config carries the metadata without any category tag.
        config.put("hs-custom-metadata", customMetadata);

        ApiConfig.Builder apiConfigBuilder = new ApiConfig.Builder();
        apiConfigBuilder.setExtras(config);
        apiConfigBuilder.setCustomContactUsFlows(customContactUsFlows);

        Support.setSDKLanguage(ObterexSdk.gameLanguageCode != null ? ObterexSdk.gameLanguageCode : Locale.getDefault().getLanguage());
        Support.showFAQs(ContextUtils.getCurrentActivity(), apiConfigBuilder.build());

        // Runs as soon as Support.showFAQs returns, writing the saved locale back to the
        // activity's Resources.
        resetLocale(curRes);
    }
}
