/*
 * Small static utilities: a persisted random id, a mapping from account type to the provider name
 * that toBiName returns, and a guard that turns null strings into empty ones.
 */
package com.obterex.sdk.account.utils;

import android.text.TextUtils;

import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.UUID;

// Miscellaneous tools.
public final class SdkTool {
    // Obtains global unique identifier.
    //
    // It will generate and store a new GUID if none has been stored yet.
    public static String obtainGuid() {
        String guid = LocalStorageUtils.retrieve("guid", null);
        if (TextUtils.isEmpty(guid)) {
            // The new id comes from a random UUID passed through DeviceUtils.md5, so it carries
            // over between runs only through storage.
            guid = DeviceUtils.md5(UUID.randomUUID().toString());
            LocalStorageUtils.save("guid", guid);
        }
        return guid;
    }

    /**
     * Express, Email and Mobile all map to "device"; any type not listed, and null, map to an
     * empty string.
     */
    public static String toBiName(ObterexAccountType accountType) {
        String accountProvider = "";

        if (accountType == ObterexAccountType.Express
                || accountType == ObterexAccountType.Email
                || accountType == ObterexAccountType.Mobile) {
            accountProvider = "device";
        } else if (accountType == ObterexAccountType.Facebook) {
            accountProvider = "facebook";
        } else if (accountType == ObterexAccountType.VK) {
            accountProvider = "vk";
        } else if (accountType == ObterexAccountType.WeChat){
            accountProvider = "wechat";
        } else if (accountType == ObterexAccountType.GooglePlus) {
            accountProvider = "google";
        } else if (accountType == ObterexAccountType.LorlaBex) {
            accountProvider = "obterexID";
        } else if (accountType == ObterexAccountType.Twitter) {
            accountProvider = "twitter";
        } else if (accountType == ObterexAccountType.MG) {
            accountProvider = "mg";
        }

        return accountProvider;
    }

    /**
     * Returns an empty string for null and any other value unchanged.
     */
    public static String fixNull(final String str) {
        return str == null ? "" : str;
    }
}
