/*
 * Fetches an account's roles from the role server. getRoleList builds a JSON body from the Config
 * set through FunRole.init plus the user's uid and session key. It signs that exact body with
 * HMAC-SHA256 keyed by the app secret and posts it. The reply's data array becomes RoleData
 * entries, handed to the callback on the UI thread. A transport failure reports code -1 with an
 * empty list, so both paths give the callback a non-null list.
 */
package com.obterex.sdk.role_management.api;

import com.fun.sdk.base.exceptions.FunHttpException;
import com.fun.sdk.base.http.FunRequest;
import com.fun.sdk.base.http.FunRequestBody;
import com.fun.sdk.base.http.FunResponse;
import com.fun.sdk.base.http.helper.FunHttpHelper;
import com.fun.sdk.base.http.interfaces.FunCallback;
import com.fun.sdk.base.utils.FunEncrypt;
import com.obterex.sdk.role_management.FunRole;
import com.obterex.sdk.role_management.bean.Config;
import com.obterex.sdk.role_management.bean.FPUser;
import com.obterex.sdk.role_management.bean.RoleData;
import com.lorlabex.tools.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The role server: POST <server>/role/list with the account's uid and session key, signed like the
 * user center's requests; it answers {"code":0,"data":[role...]}. The answer comes on the UI thread.
 */
public final class RoleManagementApi {

    public interface RoleListCallback {
        void onResult(int code, String msg, List<RoleData> data);
    }

    public static void getRoleList(FPUser user, RoleListCallback callback) {
        Config config = FunRole.getInstance().getConfig();
        JSONObject params = JsonUtil.put("app_id", config.getAppId());
        JsonUtil.put(params, "fp_uid", user.getFpUid());
        JsonUtil.put(params, "session_key", user.getSessionKey());
        JsonUtil.put(params, "lang", config.getLang());
        JsonUtil.put(params, "pkg_channel", config.getPkgChannel());
        // The same string is both sent and signed, so the server can recompute the signature over
        // the bytes it received.
        String body = params.toString();
        // The server URL is used as is, with "/role/list" appended directly.
        FunRequest request = new FunRequest.Builder().url(config.getServerUrl() + "/role/list")
                .post(FunRequestBody.createJsonBody(body))
                .addHeader("Authorization", "FP " + config.getAppId() + ":" + FunEncrypt.hmacSHA256Encrypt(config.getAppSecret(), body))
                .toUIThread()
                .build();
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                // A body without "code" reads as -1, the same code a transport failure gives.
                JSONObject answer = response.bodyJson();
                int code = answer.optInt("code", -1);
                List<RoleData> roles = new ArrayList<>();
                JSONArray data = answer.optJSONArray("data");
                // A missing or non-array "data" leaves the list empty, because the null check is
                // part of the loop condition.
                for (int i = 0; data != null && i < data.length(); i++) {
                    roles.add(RoleData.fromJson(data.optJSONObject(i)));
                }
                // When the body has no "msg", the response's own message is used instead.
                callback.onResult(code, answer.optString("msg", response.msg()), roles);
            }

            @Override
            public void onFailure(FunHttpException exception) {
                callback.onResult(-1, exception.getMessage(), new ArrayList<>());
            }
        });
    }
}
