package com.lorlabex.privacy.net;

import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;

/**
 * The privacy server's calls.
 */
public class ApiManager {
    private static final String GLOBAL_PRIVACY = "/api/privacy/global";
    private static final String ACCOUNT_RESTORE = "/api/account/restore";

    /**
     * GET {baseUrl}/api/privacy/global: the terms now in force for the game and language, and
     * whether the player has agreed to them ({"code":0,"ret":{...}}).
     */
    public static void getGlobalPrivacy(String baseUrl, String gameId, String fpid, String language, String pkgChannel,
                                        String localVersion, Callback callback) {
        KGRequestBody body = new KGRequestBody()
                .add("game_id", gameId)
                .add("fpid", fpid)
                .add("lang", language)
                .add("pkg_channel", pkgChannel)
                .add("version", localVersion)
                .add("os", "android");
        new KGRequest().url(baseUrl + GLOBAL_PRIVACY).get().encode().body(body).callback(callback).start();
    }

    /**
     * POST {baseUrl}/api/account/restore: takes back the player's request to delete the account.
     */
    public static void restoreAccount(String baseUrl, String fpid, Callback callback) {
        new KGRequest().url(baseUrl + ACCOUNT_RESTORE).post().body(new KGRequestBody().add("fpid", fpid))
                .callback(callback).start();
    }
}
