package com.obterex.sdk.account.eagle;

import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.utils.SdkTool;
import com.obterex.sdk.bi.eagle.BiEagle;
import com.lorlabex.tools.JsonUtil;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Builds and reports the account-flow events, in the manner of PayEagle: every event carries the
 * shared trace id, so the steps of one login, bind or unbind can be linked.
 */
public final class AccountEagle {
    private static String traceId;

    /** Call this at the start of each account action; later events reuse the id. */
    public static void createTraceId() {
        traceId = UUID.randomUUID().toString();
    }

    public static String traceID() {
        return SdkTool.fixNull(traceId);
    }

    private static JSONObject event(boolean isSuccess, int errorCode, String errorMsg) {
        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "trace_id", traceID());
        JsonUtil.put(jo, "status", isSuccess ? "success" : "fail");
        if (!isSuccess) {
            JsonUtil.put(jo, "error_code", errorCode);
            JsonUtil.put(jo, "error_message", errorMsg);
        }
        JsonUtil.put(jo, "service", "account");
        return jo;
    }

    /** action: login, bind, social_auth, switch_account...; type: the account type's BI name. */
    public static void loginStart(String action, String type) {
        JSONObject jo = event(true, 0, null);
        JsonUtil.put(jo, "action", action);
        JsonUtil.put(jo, "account_type", SdkTool.fixNull(type));
        BiEagle.report("login_start", jo);
    }

    public static void logout() {
        BiEagle.report("logout", event(true, 0, null));
    }

    public static void bind(String type) {
        JSONObject jo = event(true, 0, null);
        JsonUtil.put(jo, "account_type", SdkTool.fixNull(type));
        BiEagle.report("bind", jo);
    }

    public static void unbind(String type) {
        JSONObject jo = event(true, 0, null);
        JsonUtil.put(jo, "account_type", SdkTool.fixNull(type));
        BiEagle.report("unbind", jo);
    }

    /** Whether the stored token still logged the session in. */
    public static void checkToken(boolean isValid) {
        BiEagle.report("check_token", event(isValid, 0, null));
    }

    /** One passport request: like PayEagle.verify it writes the codes even on success. */
    public static void loginPassport(String url, String method, String gameId, boolean isSuccess, int httpCode, int errorCode, String errorMsg) {
        JSONObject jo = event(isSuccess, errorCode, errorMsg);
        JsonUtil.put(jo, "error_code", errorCode);
        JsonUtil.put(jo, "error_message", errorMsg);
        JsonUtil.put(jo, "http_code", httpCode);
        JsonUtil.put(jo, "url", url);
        JsonUtil.put(jo, "method", method);
        JsonUtil.put(jo, "game_id", gameId);
        BiEagle.report("login_passport", jo);
    }

    public static JSONObject authInfo(ObterexAccountType type, String uid, String token) {
        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "account_type", type == null ? "" : SdkTool.toBiName(type));
        JsonUtil.put(jo, "uid", SdkTool.fixNull(uid));
        // Only whether a token came back is reported, never the token itself.
        JsonUtil.put(jo, "has_token", token != null && !token.isEmpty());
        return jo;
    }

    public static void socialAuth(JSONObject authInfo, boolean isSuccess, int errorCode, String errorMsg) {
        JSONObject jo = event(isSuccess, errorCode, errorMsg);
        JsonUtil.put(jo, "auth_info", authInfo);
        BiEagle.report("social_auth", jo);
    }
}
