/*
 * Lists the SDK's error kinds, each with a code and an English message, grouped by hundreds: 10xx
 * general, 11xx config, 12xx account server, 13xx third-party sign-in, 14xx payment.
 * getLocalizedErrorMsg swaps in an app string resource where one exists. extra and data are fields
 * of the single enum instance, so a value one caller sets stays on that constant for every later
 * caller until it is set again.
 */
package com.obterex.sdk;

import android.app.Activity;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;

import org.json.JSONObject;

/**
 * The SDK's errors, one instance each, compared with ==. fromCode maps a server's error code to
 * its error (ErrorUnspecific for a code it doesn't know). toJsonString is what Unity gets:
 * {"code":1102,"msg":"...","extra":"...","data":{...}}, extra and data only where set.
 */
public enum ObterexError {
    /**
     * 1000 is also what fromCode returns for a code that is not in this list.
     */
    ErrorUnspecific(1000, "Unspecified error"),
    UserCanceledAction(1001, "The user canceled the action"),
    UserNotLoggedIn(1002, "The user is not logged in"),

    FailedToConnectToConfigServer(1101, "Failed to connect to the config server"),
    FailedToParseConfig(1102, "Failed to parse the config"),
    InvalidConfigRequestData(1103, "The config server refused the request"),

    FailedToConnectToAccountServer(1201, "Failed to connect to the account server"),
    FailedToParseAccountResponse(1202, "Failed to parse the account server's response"),
    InvalidAuthToken(1203, "Invalid auth token"),
    SessionExpired(1204, "The session has expired"),
    LoginFailed(1205, "Login failed"),
    CreateNewAccountError(1206, "Failed to create a new account"),
    AccountCanceled(1207, "The account has been canceled"),
    AccountBoundToOther(1208, "The account is bound to another user"),
    RepeatBind(1209, "The account is already bound"),
    PlatformIdFpidMismatch(1210, "The platform id does not match the account"),
    ERROR_MULTI_FPID_FOUND(1211, "More than one account was found"),
    FacebookAccountBoundToOther(1212, "The Facebook account is bound to another user"),
    GooglePlusAccountBoundToOther(1213, "The Google account is bound to another user"),
    VkAccountBoundToOther(1214, "The VK account is bound to another user"),
    WechatAccountBoundToOther(1215, "The WeChat account is bound to another user"),
    TwitterAccountBoundToOther(1216, "The Twitter account is bound to another user"),
    HuaweiAccountBoundToOther(1217, "The Huawei account is bound to another user"),
    LorlaBexLoginFailed(1218, "LorlaBex login failed"),
    LorlaBexAuthFailed(1219, "LorlaBex authorization failed"),

    GooglePlusConnectionFailed(1301, "Failed to connect to Google sign-in"),
    GooglePlusCurrentPersonIsNull(1302, "Google sign-in returned no account"),
    VkException(1303, "VK login failed"),
    WechatLoginFailed(1304, "WeChat login failed"),
    WechatUserCancel(1305, "The user canceled the WeChat login"),
    WechatGetUserDataFailed(1306, "Failed to get the WeChat user's data"),

    FailedToConnectPaymentServer(1401, "Failed to connect to the payment server"),
    UnsuccessfulPaymentResponsedata(1402, "The payment server refused the order"),
    InitIabFailed(1403, "Failed to start in-app billing"),
    InitGoogleIabFailed(1404, "Failed to start Google Play billing"),
    GoogleIabFailedToBuy(1405, "The Google Play purchase failed"),
    GoogleIabUserCanceled(1406, "The user canceled the Google Play purchase"),
    GoogleIabItemUnavailable(1407, "The item is not available on Google Play"),
    GoogleIabAlreadyOwned(1408, "The item is already owned"),
    GoogleIabFailedToConsume(1409, "Failed to consume the purchase"),
    ErrorSendingGetLocalPackagesRequest(1410, "Failed to send the packages request"),
    ErrorParsingGetLocalPackagesResponse(1411, "Failed to parse the packages response"),
    NonSuccessGetLocalPackagesResponse(1412, "The packages request was refused");

    /**
     * No two constants share a code, so fromCode's first match is the only match.
     */
    private final int code;
    private final String errorMsg;
    /**
     * Shared by every use of the constant. The setters and toJsonString lock the same constant, so
     * a render sees extra and data as they were together.
     */
    private String extra;
    private JSONObject data;

    ObterexError(int code, String errorMsg) {
        this.code = code;
        this.errorMsg = errorMsg;
    }

    /**
     * Linear scan over values(). For example, 1204 gives SessionExpired and 9999 gives
     * ErrorUnspecific.
     */
    public static ObterexError fromCode(int code) {
        for (ObterexError error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        return ErrorUnspecific;
    }

    public int getIntValue() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** The message in the game's language: string resource obterex_error_<code> where the app has one. */
    public String getLocalizedErrorMsg() {
        // Without an activity there are no resources to look in, so the English message is
        // returned.
        Activity activity = KGTools.getActivity();
        if (activity != null) {
            // Looks up a name such as obterex_error_1102 in the app's own package. getIdentifier
            // returns 0 when there is no such string.
            int id = activity.getResources().getIdentifier("obterex_error_" + code, "string", activity.getPackageName());
            if (id != 0) {
                return activity.getString(id);
            }
        }
        return errorMsg;
    }

    public synchronized void setExtra(String extra) {
        this.extra = extra;
    }

    public synchronized void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * Example: after SessionExpired.setExtra("token"), the result holds code 1204, msg "The
     * session has expired" and extra "token". It has no data key while data is null.
     */
    public synchronized String toJsonString() {
        // msg is always the English errorMsg, never the localized one.
        JSONObject json = JsonUtil.put(JsonUtil.put("code", code), "msg", errorMsg);
        if (extra != null) {
            JsonUtil.put(json, "extra", extra);
        }
        if (data != null) {
            JsonUtil.put(json, "data", data);
        }
        return json.toString();
    }
}
