/*
 * A process-wide singleton turns the game's account calls into passport parameter maps, each with
 * a "method" key, and hands them to ObterexSession's authenticate or unbind or to
 * RequestHelper.request. ObterexSession reports back through the package-private on... methods.
 * These tell ObterexSdk about login and logout, open windows where needed, and pass each event to
 * the delegate through send. isSwitchAccountLogin routes a failed login to onSwitchAccountError
 * rather than onLoginError until a success or a switch error clears it. pendingBindType carries
 * the platform of the last bind to switchToBoundAccount.
 */
package com.obterex.sdk.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.utils.FPAccountHelper;
import com.obterex.sdk.account.utils.SdkTool;
import com.obterex.sdk.account.views.WindowId;
import com.obterex.sdk.account.views.WindowManager;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.ui.account.user.SocialUserData;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dw.sdk.account.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account's centre. It opens the stored session, logs in (guest, email, a social platform
 * through the social module, LorlaBex through ObterexLoginHelp), binds and unbinds platforms, and
 * relays what ObterexSession and the windows report to the one Delegate the game installed. Every
 * passport request goes through ObterexSession or RequestHelper; lifeId moves on at logout and at
 * a switch of account, so replies to requests of the earlier account are dropped.
 */
public class ObterexAccount {
    private static final String TAG = "sdk-log-account";
    /**
     * Storage key whose value is the JSON array text that keepLorlaBexAccount rewrites.
     */
    private static final String KEY_LORLABEX_ACCOUNT_INFO = "LORLABEX_ACCOUNT_INFO";
    /**
     * Created lazily in getInstance under the class lock.
     */
    private static ObterexAccount instance;

    /** The generation of the account; a reply to a request of an older one is dropped. */
    public long lifeId;
    /** A login in progress is a switch of account: its failure goes to onSwitchAccountError. */
    public boolean isSwitchAccountLogin;
    /** Set by the game: the user center offers the password login. */
    public boolean fpUserCenterPasswordLogin;
    /** Set by the game: the user center offers WeChat. */
    public boolean fpUserCenterWeChatEnable;

    /**
     * Read once per event in send; while it is null, events are logged and dropped.
     */
    private Delegate delegate;
    /** The platform of the last bind, for switching to the account it is bound to. */
    private ObterexAccountType pendingBindType;

    /**
     * Each callback is invoked only through send, so none fires while no delegate is set.
     */
    public interface Delegate {
        void onOpenSession(boolean isLoggedIn);

        /**
         * Within this class, only openGlobalSession's failure uses this two-argument form.
         */
        void onOpenSession(boolean isLoggedIn, ObterexError error);

        void onLoginSuccess(ObterexSession session);

        void onLoginError(ObterexError error);

        void onLogout();

        void onBindAccountSuccess(ObterexSession session);

        void onBindAccountError(ObterexError error);

        void onUnbindAccountSuccess(ObterexSession session);

        void onUnbindAccountError(ObterexError error);

        void onResetPasswordPending(String email);

        void onResetPasswordError(ObterexError error);

        void onCloseUserCenter();

        void onSwitchAccountError(ObterexError error, ObterexSession session);

        void onGetCurrentUserSocialInfo(String fpid, String socialInfo);

        void onAccountManagerCallback(JSONObject event);
    }

    /**
     * Receives the platform's own sign-in JSON before any passport login, or the sign-in's error.
     */
    public interface AuthCallback {
        void onSuccess(JSONObject info);

        void onError(ObterexError error);
    }

    /** A callback that returns true takes the result over from ObterexAccount. */
    public interface OnCallback<S, E> {
        boolean onSuccess(S s);

        boolean onError(E e);
    }

    public interface OnGetAccountTypesListener {
        void onSuccess(Set<ObterexAccountType> types);

        void onError(ObterexError error);
    }

    /**
     * Lets each report be written as a lambda that send applies to the delegate current at that
     * moment.
     */
    private interface Event {
        void send(Delegate delegate);
    }

    /**
     * synchronized, so two threads calling first at the same time still share one instance.
     */
    public static synchronized ObterexAccount getInstance() {
        if (instance == null) {
            instance = new ObterexAccount();
        }
        return instance;
    }

    private ObterexAccount() {
    }

