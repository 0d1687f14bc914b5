package com.obterex.sdk.account;

import android.net.Uri;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.Activity.ObteRexWebView;
import com.obterex.sdk.utils.ConfigUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import org.json.JSONObject;

/**
 * The old LorlaBex account backend: its web pages (the config set's lorlabex_account_url) log in,
 * authorise and verify a LorlaBex account in ObteRexWebView. The page ends a flow by opening a URL
 * on the same host with type=login|auth|verify and method=confirm|cancel, which the web view hands
 * to lorlaBexAccountCallback.
 */
public class ObterexLorlaBexHelper {
    private static final String TAG = "sdk-log-account";
    private static ObterexLorlaBexHelper instance;

    /** The host whose URLs end a flow. */
    public String kgAccountServerUrlHost;
    public LorlaBexAccountCallback lorlaBexAccountCallback;

    /** code 0: confirmed, -1: canceled. */
    public interface LorlaBexAccountCallback {
        void authCallback(int code, String uid, String token, String nickname, String level);

        void loginCallback(int code, String fpid, String uid, String token, String nickname, String level);

        void verifyCallback(int code, String uid, String token, String nickname, String fpid, String level);
    }

    public static synchronized ObterexLorlaBexHelper getInstance() {
        if (instance == null) {
            instance = new ObterexLorlaBexHelper();
        }
        return instance;
    }

    /** Binds a LorlaBex account to userId (fpid): {uid, access_token, name, level}. */
    public void auth(String userId, ObterexCallback callback) {
        open("auth", "&fpid=" + Uri.encode(userId), new Callback(callback) {
            @Override
            public void authCallback(int code, String uid, String token, String nickname, String level) {
                finish(code, ObterexError.LorlaBexAuthFailed, null, uid, token, nickname, level);
            }
        });
    }

    /** Logs in with a LorlaBex account and its role: {fpid, uid, access_token, name, level}. */
    public void login(ObterexCallback callback) {
        open("login", "", new Callback(callback) {
            @Override
            public void loginCallback(int code, String fpid, String uid, String token, String nickname, String level) {
                finish(code, ObterexError.LorlaBexLoginFailed, fpid, uid, token, nickname, level);
            }
        });
    }

    /** Checks that the user owns the LorlaBex account kgiut ("kg:<uid>") before it is unbound. */
    public void verify(String kgiut, ObterexCallback callback) {
        open("verify", "&uid=" + Uri.encode(kgiut == null ? "" : kgiut), new Callback(callback) {
            @Override
            public void verifyCallback(int code, String uid, String token, String nickname, String fpid, String level) {
                finish(code, ObterexError.LorlaBexAuthFailed, fpid, uid, token, nickname, level);
            }
        });
    }

    private void open(String type, String query, Callback callback) {
        JSONObject configSet = ConfigUtils.getConfigSet();
        String url = configSet == null ? "" : configSet.optString("lorlabex_account_url");
        kgAccountServerUrlHost = Uri.parse(url).getHost();
        lorlaBexAccountCallback = callback;
        String openUrl = url + "?type=" + type + "&game_id=" + ContextUtils.getGameId() + query;
        KGLog.i(TAG, "[ObterexLorlaBexHelper|open] ", openUrl);
        ObteRexWebView.showWindow(type, openUrl);
    }

    /** Answers each flow's own callback; the others don't come for it. */
    private static class Callback implements LorlaBexAccountCallback {
        private final ObterexCallback callback;

        Callback(ObterexCallback callback) {
            this.callback = callback;
        }

        void finish(int code, ObterexError failure, String fpid, String uid, String token, String nickname, String level) {
            if (code != 0) {
                callback.onError(code == -1 ? ObterexError.UserCanceledAction : failure);
                return;
            }
            JSONObject info = JsonUtil.put("uid", uid);
            JsonUtil.put(info, "access_token", token);
            JsonUtil.put(info, "name", nickname);
            JsonUtil.put(info, "level", level);
            if (fpid != null) {
                JsonUtil.put(info, "fpid", fpid);
            }
            callback.onSuccess(info);
        }

        @Override
        public void authCallback(int code, String uid, String token, String nickname, String level) {
        }

        @Override
        public void loginCallback(int code, String fpid, String uid, String token, String nickname, String level) {
        }

        @Override
        public void verifyCallback(int code, String uid, String token, String nickname, String fpid, String level) {
        }
    }
}
