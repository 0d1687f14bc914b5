/*
 * Talks to the user center's server and shows its login view. Every server call goes through post.
 * post adds app_id, lang and pkg_channel from the FPInfo given to init, signs the body with the
 * app secret and reports the answer's user or an error code to an FPAccountVerifyCallback. The
 * logins (session login and the view's login) store the returned user in AccountManager, and its
 * session key then goes into later requests. init must come first, or each request fails at once
 * with -1.
 */
package com.obterex.sdk.account;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.exceptions.FunHttpException;
import com.fun.sdk.base.http.FunRequest;
import com.fun.sdk.base.http.FunRequestBody;
import com.fun.sdk.base.http.FunResponse;
import com.fun.sdk.base.http.helper.FunHttpHelper;
import com.fun.sdk.base.http.interfaces.FunCallback;
import com.fun.sdk.base.utils.FunEncrypt;
import com.fun.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.impl.AccountManager;
import com.fun.sdk.base.utils.FunViewManager;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import dw.sdk.account.R;

import org.json.JSONObject;

/**
 * The FP user center's client. Its server (FPInfo.ServerUrl) answers JSON posts signed
 * "FP <app id>:<HmacSHA256(body, app secret)>" with {"code":0,"data":{user}} or {"code":<error>}.
 * The user it logs in is kept by impl.AccountManager; switchAccount shows the center's login view
 * over the game.
 */
public class FPAccountSDK {
    private static final String TAG = "sdk-log-account";
    /**
     * The one instance; LoginView posts through it.
     */
    private static final FPAccountSDK instance = new FPAccountSDK();
    /**
     * Null until init; post checks it before each request.
     */
    private FPInfo info;

    public static FPAccountSDK getInstance() {
        return instance;
    }

    /**
     * Replaces any earlier info, so the next request uses the new server, app id and secret. info
     * must not be null, since the log line reads its fields.
     */
    public void init(FPInfo info) {
        this.info = info;
        KGLog.i(TAG, "[FPAccountSDK|init] server: ", info.ServerUrl, " area: ", info.gameArea);
    }

    /**
     * Package-private so FPAPISDK can read the area, server and app id; null before init.
     */
    FPInfo getInfo() {
        return info;
    }

    /** "" when no user is logged in. */
    public String findCurrentSessionKey() {
        // userParams sends this key with each user call, so "" goes out while nobody is logged in.
        FPUser user = AccountManager.getInstance().getFpUser();
        return user == null || user.sessionKey == null ? "" : user.sessionKey;
    }

    /** Logs fpUid in again with the stored session key. */
    public void sessionLogin(long fpUid, FPAccountVerifyCallback callback) {
        // keep is true: the answered user replaces the stored one, and its session key becomes
        // current.
        post("/user/session_login", userParams(fpUid), true, callback);
    }

    public void verifyCurrentAccount(long fpUid, FPAccountVerifyCallback callback) {
        // keep is false, so the stored user stays as it was whatever the answer.
        post("/user/verify", userParams(fpUid), false, callback);
    }

    /** Whether fpUid is a user of the center (its session key is the current one). */
    public void verifyAccount(long fpUid, FPAccountVerifyCallback callback) {
        // Succeeds only on code 0 with a data object; the answer's user is handed back without
        // being stored.
        post("/user/verify", userParams(fpUid), false, callback);
    }

