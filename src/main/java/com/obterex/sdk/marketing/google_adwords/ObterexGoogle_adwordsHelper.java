/*
 * Reports Google AdWords conversions as a shared marketing helper. initialize reads conversion_id,
 * label and value from the helper config and then sends two reports that differ only in their
 * final boolean, false for the install and true for the session. The two tracking methods depend
 * on fields assigned in initialize, and they are called only after those assignments. onResume
 * registers the current activity's intent data as the referrer, and the other lifecycle hooks do
 * nothing.
 */
package com.obterex.sdk.marketing.google_adwords;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obterex.sdk.marketing.BaseMarketingHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import org.json.JSONObject;

public class ObterexGoogle_adwordsHelper extends BaseMarketingHelper {
    private static final String LOG_TAG = ObterexGoogle_adwordsHelper.class.getSimpleName();
    private static final ObterexGoogle_adwordsHelper instance = new ObterexGoogle_adwordsHelper();

    private String conversionId;
    private String label;
    private String value;

    public static ObterexGoogle_adwordsHelper getInstance() {
        return instance;
    }

    @Override
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        // do nothing
    }

    @Override
    public void onPause() {
        // do nothing
    }

    @Override
    public void onResume() {
        // Runs on every resume, passing the current activity and the data of the intent that
        // started it.
        AdWordsConversionReporter.registerReferrer(
                ContextUtils.getCurrentActivity(),
                ContextUtils.getCurrentActivity().getIntent().getData());
    }

    @Override
    public void onUserLogin(String uid) {
        // do nothing
    }

    private void trackingInstall() {
        Log.i(LOG_TAG, "google adwords tracking install.");
        AdWordsConversionReporter.reportWithConversionId(
                ContextUtils.getCurrentActivity().getApplicationContext(),
                conversionId,
                label,
                value,
                false);
    }

    private void trackingSession() {
        Log.i(LOG_TAG, "google adwords tracking session.");
        AdWordsConversionReporter.reportWithConversionId(
                ContextUtils.getCurrentActivity().getApplicationContext(),
                conversionId,
                label,
                value,
                true);
    }

    @Override
    public void initialize(JSONObject pHelperConfig) throws Exception {
        Log.i(LOG_TAG, "google adwords helper init with config data");
        // If a key is missing, getString throws before any report is sent, and the helper stays
        // uninitialized.
        if (!this.isHelperInitialized()) {
            conversionId = pHelperConfig.getString("conversion_id");
            label = pHelperConfig.getString("label");
            value = pHelperConfig.getString("value");
            Log.i(LOG_TAG, "Google Adwords initialize conversionId = " + conversionId + " label = " + label + " value = " + value);
            trackingInstall();
            trackingSession();

            this.helperConfig = pHelperConfig;
            helperInitialized = true;
        }
    }
}
