/*
 * Static helpers for the account screens: they read the default customer-service phone code, open
 * the privacy and user agreements in a browser, and keep one platform-id to fpid pair in local
 * storage. The read and open helpers catch every Throwable and log it, so callers never see an
 * exception from them.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fun.sdk.base.FunSdk;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.FPAPISDK;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;

import org.json.JSONObject;

public class FPAccountHelper {

    /**
     * 最后一次登录成功的平台id:fpid
     */
    private static final String KEY_PLATFORM = "key_platformId_fpId";

    /**
     * Falls back to "86" both when the SDK value is null or empty and when reading it throws.
     */
    public static String getCscPhoneDefault() {
        try {
            String phone = FPAPISDK.getInstance().getCscPhoneDefault();
            if(!TextUtils.isEmpty(phone)){
                return phone;
            }
            return "86";
        } catch (Throwable e) {
            Log.w("sdk-log-account", "FPAccountHelper.getCscPhoneDefault", e);
            return "86";
        }
    }

    /**
     * A null context or an empty URL is only logged at debug level, and nothing opens.
     */
    public static void openPrivacyAgreement(Context context) {
        try {
            String url = FPAPISDK.getInstance().getPrivacyAgreement();
            if (context == null) {
                KGLog.d("[sdk-log]", "openPrivacyAgreement fail:context == null");
            } else if (url == null || url.isEmpty()) {
                KGLog.d("[sdk-log]", "openPrivacyAgreement fail:url == null || url is empty");
            } else {
                openBrowser(context,url);
            }
        } catch (Throwable e) {
            Log.w("sdk-log-account", "FPAccountHelper.openPrivacyAgreement", e);
        }
    }
    public static void openUserAgreement(Context context) {
        try {
            String url = FPAPISDK.getInstance().getUserAgreement();
            if (context == null) {
                KGLog.d("[sdk-log]", "openUserAgreement fail:context == null");
            } else if (url == null || url.isEmpty()) {
                KGLog.d("[sdk-log]", "openUserAgreement fail:url == null || url is empty");
            } else {
                openBrowser(context,url);
            }
        } catch (Throwable e) {
            Log.w("sdk-log-account", "FPAccountHelper.openUserAgreement", e);
        }
    }
    /**
     * Hands the URL to whatever activity handles ACTION_VIEW; failures such as having no matching
     * app are logged and swallowed.
     */
    public static void openBrowser(Context context, String url){
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }catch (Throwable e){
            Log.w("sdk-log-account", "FPAccountHelper.openBrowser", e);
        }
    }


    /**
     * The stored value is never read first, so each call replaces the whole mapping: saving p1/f1
     * and then p2/f2 leaves only p2, and a lookup of p1 then returns an empty string.
     */
    public static void savePlatformId(String platformId, String fpId) {
        final String value = JsonUtil.put(null, platformId, fpId).toString();
        LocalStorageUtils.save(KEY_PLATFORM, value);
    }

    /**
     * 重置 平台id:fpid 映射关系
     *
     * @param error 可以只清空,也可以再根据错误提示是否需要弹窗提示用户
     */
    public static void clearPlatformId(ObterexError error) {
        //先清空平台id
        savePlatformId(null, null);

        // Storage is cleared for every error, but only PlatformIdFpidMismatch shows a toast. The
        // toast is posted to the UI thread and reads the generic error text followed by the
        // error's number in parentheses.
        if (ObterexError.PlatformIdFpidMismatch == error) {
            final ObterexError finalError = error;
            ThreadUtil.runOnUI(() -> {
                final String message = ObterexError.ErrorUnspecific.getLocalizedErrorMsg() + "(" + finalError.getIntValue() + ")";
                Toast.makeText(FunSdk.getActivity(), message, Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * Returns an empty string when nothing is stored or the id is not the one saved last.
     */
    public static String  getFpIdByPlatformId(String platformId){
        JSONObject jsonObject = JsonUtil.buildJSONObject(LocalStorageUtils.retrieve(KEY_PLATFORM, ""));
        return jsonObject.optString(platformId, "");
    }

}