    /**
     * One delegate at a time; a second call replaces the first for all later events.
     */
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The account keeps no session reference of its own and always asks ObterexSession for its
     * instance.
     */
    public ObterexSession getSession() {
        return ObterexSession.getInstance();
    }

    public boolean isUserLoggedIn() {
        return getSession().isActive();
    }

    // ---- sessions

    /** Logs in again with the stored token; onOpenSession tells whether a user is logged in. */
    public void openSession() {
        // The game id is set again on every open, so the session uses ContextUtils' current value.
        getSession().setGameId(ContextUtils.getGameId());
        getSession().open();
    }

    /** As openSession, but a failure comes with its error. */
    public void openGlobalSession() {
        getSession().setGameId(ContextUtils.getGameId());
        // Both handlers return true to claim the result. Success goes through onOpenSession(true),
        // so ObterexSdk learns the fpid. Failure goes straight to the delegate's two-argument
        // callback and skips that step.
        getSession().openGlobalSession(new OnCallback<Void, ObterexError>() {
            @Override
            public boolean onSuccess(Void v) {
                onOpenSession(true);
                return true;
            }

            @Override
            public boolean onError(ObterexError error) {
                send(d -> d.onOpenSession(false, error));
                return true;
            }
        });
    }

    /** As openSession; without a stored token the user center's own stored user logs in. */
    public void openCNSession() {
        getSession().setGameId(ContextUtils.getGameId());
        // Runs before useOldLorlaBex is read; fpIsLogin below also initialises the helper again
        // through fpHelper.
        ObterexLoginHelp.getInstance().init(ObterexSdk.fpUserCenter);
        // Only when there is no stored passport token, the old LorlaBex flow is on, and the user
        // center has a logged-in user is the state set to Opened and a LorlaBex login started. If
        // any of the three is false, the normal open below runs.
        if (getSession().getAuthToken() == null && ObterexLoginHelp.getInstance().useOldLorlaBex() && fpIsLogin()) {
            getSession().setState(ObterexSession.State.Opened);
            login(ObterexAccountType.LorlaBex);
            return;
        }
        getSession().open();
    }

    public void cleanSession() {
        getSession().cleanSession();
    }

    // ---- login

    /** The login window. */
    public void login() {
        WindowManager.getInstance().showWindow(WindowId.MainLogin);
    }

    public void login(ObterexAccountType type) {
        login(type, null);
    }

    /** params: email and password for Email; else added to the request. */
    public void login(ObterexAccountType type, Map<String, String> params) {
        KGLog.i(TAG, "[ObterexAccount|login] ", type);
        // Working on a copy keeps the method keys added below out of the caller's map; a null map
        // becomes an empty one.
        Map<String, String> request = params == null ? new HashMap<>() : new HashMap<>(params);
        if (type == null) {
            // Through loginFailed, so during a switch of account this is reported as
            // onSwitchAccountError.
            loginFailed(ObterexError.ErrorUnspecific);
        } else if (type == ObterexAccountType.Express) {
            request.put("method", "new_account");
            getSession().authenticate(type, request);
        } else if (type.getGroup() == ObterexAccountType.Group.Email) {
            if (TextUtils.isEmpty(request.get("email")) || TextUtils.isEmpty(request.get("password"))) {
                loginFailed(ObterexError.LoginFailed);
                return;
            }
            request.put("method", "email_login");
            getSession().authenticate(type, request);
        } else if (type == ObterexAccountType.LorlaBex) {
            // ObterexLoginHelp's answer is handled by lorlaBexLogin, which calls kgSocialLogin
            // with action "login" and this request as its extra parameters.
            ObterexLoginHelp.getInstance().login(lorlaBexLogin(null, "login", request));
        } else {
            // Any other type signs in through the social module first. The platform user's fields
            // are then merged into the request; a sign-in error goes through loginFailed.
            authSocial(type, new ObterexCallback() {
                @Override
                public void onSuccess(JSONObject info) {
                    getSession().authenticate(type, socialParams(type, info, "social_login", request));
                }

                @Override
                public void onError(ObterexError error) {
                    loginFailed(error);
                }
            });
        }
    }

