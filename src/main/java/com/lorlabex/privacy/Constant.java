/*
 * Holds the fixed title strings, shared-preference keys, default version numbers and privacy-item
 * keys used by the privacy flow. It also has getters that pick each agreement URL from a string
 * resource, and fall back to a built-in address when that resource is empty.
 */
package com.lorlabex.privacy;

import android.text.TextUtils;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

public class Constant {
    public final static String PRIVACY_POLICY = "《隐私条款》";
    public final static String USER_AGREEMENT = "《用户协议》";
    public final static String THIRD_CONTENT = "《SDK第三方服务商目录》";
    public final static String CHILD_PROTECTION = "《儿童隐私保护指引》";

    /**
     * Shared-preference key names; the values stored under them are written and read by the
     * privacy classes, not here.
     */
    public static final String LAST_AGREE_TIMESTAMP_SP = "last_agree_timestamp";

    public static final String LAST_PRIVACY_VERSION_SP = "last_privacy_version";
    public static final int    DEFAULT_PRIVACY_VERSION = 1;

    /**
     * Key under which the global flow stores the last agreed version; openGlobalPrivacy reads it
     * with the default below, so a user who never agreed counts as version 0.
     */
    public static final String GLOBAL_PRIVACY_VERSION_SP   = "last_global_privacy_version";
    /**
     * A local version of 0 is also what makes the global flow label its popup "normal" rather than
     * "update".
     */
    public static final int    GLOBAL_DEFAULT_PRIVACY_VERSION = 0;

    public static final String PRIVACY_CONFIG_SP = "privacy_config";
    /**
     * Keys matched against privacy items that KGConfig registers from the server response; the
     * Japanese popup looks up TERMS_OF_USE and PRIVACY_POLICY_KEY by these exact strings.
     */
    public static final String PRIVACY_POLICY_KEY = "PRIVACY_POLICY";
    public static final String TERMS_OF_USE = "TERMS_OF_USE";
    public static final String FUND_SETTLEMENT_METHOD = "FUND_SETTLEMENT_METHOD";
    public static final String SPECIFIED_COMMERCIAL_TRANSACTION_LAW = "SPECIFIED_COMMERCIAL_TRANSACTION_LAW";

    // sp存储
    public static final String SP_CN_PRIVACY_STATES = "SP_CN_PRIVACY_STATES";
    
    /**
     * Reads the resource through the current activity each call, so a configured value always
     * wins; TextUtils.isEmpty counts both null and "" as empty, and either case returns the
     * built-in default.
     */
    public static String getUserAgreementUrl() {
        String configUrl = UIUtil.getString(KGTools.getActivity(),"kg_sdk_cn_user_agreement_url");
        if (TextUtils.isEmpty(configUrl)) {
            return USER_AGREEMENT_URL;
        }
        return configUrl;
    }
    public static String getPrivacyPolicyUrl() {
        String configUrl = UIUtil.getString(KGTools.getActivity(),"kg_sdk_cn_privacy_policy_url");
        if (TextUtils.isEmpty(configUrl)) {
            return PRIVACY_POLICY_URL;
        }
        return configUrl;
    }
    public static String getChildProtectionUrl() {
        String configUrl = UIUtil.getString(KGTools.getActivity(),"kg_sdk_cn_child_protection_url");
        if (TextUtils.isEmpty(configUrl)) {
            return CHILD_PROTECTION_URL;
        }
        return configUrl;
    }
    public static String getThirdSdkUrl() {
        String configUrl = UIUtil.getString(KGTools.getActivity(),"kg_sdk_cn_third_sdk_url");
        if (TextUtils.isEmpty(configUrl)) {
            return THIRD_SDK_URL;
        }
        return configUrl;
    }
    /** 国内隐私条款 url */
    public static final String CN_PRIVACY  = "http://cdn-cn.example/regist-rules_files/regist-rule.html";
    /**
     * Defaults stay private so callers always go through the getters and get the resource override
     * when one exists.
     */
    private static final String THIRD_SDK_URL = "https://compliance.example/compliance/SDKServer.html";
    private static final String USER_AGREEMENT_URL = "https://compliance.example/compliance/userAgreement.html";
    private static final String PRIVACY_POLICY_URL = "https://compliance.example/compliance/privacyAgreement.html";
    private static final String CHILD_PROTECTION_URL = "https://compliance.example/compliance/children.html";


}