    /** The stored user's session, checked again; without one, the login view. */
    public void switchAccountWithSession(FPAccountVerifyCallback callback) {
        FPUser user = AccountManager.getInstance().getFpUser();
        // Without a positive uid and a session key there is nothing to resume, so the login view
        // opens at once.
        if (user == null || user.fpUid <= 0 || user.sessionKey == null) {
            switchAccount(callback);
            return;
        }
        // A failed session login falls back to the login view with the same callback, whatever its
        // code. The caller gets either the resumed user or the view's own outcome.
        sessionLogin(user.fpUid, new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                callback.onSuccess(fpUser);
            }

            @Override
            public void onFail(int errCode) {
                switchAccount(callback);
            }
        });
    }

    /** The login view: an account and its password, or close (-1). */
    public void switchAccount(FPAccountVerifyCallback callback) {
        // Returns at once; the callback fires later from the view's buttons.
        FunViewManager.showView(new LoginView(FunSdk.getActivity(), callback));
    }

    /** The center's page of the user, in the browser. */
    public void openUserCenter(long uid, long fpid) {
        // Built by plain concatenation of info's fields, e.g.
        // <ServerUrl>/user_center?app_id=A&uid=5&fpid=7&lang=en.
        String url = info.ServerUrl + "/user_center?app_id=" + info.AppId + "&uid=" + uid + "&fpid=" + fpid + "&lang=" + info.lang;
        com.obterex.sdk.account.utils.FPAccountHelper.openBrowser(FunSdk.getActivity(), url);
    }

    /** Binds the game role to the logged-in user, logging one in first where none is. */
    public void bind(FPRole role, FPAccountVerifyCallback callback) {
        // The role is bound only once a user is available. A failed login or a closed view (-1)
        // reaches callback.onFail with its code unchanged.
        switchAccountWithSession(new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                // Both success paths above store the user first, so userParams here sends the
                // session key of the user just logged in.
                JSONObject params = userParams(fpUser.fpUid);
                JsonUtil.put(params, "nick_name", role.nickName);
                JsonUtil.put(params, "avatar", role.avatar);
                // keep is false: binding hands back the answered user but doesn't replace the
                // stored one.
                post("/user/bind_role", params, false, callback);
            }

            @Override
            public void onFail(int errCode) {
                callback.onFail(errCode);
            }
        });
    }

    private JSONObject userParams(long fpUid) {
        // The base of each user call. post adds the app fields to this same object in place.
        JSONObject params = JsonUtil.put("fp_uid", fpUid);
        JsonUtil.put(params, "session_key", findCurrentSessionKey());
        return params;
    }

    /** keep: the answer's user becomes the current one. */
    private void post(String path, JSONObject params, boolean keep, FPAccountVerifyCallback callback) {
        // Before init there is no server or secret, so the callback fails at once with -1, on the
        // caller's thread.
        if (info == null) {
            callback.onFail(-1);
            return;
        }
        JsonUtil.put(params, "app_id", info.AppId);
        JsonUtil.put(params, "lang", info.lang);
        JsonUtil.put(params, "pkg_channel", info.pkgChannel);
        // The Authorization HMAC covers exactly this string, so params must not change after this
        // point.
        String body = params.toString();
        FunRequest request = new FunRequest.Builder().url(info.ServerUrl + path)
                .post(FunRequestBody.createJsonBody(body))
                .addHeader("Authorization", "FP " + info.AppId + ":" + FunEncrypt.hmacSHA256Encrypt(info.AppSecret, body))
                .toUIThread()
                .build();
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject answer = response.bodyJson();
                // A body that isn't JSON, or has no code, counts as -1. For example, {"code":1203}
                // gives onFail(1203), and {"code":0} without data gives onFail(0).
                int code = answer == null ? -1 : answer.optInt("code", -1);
                KGLog.i(TAG, "[FPAccountSDK|", path, "] code: ", code);
                // A null answer sets code to -1, so the first test is already true and
                // optJSONObject is never reached on null.
                if (code != 0 || answer.optJSONObject("data") == null) {
                    callback.onFail(code);
                    return;
                }
                FPUser user = FPUser.fromJson(answer.optJSONObject("data"));
                if (keep) {
                    // Only the login calls store the user; verify and bind leave AccountManager as
                    // it was.
                    AccountManager.getInstance().setFpUser(user);
                }
                callback.onSuccess(user);
            }

            @Override
            public void onFailure(FunHttpException exception) {
                // A transport failure carries no server code, so it reports -1.
                callback.onFail(-1);
            }
        });
    }

    /** The center's login view: account, password, log in, close. */
    static class LoginView extends FunViewGroup<LoginView> {
        /**
         * Builds the view in code: a tinted full-screen backdrop with a white vertical form
         * centred in it.
         */
        LoginView(Context context, FPAccountVerifyCallback callback) {
            super(context);
            setBackgroundColor(Color.parseColor("#90000000"));
            LinearLayout form = new LinearLayout(context);
            form.setOrientation(LinearLayout.VERTICAL);
            form.setBackgroundColor(Color.WHITE);
            EditText account = new EditText(context);
            account.setId(R.id.fp_account_sdk__account);
            account.setHint(R.string.fp_account_sdk__account);
            EditText password = new EditText(context);
            password.setId(R.id.fp_account_sdk__password);
            password.setHint(R.string.fp_account_sdk__password);
            // Masks the typed password.
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            Button login = new Button(context);
            login.setText(R.string.fp_account_sdk__login);
            Button close = new Button(context);
            close.setText(R.string.fp_account_sdk__close);
            form.addView(account);
            form.addView(password);
            form.addView(login);
            form.addView(close);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            addView(form, params);
            setGravity(Gravity.CENTER);
            login.setOnClickListener(v -> {
                // The login body carries no fp_uid or session key. post adds the app fields, and
                // keep is true, so the answered user is stored.
                JSONObject params1 = JsonUtil.put("account", account.getText().toString());
                JsonUtil.put(params1, "password", password.getText().toString());
                // The view closes before the request is sent. A failed login then reaches the
                // callback with the server's code, and the view is not shown again.
                closeCurrentView();
                instance.post("/user/login", params1, true, callback);
            });
            // Closing reports -1 through onFail, the same code post uses when no answer came.
            close.setOnClickListener(v -> {
                closeCurrentView();
                callback.onFail(-1);
            });
        }
    }
}