    /** A platform login with the platform's user (JSON text: uid, name, email, access_token) that the game has. */
    public void socialLogin(String info, String platform) {
        // An unknown platform name gives a null type and an ErrorUnspecific failure.
        ObterexAccountType type = ObterexAccountType.fromString(platform);
        if (type == null) {
            loginFailed(ObterexError.ErrorUnspecific);
            return;
        }
        // Keys missing from info become empty strings, because socialParams reads them with
        // optString.
        getSession().authenticate(type, socialParams(type, JsonUtil.buildJSONObject(info), "social_login", new HashMap<>()));
    }

    /**
     * Logs in with a LorlaBex account: the role fpid, the account's uid and token, its name and
     * level. An account kept logged in is remembered for a later login by token.
     */
    public void kgSocialLogin(String fpid, String uid, String token, String name, String level, String actionType) {
        kgSocialLogin(fpid, uid, token, name, level, actionType, new HashMap<>());
    }

    private void kgSocialLogin(String fpid, String uid, String token, String name, String level, String actionType, Map<String, String> params) {
        // These keys overwrite any of the same name already in params.
        params.put("method", "social_login");
        params.put("action_type", actionType);
        params.put("platform", ObterexAccountType.LorlaBex.getSocialType());
        params.put("social_type", ObterexAccountType.LorlaBex.getSocialType());
        // The uid is prefixed, so uid "123" becomes platform_id "kg:123". bind gives a LorlaBex
        // uid the same form.
        params.put("platform_id", "kg:" + uid);
        params.put("access_token", SdkTool.fixNull(token));
        params.put("platform_name", SdkTool.fixNull(name));
        params.put("level", SdkTool.fixNull(level));
        // An empty fpid from the LorlaBex answer adds no fpid key at all.
        if (!TextUtils.isEmpty(fpid)) {
            params.put("fpid", fpid);
        }
        // Any action other than token_login stores the account before the request is sent, so it
        // stays kept even if the passport login then fails.
        if (!"token_login".equals(actionType)) {
            keepLorlaBexAccount(uid, token, name, level);
        }
        getSession().authenticate(ObterexAccountType.LorlaBex, params);
    }

    /** The LORLABEX_ACCOUNT_INFO list that a login by token reads: this account first, kept logged in. */
    private void keepLorlaBexAccount(String uid, String token, String name, String level) {
        // The new list puts this account first and then the old entries with other uids. The
        // account therefore appears once and moves to the front: a stored [A, B] with B logging in
        // becomes [B with its new token, A].
        JSONArray kept = new JSONArray();
        JSONObject account = JsonUtil.put("uid", uid);
        JsonUtil.put(account, "token", token);
        JsonUtil.put(account, "name", name);
        JsonUtil.put(account, "level", level);
        JsonUtil.put(account, "isKeepLogin", true);
        kept.put(account);
        // When nothing is stored, the list starts from "[]".
        JSONArray old = JsonUtil.buildJSONArray(LocalStorageUtils.retrieve(KEY_LORLABEX_ACCOUNT_INFO, "[]"));
        for (int i = 0; i < old.length(); i++) {
            JSONObject other = old.optJSONObject(i);
            // Entries that are not JSON objects are dropped here; entries are matched by their
            // "uid" string.
            if (other != null && !TextUtils.equals(uid, other.optString("uid"))) {
                kept.put(other);
            }
        }
        // The whole stored list is replaced by the rebuilt one.
        LocalStorageUtils.save(KEY_LORLABEX_ACCOUNT_INFO, kept.toString());
    }

    public void authAndLoginWithSocial(ObterexAccountType type, AuthCallback callback) {
        authSocial(type, new ObterexCallback() {
            @Override
            public void onSuccess(JSONObject info) {
                // The callback gets the platform user before the passport login starts. The
                // login's result reaches only the delegate, while a sign-in error reaches only the
                // callback.
                callback.onSuccess(info);
                getSession().authenticate(type, socialParams(type, info, "social_login", new HashMap<>()));
            }

            @Override
            public void onError(ObterexError error) {
                callback.onError(error);
            }
        });
    }

    public void authAndLoginWithMG(AuthCallback callback) {
        authAndLoginWithSocial(ObterexAccountType.MG, callback);
    }

    public void authAndLoginWithFP(AuthCallback callback) {
        // A callback is passed, so a failure of the LorlaBex login goes to it alone and not
        // through loginFailed.
        ObterexLoginHelp.getInstance().login(lorlaBexLogin(callback, "login", null));
    }

