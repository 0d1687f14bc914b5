/*
 * Reports both flows through AccountCallback using the same JSON built by result. Delete opens the
 * page in a web window and reads code and msg from the URL it closes on. Restore makes one server
 * call. Codes: 0 done, -1 window closed, 1 refused by the server, 2 a close URL or answer that
 * could not be read, or a network error.
 */
package com.lorlabex.privacy;

import android.net.Uri;

import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.PrivacyWebUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONObject;

/**
 * Deleting a player's account (the privacy server's page {baseUrl}/account/delete, which ends by
 * going to .../fp_close?code=0&msg=...) and taking the request back (restore).
 */
final class KGAccountDeleteInternal {

    static void openDeleteAccountWeb(String baseUrl, String fpid, AccountCallback callback) {
        // The Uri builder encodes fpid as a query parameter, so any characters it contains stay
        // intact.
        String url = Uri.parse(baseUrl + "/account/delete").buildUpon().appendQueryParameter("fpid", fpid).build().toString();
        PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), url, uri -> {
            // Closed by the player before the page was done: -1.
            int code = -1;
            String msg = "closed";
            if (uri != null) {
                try {
                    // Integer.parseInt throws NumberFormatException on null as well, so a close
                    // URL with no code, or with code=abc, gives 2.
                    code = Integer.parseInt(uri.getQueryParameter("code"));
                } catch (NumberFormatException e) {
                    code = 2;
                }
                // If msg is absent, String.valueOf turns the null into the text "null".
                msg = String.valueOf(uri.getQueryParameter("msg"));
            }
            // This runs once, when the web window detaches, whether the page closed it or the
            // player did.
            callback.onAccountCallback(result(code, "delete", msg));
        });
    }

    static void restoreAccount(String baseUrl, String fpid, AccountCallback callback) {
        ApiManager.restoreAccount(baseUrl, fpid, new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                KGLog.i(KGPrivacy.TAG, "[KGAccountDeleteInternal|restoreAccount] ", response.string());
                JSONObject json = response.toJSONObject();
                // A server code of 0 gives 0. Any other code, or a missing one (default -1), gives
                // 1.
                callback.onAccountCallback(result(json.optInt("code", -1) == 0 ? 0 : 1, "restore", json.optString("msg")));
            }

            @Override
            public void onError(KGResponse response) {
                callback.onAccountCallback(result(2, "restore", "network error"));
            }
        });
    }

    private static String result(int code, String type, String msg) {
        JSONObject json = JsonUtil.put("code", code);
        JsonUtil.put(json, "type", type);
        JsonUtil.put(json, "message", msg);
        return json.toString();
    }
}