    /** The platform's sign-in alone, without a passport login. */
    public void auth(ObterexAccountType type, AuthCallback callback) {
        // Nothing here logs the passport in or reports to the delegate; every outcome goes to
        // callback. LorlaBex signs in against the session's current fpid.
        if (type == null) {
            callback.onError(ObterexError.ErrorUnspecific);
        } else if (type == ObterexAccountType.LorlaBex) {
            ObterexLoginHelp.getInstance().auth(getSession().getFpid(), authCallback(callback));
        } else {
            authSocial(type, authCallback(callback));
        }
    }

    // ---- accounts

    public void createNewExpressAccount() {
        // No overrides, so the request carries only what login adds for Express.
        newAccount(new HashMap<>());
    }

    /** With the game id and key given instead of the SDK's. */
    public void createNewExpressAccount(String id, String key) {
        Map<String, String> params = new HashMap<>();
        params.put("game_id", id);
        params.put("game_key", key);
        newAccount(params);
    }

    /** With the passport, game id, key, package channel and BI app id given instead of the SDK's. */
    public void createNewExpressAccount(String passport, String id, String key, String channel, String gameid) {
        newAccount(overrides(passport, id, key, channel, gameid));
    }

    private void newAccount(Map<String, String> params) {
        // The active session is deactivated first, so the Express login starts a fresh account
        // rather than acting on the current one.
        if (getSession().isActive()) {
            getSession().deactive();
        }
        login(ObterexAccountType.Express, params);
    }

    /** A LorlaBex login through the user center's account list, where a new account can be made. */
    public void createAccountInFP() {
        // The false is the flag that switchAccount passes as changeToCN, so here the account list
        // is shown rather than the saved account.
        ObterexLoginHelp.getInstance().login(false, lorlaBexLogin(null, "login", null));
    }

    public void createAccountInFP(String passport, String id, String key, String channel, String gameid) {
        ObterexLoginHelp.getInstance().login(false, lorlaBexLogin(null, "login", overrides(passport, id, key, channel, gameid)));
    }

    /**
     * Null arguments are stored as null values under these five keys.
     */
    private static Map<String, String> overrides(String passport, String id, String key, String channel, String gameid) {
        Map<String, String> params = new HashMap<>();
        params.put("passport", passport);
        params.put("game_id", id);
        params.put("game_key", key);
        params.put("pkg_channel", channel);
        params.put("bi_app_id", gameid);
        return params;
    }

    public void register(String email, String password) {
        // Same rule as the email login: an empty email or password fails through loginFailed with
        // no request sent.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            loginFailed(ObterexError.LoginFailed);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "register");
        params.put("email", email);
        params.put("password", password);
        getSession().authenticate(ObterexAccountType.Email, params);
    }

    public void resetPassword(String email) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "reset_password");
        // The request carries the email after SdkTool.fixNull, but the delegate is given the email
        // argument as the caller passed it.
        params.put("email", SdkTool.fixNull(email));
        RequestHelper.request(params, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                send(d -> d.onResetPasswordPending(email));
            }

            @Override
            public void onError(ObterexError error) {
                send(d -> d.onResetPasswordError(error));
            }
        });
    }

    /** The email account's password; the answer is a toast. */
    public void changePassword(String password, String newPassword) {
        // No login or argument check is made here. The only outcome is a toast on the current
        // activity; the delegate hears nothing.
        Map<String, String> params = new HashMap<>();
        params.put("method", "change_password");
        params.put("auth_token", SdkTool.fixNull(getSession().getAuthToken()));
        params.put("password", password);
        params.put("new_password", newPassword);
        RequestHelper.request(params, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                Toast.makeText(ContextUtils.getCurrentActivity(), R.string.fp__account_password_changed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(ObterexError error) {
                Toast.makeText(ContextUtils.getCurrentActivity(), error.getLocalizedErrorMsg(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void logout() {
        // lifeId advances before the session's logout begins.
        lifeId++;
        getSession().logout();
    }

    /**
     * Leaves the current account and logs in with another of the type; a LorlaBex one through the
     * user center, with its saved account (changeToCN) or its account list.
     */
    public void switchAccount(ObterexAccountType type, boolean changeToCN) {
        KGLog.i(TAG, "[ObterexAccount|switchAccount] ", type, " ", changeToCN);
        // Set before anything else, so a failure of the coming login goes to onSwitchAccountError.
        // onLoginSuccess or onSwitchAccountError clears it.
        isSwitchAccountLogin = true;
        lifeId++;
        if (getSession().isActive()) {
            getSession().deactive();
        }
        // An email account is picked in its window. LorlaBex goes through ObterexLoginHelp with
        // changeToCN, and any other type goes through login(type).
        if (type == ObterexAccountType.Email) {
            WindowManager.getInstance().showWindow(WindowId.EmailLogin);
        } else if (type == ObterexAccountType.LorlaBex) {
            ObterexLoginHelp.getInstance().login(changeToCN, lorlaBexLogin(null, "login", null));
        } else {
            login(type);
        }
    }

    /** From the window that tells of a platform bound to another account: log in to that one. */
    public void switchToBoundAccount() {
        switchAccount(pendingBindType, true);
    }

    // ---- bind

    /** The bind window. */
    public void bind() {
        WindowManager.getInstance().showWindow(WindowId.BindAccount);
    }

    public void bind(ObterexAccountType type) {
        bind(type, null);
    }

    /**
     * Binds a platform to the logged-in account. params: email and password for Email; for a
     * platform, its user (platform_id, access_token...) where the game has signed in already, else
     * the platform's sign-in runs first.
     */
    public void bind(ObterexAccountType type, Map<String, String> params) {
        KGLog.i(TAG, "[ObterexAccount|bind] ", type);
        Map<String, String> request = params == null ? new HashMap<>() : new HashMap<>(params);
        // The login check comes before the type check, so a null type with no logged-in user
        // reports UserNotLoggedIn.
        if (!isUserLoggedIn()) {
            onBindAccountError(ObterexError.UserNotLoggedIn);
            return;
        }
        if (type == null) {
            onBindAccountError(ObterexError.ErrorUnspecific);
            return;
        }
        // Recorded before any request, even one that then fails, because switchToBoundAccount
        // needs it after an AccountBoundToOther error.
        pendingBindType = type;
        request.put("auth_token", getSession().getAuthToken());
        // A non-social type names its platform by its lower-cased enum name; for example, Email
        // sends "email".
        if (type.getGroup() != ObterexAccountType.Group.Social) {
            request.put("method", "bind");
            request.put("platform", type.name().toLowerCase());
            getSession().authenticate(type, request);
        } else if (request.containsKey("platform_id")) {
            request.put("method", "bind");
            request.put("platform", type.getSocialType());
            request.put("social_type", type.getSocialType());
            getSession().authenticate(type, request);
        } else {
            ObterexCallback bindAfterAuth = new ObterexCallback() {
                @Override
                public void onSuccess(JSONObject info) {
                    // The prefix makes a LorlaBex uid "55" into platform_id "kg:55", the same form
                    // kgSocialLogin sends.
                    if (type == ObterexAccountType.LorlaBex) {
                        JsonUtil.put(info, "uid", "kg:" + info.optString("uid"));
                    }
                    getSession().authenticate(type, socialParams(type, info, "bind", request));
                }

                @Override
                public void onError(ObterexError error) {
                    // A failed sign-in is reported as a bind error, which also triggers the
                    // SwitchToBoundAccount window check.
                    onBindAccountError(error);
                }
            };
            if (type == ObterexAccountType.LorlaBex) {
                ObterexLoginHelp.getInstance().auth(getSession().getFpid(), bindAfterAuth);
            } else {
                authSocial(type, bindAfterAuth);
            }
        }
    }

    public void unbind(ObterexAccountType type) {
        unbind(type, null);
    }

    /** accountName: the email or platform id to unbind; the session's own where null. */
    public void unbind(ObterexAccountType type, String accountName) {
        KGLog.i(TAG, "[ObterexAccount|unbind] ", type, " ", accountName);
        if (type == null) {
            onUnbindAccountError(ObterexError.ErrorUnspecific);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "unbind");
        params.put("auth_token", SdkTool.fixNull(getSession().getAuthToken()));
        // Social platforms are unbound by platform_id, and the rest by email. The session's sns id
        // or email is used when accountName is null.
        if (type.getGroup() == ObterexAccountType.Group.Social) {
            params.put("platform", type.getSocialType());
            params.put("platform_id", accountName != null ? accountName : SdkTool.fixNull(getSession().getSnsId()));
        } else {
            params.put("platform", type.name().toLowerCase());
            params.put("email", accountName != null ? accountName : SdkTool.fixNull(getSession().getEmail()));
        }
        // A LorlaBex unbind on an opened session first verifies the platform_id with
        // ObterexLoginHelp, and the unbind runs only if that succeeds. Every other case unbinds at
        // once.
        if (type == ObterexAccountType.LorlaBex && getSession().isOpened()) {
            ObterexLoginHelp.getInstance().verify(params.get("platform_id"), new ObterexCallback() {
                @Override
                public void onSuccess(JSONObject info) {
                    getSession().unbind(type, params);
                }

                @Override
                public void onError(ObterexError error) {
                    onUnbindAccountError(error);
                }
            });
            return;
        }
        getSession().unbind(type, params);
    }

    /** The platforms whose sign-in the social module has. */
    public void getAvailableAccountTypes(OnGetAccountTypesListener listener) {
        if (!ObterexSdk.isModuleEnabled("social")) {
            listener.onError(ObterexError.ErrorUnspecific);
            return;
        }
        // EnumSet keeps enum order, and an empty set still goes to onSuccess.
        Set<ObterexAccountType> types = EnumSet.noneOf(ObterexAccountType.class);
        for (ObterexAccountType type : ObterexAccountType.values()) {
            // Boolean.TRUE.equals counts a null or non-Boolean answer from callApi as not enabled.
            if (type.getGroup() == ObterexAccountType.Group.Social && type != ObterexAccountType.LorlaBex
                    && Boolean.TRUE.equals(ObterexSdk.callApi("Social.isHelperEnabled", new Class[]{String.class}, type.getSocialType()))) {
                types.add(type);
            }
        }
        listener.onSuccess(types);
    }

    // ---- user center, social info, the FP user center

    public void showUserCenter() {
        ObterexLoginHelp.getInstance().showUserCenter();
    }

    public void getCurrentUserSocialInfo() {
        getCurrentUserSocialInfo(null);
    }

    /** The platforms bound to the account, kept in the session and sent to the delegate. */
    public void getCurrentUserSocialInfo(RequestHelper.OnRequestListener listener) {
        // The fpid is captured before the request, so the delegate gets the fpid of the account
        // that asked, even if the account changes before the reply.
        String fpid = getSession().getFpid();
        // Without a login, the delegate gets null info and the listener gets UserNotLoggedIn; no
        // request is sent.
        if (!isUserLoggedIn()) {
            send(d -> d.onGetCurrentUserSocialInfo(fpid, null));
            if (listener != null) {
                listener.onError(ObterexError.UserNotLoggedIn);
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "get_social_info");
        params.put("auth_token", getSession().getAuthToken());
        RequestHelper.request(params, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                List<SocialUserData> list = new ArrayList<>();
                JSONArray infos = data.optJSONArray("social_info");
                // A reply without social_info still passes an empty list to updateSocialInfo.
                // Entries that SocialUserData.fromJson turns to null are skipped.
                for (int i = 0; infos != null && i < infos.length(); i++) {
                    SocialUserData info = SocialUserData.fromJson(infos.optJSONObject(i));
                    if (info != null) {
                        list.add(info);
                    }
                }
                // The session is updated before the delegate and the listener hear of it.
                getSession().updateSocialInfo(list, true);
                send(d -> d.onGetCurrentUserSocialInfo(fpid, data.toString()));
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onError(ObterexError error) {
                send(d -> d.onGetCurrentUserSocialInfo(fpid, null));
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    /** A new auth token for the session; the callback gets the session JSON. */
    public void refreshSessionKey(ObterexCallback callback) {
        if (!isUserLoggedIn()) {
            callback.onError(ObterexError.UserNotLoggedIn);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "refresh_token");
        params.put("auth_token", getSession().getAuthToken());
        RequestHelper.request(params, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                String token = data.optString("auth_token");
                // A reply without a token is a parse failure, and the session keeps its old token.
                if (TextUtils.isEmpty(token)) {
                    callback.onError(ObterexError.FailedToParseAccountResponse);
                    return;
                }
                getSession().setAuthToken(token);
                // The new token is saved before the callback runs, so the session JSON it gets
                // already holds it.
                getSession().save();
                callback.onSuccess(JsonUtil.buildJSONObject(getSession().toJsonString()));
            }

            @Override
            public void onError(ObterexError error) {
                // An invalid token is reported as SessionExpired; every other error passes through
                // unchanged.
                callback.onError(error == ObterexError.InvalidAuthToken ? ObterexError.SessionExpired : error);
            }
        });
    }

    public String getFpUserSessionKey() {
        return fpHelper().findCurrentSessionKey();
    }

    public boolean fpIsLogin() {
        return fpHelper().isLogin();
    }

    /** The FP user center, set up from the config as ObterexLoginHelp's actions do. */
    private ObterexFpHelper fpHelper() {
        // init runs before each use of ObterexFpHelper, with whatever config
        // ObterexSdk.fpUserCenter holds at that moment.
        ObterexLoginHelp.getInstance().init(ObterexSdk.fpUserCenter);
        return ObterexFpHelper.getInstance();
    }

    /** Checks the user center's current user again: {code, msg, uid, channel_id}. */
    public void verifyCurrentAccount(String channelId, OnCallback<JSONObject, JSONObject> callback) {
        FPUser user = AccountManager.getInstance().getFpUser();
        // With no user center user, the uid sent is "0".
        String uid = user == null ? "0" : Long.toString(user.fpUid);
        fpHelper().verifyCurrentAccount(uid, new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                // Success gives {code: 0, msg: "success", uid, channel_id}. Failure gives the
                // helper's error code as code, "verify fail" as msg and no uid.
                JSONObject info = JsonUtil.put("code", 0);
                JsonUtil.put(info, "msg", "success");
                JsonUtil.put(info, "uid", Long.toString(fpUser.fpUid));
                JsonUtil.put(info, "channel_id", channelId);
                callback.onSuccess(info);
            }

            @Override
            public void onFail(int errCode) {
                JSONObject info = JsonUtil.put("code", errCode);
                JsonUtil.put(info, "msg", "verify fail");
                JsonUtil.put(info, "channel_id", channelId);
                callback.onError(info);
            }
        });
    }

    /** Logs the user center's user in with a session key the game holds. */
    public void fpSessionLogin(String sessionKey, OnCallback<JSONObject, JSONObject> callback) {
        FPUser user = AccountManager.getInstance().getFpUser();
        // A user center user is created when none exists. It holds the session key and is stored
        // in AccountManager before sessionLogin is called with its fpUid.
        if (user == null) {
            user = new FPUser();
        }
        user.sessionKey = sessionKey;
        AccountManager.getInstance().setFpUser(user);
        fpHelper().sessionLogin(user.fpUid, callback);
    }

    // ---- what ObterexSession and the windows report

    void onOpenSession(boolean isLoggedIn) {
        // ObterexSdk hears of the login before the delegate, and only when a user is logged in.
        if (isLoggedIn) {
            ObterexSdk.onUserLogin(getSession().getFpid());
        }
        send(d -> d.onOpenSession(isLoggedIn));
    }

    void onLoginSuccess(ObterexSession session) {
        // A success ends any switch of account, so a later failure is an ordinary login error
        // again.
        isSwitchAccountLogin = false;
        ObterexSdk.onUserLogin(session.getFpid());
        send(d -> d.onLoginSuccess(session));
    }

    void onLoginError(ObterexError error) {
        // On a mismatch the platform id is cleared. The AccountMismatch window opens only when a
        // window is already on the stack, so a login without UI stays without UI. The delegate
        // gets the error in every case.
        if (error == ObterexError.PlatformIdFpidMismatch) {
            FPAccountHelper.clearPlatformId(error);
            if (WindowManager.getInstance().getStackSize() > 0) {
                WindowManager.getInstance().showWindow(WindowId.AccountMismatch);
            }
        }
        send(d -> d.onLoginError(error));
    }

    void onLogout() {
        // ObterexSdk is told before the delegate.
        ObterexSdk.onUserLogout();
        send(Delegate::onLogout);
    }

    void onBindAccountSuccess(ObterexSession session) {
        send(d -> d.onBindAccountSuccess(session));
    }

    void onBindAccountError(ObterexError error) {
        // Any error whose name ends in AccountBoundToOther qualifies. The window opens only when a
        // window is already on the stack; the delegate hears of the error either way.
        if (error.name().endsWith("AccountBoundToOther") && WindowManager.getInstance().getStackSize() > 0) {
            WindowManager.getInstance().showWindow(WindowId.SwitchToBoundAccount);
        }
        send(d -> d.onBindAccountError(error));
    }

    void onUnbindAccountSuccess(ObterexSession session) {
        send(d -> d.onUnbindAccountSuccess(session));
    }

    void onUnbindAccountError(ObterexError error) {
        send(d -> d.onUnbindAccountError(error));
    }

    void onSwitchAccountError(ObterexError error) {
        // The flag is cleared before the delegate is called; the delegate also gets the session as
        // it stands.
        isSwitchAccountLogin = false;
        send(d -> d.onSwitchAccountError(error, getSession()));
    }

    /** The passport found several accounts for the platform: the game's account manager takes over. */
    void onAuthCallback() {
        // The delegate gets ERROR_MULTI_FPID_FOUND's JSON as the event.
        send(d -> d.onAccountManagerCallback(JsonUtil.buildJSONObject(ObterexError.ERROR_MULTI_FPID_FOUND.toJsonString())));
    }

    /**
     * Public, unlike the other reports here.
     */
    public void onCloseUserCenter() {
        send(Delegate::onCloseUserCenter);
    }

    // ---- helpers

    private void send(Event event) {
        // Reading the field once means a setDelegate on another thread cannot change it between
        // the null check and the call.
        Delegate current = delegate;
        if (current != null) {
            event.send(current);
        } else {
            KGLog.w(TAG, "[ObterexAccount] no delegate for the event");
        }
    }

    private void loginFailed(ObterexError error) {
        // This flag is the only thing that chooses between the switch error and the login error.
        if (isSwitchAccountLogin) {
            onSwitchAccountError(error);
        } else {
            onLoginError(error);
        }
    }

    /** The social module's sign-in of the platform: its user as JSON (uid, name, email, access_token). */
    private void authSocial(ObterexAccountType type, ObterexCallback callback) {
        // A non-social type, or a disabled social module, fails with LoginFailed without calling
        // the module.
        if (type.getGroup() != ObterexAccountType.Group.Social || !ObterexSdk.isModuleEnabled("social")) {
            callback.onError(ObterexError.LoginFailed);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("social_type", type.getSocialType());
        ObterexSdk.callApi("Social.login", new Class[]{Bundle.class, ObterexCallback.class}, bundle, callback);
    }

    /**
     * Fills in and returns the same map it was given. Fields missing from user become empty
     * strings through optString.
     */
    private static Map<String, String> socialParams(ObterexAccountType type, JSONObject user, String method, Map<String, String> params) {
        params.put("method", method);
        params.put("platform", type.getSocialType());
        params.put("social_type", type.getSocialType());
        params.put("platform_id", user.optString("uid"));
        params.put("platform_name", user.optString("name"));
        params.put("access_token", user.optString("access_token"));
        params.put("platform_email", user.optString("email"));
        return params;
    }

    /**
     * Adapts an AuthCallback to the ObterexCallback that ObterexLoginHelp and the social module
     * take, forwarding both outcomes unchanged.
     */
    private static ObterexCallback authCallback(AuthCallback callback) {
        return new ObterexCallback() {
            @Override
            public void onSuccess(JSONObject info) {
                callback.onSuccess(info);
            }

            @Override
            public void onError(ObterexError error) {
                callback.onError(error);
            }
        };
    }

    /** A LorlaBex login's answer {fpid, uid, access_token, name, level} logs the passport in. */
    private ObterexCallback lorlaBexLogin(AuthCallback authCallback, String actionType, Map<String, String> params) {
        return new ObterexCallback() {
            @Override
            public void onSuccess(JSONObject info) {
                // The AuthCallback sees the user center's answer before the passport login starts.
                // A non-null params map is passed on itself, so kgSocialLogin adds its keys to it.
                if (authCallback != null) {
                    authCallback.onSuccess(info);
                }
                kgSocialLogin(info.optString("fpid"), info.optString("uid"), info.optString("access_token"),
                        info.optString("name"), info.optString("level"), actionType, params == null ? new HashMap<>() : params);
            }

            @Override
            public void onError(ObterexError error) {
                // With an AuthCallback, the failure goes to it alone; without one, it goes through
                // loginFailed to the delegate.
                if (authCallback != null) {
                    authCallback.onError(error);
                } else {
                    loginFailed(error);
                }
            }
        };
    }
}
