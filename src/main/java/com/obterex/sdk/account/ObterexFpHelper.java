/*
 * Connects the game's account layer to FPAccountSDK for accounts and to FunRole for role
 * selection. initialize turns a JSON config into an FPInfo and a role Config. It sets up both SDKs
 * only when that config differs from the last one applied, then installs a BI forwarder. The login
 * flows verify the account first, then pass the resulting user to FunRole's role manager with the
 * same Callback object, so one object gets both account results (onSuccess, onFail,
 * onSwitchAccount) and role results (onSwitchRole, onCancel). The caller gets JSON with uid,
 * access_token, fpid and name; the only state shared across calls is the singleton and the last
 * applied config string.
 */
package com.obterex.sdk.account;

import android.text.TextUtils;
import android.util.Log;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.interfaces.BIInterface;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bi.BiUtil;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.eagle.AccountEagle;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.role_management.FunRole;
import com.obterex.sdk.role_management.bean.Config;
import com.obterex.sdk.role_management.interfaces.OnRoleCallback;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.ui.account.user.SocialType;
import com.lorlabex.ui.account.user.SocialUserData;

import org.json.JSONObject;

public class ObterexFpHelper {

    /**
     * Lazily created singleton; getInstance is synchronized, so concurrent first calls still build
     * only one.
     */
    private static ObterexFpHelper instance;

    /**
     * JSON of the last config that reached FPAccountSDK init; initialize compares against it to
     * skip repeat setup.
     */
    private String configJson = "";

    private ObterexFpHelper() {
        try {
            // Invokes FunBaseAgent's static getInstance by class name through reflection, so there
            // is no compile-time dependency; any exception, such as the class not being present,
            // is ignored and construction continues.
            ReflectionUtils.invokeStaticMethod("com.obterex.sdk.fun.FunBaseAgent", "getInstance", null);
        } catch (Exception e) {
        }
    }

    public static synchronized ObterexFpHelper getInstance() {
        if (instance == null) {
            instance = new ObterexFpHelper();
        }
        return instance;
    }

    public void initialize(JSONObject config) {
        // The config's own lang wins; the global "lang" property is used only when the config
        // value is empty and the property is a String.
        Object localeObj = KGTools.getProperties("lang");
        String lang = config.optString("lang");
        if (TextUtils.isEmpty(lang) && localeObj instanceof String) {
            lang = (String) localeObj;
        }
        // Standardization lang
        if (!TextUtils.isEmpty(lang)) {
            // Lowercases and turns hyphens into underscores, then maps variants, e.g. "ZH" becomes
            // "zh_cn" and "zh-Hant" becomes "zh_hant" then "zh_tw", while "en-US" just becomes
            // "en_us".
            lang = lang.toLowerCase().replace("-", "_");
            if ("zh".equals(lang) || "zh_ch".equals(lang) || "zh_hans".equals(lang)) {
                lang = "zh_cn";
            } else if ("zh_hant".equals(lang)) {
                lang = "zh_tw";
            }
        }
        String area = config.optString("area");
        FPInfo fpInfo = new FPInfo();
        fpInfo.AppId = config.optString("app_id");
        fpInfo.ServerUrl = config.optString("base_server");
        fpInfo.ApiKey = config.optString("api_key");
        fpInfo.AppSecret = config.optString("app_secret");
        String apiIv = config.optString("api_iv");
        // The IV is stored as bytes using the platform default charset, while the original string
        // in apiIv is reused for the dedup JSON and the role config.
        fpInfo.ApiIV = apiIv.getBytes();
        fpInfo.lang = lang;
        fpInfo.SmVAppid = config.optString("sm_app_id");
        fpInfo.SmVOrganization = config.optString("sm_organization");
        // Each optional field is set inside its own try/catch of Throwable, so a field or method
        // missing from the linked account library only logs a warning and initialization goes on.
        try {
            fpInfo.isShowAccountLogin = ObterexAccount.getInstance().fpUserCenterPasswordLogin;
        } catch (Throwable e) {
            Log.w("sdk-log-account", "ObterexFpHelper.initialize set isShowAccountLogin failed", e);
        }
        try {
            // WeChat is added only when both app id and key are non-empty and the user-center
            // WeChat switch is on; RichAuth is added whenever this block gets that far, even with
            // an empty txOauthAppid.
            if (!TextUtils.isEmpty(ObterexSdk.wechatAppId) && !TextUtils.isEmpty(ObterexSdk.wechatAppKey) && ObterexAccount.getInstance().fpUserCenterWeChatEnable) {
                JSONObject wechatConfig = new JSONObject();
                JsonUtil.put(wechatConfig, "appId", ObterexSdk.wechatAppId);
                JsonUtil.put(wechatConfig, "appSecret", ObterexSdk.wechatAppKey);
                fpInfo.socialConfig.put("WeChat", wechatConfig);
            }

            JSONObject ruConfig = new JSONObject();
            JsonUtil.put(ruConfig, "appId", config.optString("txOauthAppid"));
            fpInfo.socialConfig.put("RichAuth", ruConfig);
        } catch (Throwable e) {
            Log.w("sdk-log-account", "ObterexFpHelper.initialize: FPAccount Version low，no support pkgChannel: " + e.getMessage());
        }
        try {
            fpInfo.pkgChannel = ObterexSdk.getPackageChannel();
        } catch (Throwable e) {
            Log.w("sdk-log-account", "ObterexFpHelper.initialize: FPAccount Version low，no support pkgChannel: " + e.getMessage());
        }

        try {
            // optInt falls back to getEuChild(), so FPInfo keeps its current value when
            // minorVerification is absent.
            fpInfo.setEuChild(config.optInt("minorVerification", fpInfo.getEuChild()));
        } catch (Throwable e) {
            Log.w("sdk-log-account", "ObterexFpHelper.initialize: FPAccount Version low，no support minorVerification: " + e.getMessage());
        }

        FPAccountAreaEnum gameArea = FPAccountAreaEnum.GLOBAL;
        // A fixed set of app ids always maps to CN; any other id uses the area key, e.g. area "CN"
        // gives CN, while an empty or "us" area gives GLOBAL.
        switch (fpInfo.AppId) {
            case "2075":
            case "2071":
            case "2067":
            case "2062":
                gameArea = FPAccountAreaEnum.CN;
                break;
            default:
                gameArea = "cn".equalsIgnoreCase(area) ? FPAccountAreaEnum.CN : FPAccountAreaEnum.GLOBAL;
                break;
        }

        fpInfo.gameArea = gameArea;
        // Only these eight values form the dedup key, so a change to social config, pkgChannel,
        // minor verification or area alone does not cause reinitialization.
        JSONObject configObj = new JSONObject();
        JsonUtil.put(configObj, "app_id", fpInfo.AppId);
        JsonUtil.put(configObj, "base_server", fpInfo.ServerUrl);
        JsonUtil.put(configObj, "api_key", fpInfo.ApiKey);
        JsonUtil.put(configObj, "app_secret", fpInfo.AppSecret);
        JsonUtil.put(configObj, "api_iv", apiIv);
        JsonUtil.put(configObj, "lang", fpInfo.lang);
        JsonUtil.put(configObj, "sm_app_id", fpInfo.SmVAppid);
        JsonUtil.put(configObj, "sm_organization", fpInfo.SmVOrganization);
        String json = configObj.toString();
        // If there is no change in the configuration items, disallow reinitialization
        if (json.equals(configJson)) {
            return;
        }
        configJson = json;
        FPAccountSDK.getInstance().init(fpInfo);

        Config roleConfig = new Config()
                // 服务器地址
                .setServerUrl(fpInfo.ServerUrl)
                .setAppId(fpInfo.AppId)
                .setAppSecret(fpInfo.AppSecret)
                .setApiKey(fpInfo.ApiKey)
                .setApiIv(apiIv)
                // 设置语言
                .setLang(fpInfo.lang);
        try {
            // 渠道包标识
            roleConfig.setPkgChannel(ObterexSdk.getPackageChannel());
        } catch (Throwable e) {
            KGLog.w("sdk-log-account", "ObterexFpHelper.initialize: FPRole Version low，no support pkgChannel: " + e.getMessage());
        }
        // FunRole gets the same server, credentials, original IV string and normalized lang as the
        // account SDK, and is bound to the current Activity.
        FunRole.getInstance().init(ContextUtils.getCurrentActivity(), roleConfig);
        // Runs only after a real, non-duplicate initialization, because the early return above
        // skips it.
        handleUserCenterBi();
    }

    public String findCurrentSessionKey() {
        return FPAccountSDK.getInstance().findCurrentSessionKey();
    }

    public boolean isLogin() {
        FPUser user = AccountManager.getInstance().getFpUser();
        // Logged in means AccountManager holds a user with a positive fpUid and a non-empty
        // sessionKey.
        return null != user && user.fpUid > 0 && !TextUtils.isEmpty(user.sessionKey);
    }

    /**
     * Converts the result to JSON, {code:0,msg:"success"} or {code:errCode,msg:"login fail"},
     * always delivered on the UI thread; the FPUser itself is not passed on.
     */
    public void sessionLogin(long fpUid, ObterexAccount.OnCallback<JSONObject, JSONObject> callback) {
        FPAccountSDK.getInstance().sessionLogin(fpUid, new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                JSONObject info = new JSONObject();
                JsonUtil.put(info, "code", 0);
                JsonUtil.put(info, "msg", "success");
                ThreadUtil.runOnUI(() -> callback.onSuccess(info));
            }

            @Override
            public void onFail(int errCode) {
                JSONObject error = new JSONObject();
                JsonUtil.put(error, "code", errCode);
                JsonUtil.put(error, "msg", "login fail");
                ThreadUtil.runOnUI(() -> callback.onError(error));
            }
        });
    }

    public void verifyCurrentAccount(String fpUid, FPAccountVerifyCallback callback) {
        long uid = 0;
        try {
            // A non-numeric fpUid only logs a warning, and verification still runs with uid 0.
            uid = Long.parseLong(fpUid);
        } catch (Throwable e) {
            Log.w("sdk-log-account", "ObterexFpHelper.verifyCurrentAccount parse fpUid fail: " + fpUid, e);
        }
        try {
            FPAccountSDK.getInstance().verifyCurrentAccount(uid, callback);
        } catch (Throwable e) {
            // An exception from the SDK call is logged and not passed to the callback.
            Log.w("sdk-log-account", "ObterexFpHelper.verifyCurrentAccount fail", e);
        }
    }

    /**
     * Forwards BI events of the user center to ObterexBi.
     */
    private void handleUserCenterBi() {
        FunSdk.setBiInterface(new BIInterface() {
            @Override
            public void onBiCallback(String event, String detail) {
                KGLog.d("sdk-log-account", "ObterexFpHelper.handleUserCenterBi: event=" + event + "; detail=" + detail);
                try {
                    // The detail string is parsed into JSON before tracing; errors in parsing or
                    // tracing are only logged at debug level.
                    ObterexBi.getInstance().traceEvent(event, JsonUtil.buildJSONObject(detail));
                } catch (Throwable e) {
                    KGLog.d("sdk-log-account", "ObterexFpHelper.handleUserCenterBi: onBiCallback error", e);
                }
            }
        });
    }

    public void login(ObterexCallback callback) {
        // switchAccountWithSession checks the stored session, then onSuccess opens the role
        // manager with this same callback, so the chosen role comes back through onSwitchRole.
        FPAccountSDK.getInstance().switchAccountWithSession(new Callback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                com.obterex.sdk.role_management.bean.FPUser user = new com.obterex.sdk.role_management.bean.FPUser();
                user.setFpUid(fpUser.fpUid);
                try {
                    // Prefers userDisplayName and falls back to displayName if the first attempt
                    // throws; if both fail, the account name stays unset.
                    user.setAccountName(fpUser.userDisplayName);
                } catch (Exception e) {
                    try {
                        user.setAccountName(fpUser.displayName);
                    } catch (Exception ex) {
                    }
                }
                user.setSessionKey(fpUser.sessionKey);
                // Marks the role currently logged in, using the session fpid; getFpid gives -1
                // when that is missing or cannot be parsed.
                user.setLoggedRoleId(getFpid());

                FunRole.getInstance().showRoleManager(ContextUtils.getCurrentActivity(), user, this);
            }

            @Override
            public void onFail(int errCode) {
                callback.onError(ObterexError.LoginFailed);
            }

            @Override
            public void onSwitchAccount() {
                // Restarts account selection without the session and reuses this callback, so the
                // next success again leads to role selection.
                FPAccountSDK.getInstance().switchAccount(this);
            }

            @Override
            public void onSwitchRole(long fpid, com.obterex.sdk.role_management.bean.FPUser fpUser) {
                // An fpid of 0, a null user or a uid of 0 all count as no role chosen and are
                // reported as a cancel.
                if (fpid == 0 || fpUser == null || fpUser.getFpUid() == 0) {
                    onCancel();
                    return;
                }
                BiUtil.saveLastUse();
                JSONObject loginResult = new JSONObject();
                // Ids are sent as decimal strings, e.g. uid 123 becomes "123".
                JsonUtil.put(loginResult, "uid", "" + fpUser.getFpUid());
                JsonUtil.put(loginResult, "access_token", fpUser.getSessionKey());
                JsonUtil.put(loginResult, "fpid", "" + fpid);
                JsonUtil.put(loginResult, "name", fpUser.getAccountName());
                callback.onSuccess(loginResult);
            }

            @Override
            public void onCancel() {
                // Reports UserCanceledAction here, while switchAccountAndRoleHandler reports
                // LoginFailed for the same event.
                callback.onError(ObterexError.UserCanceledAction);
            }
        });
    }

    /**
     * Logs in with the saved session when showChangeUserBtn is true, otherwise opens account switching.
     */
    public void login(boolean showChangeUserBtn, ObterexCallback callback) {
        if (showChangeUserBtn) {
            login(callback);
        } else {
            FPAccountSDK.getInstance().switchAccount(switchAccountAndRoleHandler(callback));
        }
    }

    /**
     * Builds the role-management user the same way as login's onSuccess: uid, display name with
     * fallback, session key and current fpid; then opens the role manager, which reports back to
     * callback.
     */
    private void onSwitchAccountSuccess(FPUser fpUser, Callback callback) {
        com.obterex.sdk.role_management.bean.FPUser user = new com.obterex.sdk.role_management.bean.FPUser();
        user.setFpUid(fpUser.fpUid);

        try {
            user.setAccountName(fpUser.userDisplayName);
        } catch (Exception e) {
            try {
                user.setAccountName(fpUser.displayName);
            } catch (Exception ex) {
            }
        }

        user.setSessionKey(fpUser.sessionKey);
        user.setLoggedRoleId(getFpid());

        FunRole.getInstance().showRoleManager(ContextUtils.getCurrentActivity(), user, callback);
    }

    private void onSwitchRoleSuccess(long fpid, com.obterex.sdk.role_management.bean.FPUser user, ObterexCallback callback) {
        // Records last use through BiUtil before building the same result JSON as login's
        // onSwitchRole and notifying the caller.
        BiUtil.saveLastUse();
        JSONObject loginResult = new JSONObject();
        JsonUtil.put(loginResult, "uid", Long.toString(user.getFpUid()));
        JsonUtil.put(loginResult, "access_token", user.getSessionKey());
        JsonUtil.put(loginResult, "fpid", Long.toString(fpid));
        JsonUtil.put(loginResult, "name", user.getAccountName());
        KGLog.i("sdk-log-account", "ObterexFpHelper::onSwitchRoleSuccess: ", loginResult);
        callback.onSuccess(loginResult);
    }

    private Callback switchAccountAndRoleHandler(ObterexCallback callback) {
        // Every event is logged, and this same instance is passed back into switchAccount and
        // showRoleManager, so the account and role stages share it.
        return new Callback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                KGLog.i("sdk-log-account", "ObterexFpHelper::switchAccountAndRoleHandler.onSuccess: ", fpUser);
                onSwitchAccountSuccess(fpUser, this);
            }

            @Override
            public void onFail(int errCode) {
                KGLog.i("sdk-log-account", "ObterexFpHelper::switchAccountAndRoleHandler.onFail: ", errCode);
                callback.onError(ObterexError.LoginFailed);
            }

            @Override
            public void onSwitchAccount() {
                KGLog.i("sdk-log-account", "ObterexFpHelper::switchAccountAndRoleHandler.onSwitchAccount");
                FPAccountSDK.getInstance().switchAccount(this);
            }

            @Override
            public void onSwitchRole(long fpid, com.obterex.sdk.role_management.bean.FPUser fpUser) {
                if (fpid == 0 || fpUser == null || fpUser.getFpUid() == 0) {
                    KGLog.i("sdk-log-account", "ObterexFpHelper::switchAccountAndRoleHandler.onSwitchRole: onCancel");
                    onCancel();
                    return;
                }
                onSwitchRoleSuccess(fpid, fpUser, callback);
            }

            @Override
            public void onCancel() {
                KGLog.i("sdk-log-account", "ObterexFpHelper::switchAccountAndRoleHandler.onCancel");
                callback.onError(ObterexError.LoginFailed);
            }
        };
    }

    public void openUserCenter() {
        // The user center needs the bound LorlaBex social id as the uid; if the session has none
        // cached, it is fetched first and the check runs on the UI thread after success, while a
        // request error leaves the center unopened.
        SocialUserData currentUser = ObterexAccount.getInstance().getSession().getSocialInfo(SocialType.LorlaBex);
        final Runnable callback = () -> {
            SocialUserData kgData = ObterexAccount.getInstance().getSession().getSocialInfo(SocialType.LorlaBex);
            if (kgData != null && kgData.isBinding()) {
                try {
                    // A non-numeric social id throws here and the exception is swallowed, so
                    // nothing opens.
                    long uid = Long.parseLong(kgData.getSocialId());
                    FPAccountSDK.getInstance().openUserCenter(uid, getFpid());
                } catch (Exception e) {
                }
            }
        };

        if (currentUser == null) {
            ObterexAccount.getInstance().getCurrentUserSocialInfo(new RequestHelper.OnRequestListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    ThreadUtil.runOnUI(callback);
                }

                @Override
                public void onError(ObterexError error) {
                }
            });
        } else {
            callback.run();
        }
    }

    public void unBind(String kgiut, ObterexCallback callback) {
        long fpUid = 0;
        // Only ids shaped like "kg:<digits>" pass, e.g. "kg:42" gives 42; any other value, or a
        // failed parse, leaves 0 and reports LorlaBexLoginFailed without calling the SDK.
        if (!TextUtils.isEmpty(kgiut) && kgiut.startsWith("kg:")) {
            try {
                fpUid = Long.parseLong(kgiut.replaceFirst("kg:", ""));
            } catch (Exception e) {
            }
        }
        if (fpUid != 0) {
            FPAccountSDK.getInstance().verifyAccount(fpUid, new FPAccountVerifyCallback() {
                @Override
                public void onSuccess(FPUser fpUser) {
                    // A success with a null user is treated as failure -1, which reports
                    // LorlaBexAuthFailed.
                    if (fpUser != null) {
                        JSONObject success = new JSONObject();
                        JsonUtil.put(success, "uid", fpUser.fpUid);
                        callback.onSuccess(success);
                    } else {
                        onFail(-1);
                    }
                }

                @Override
                public void onFail(int errCode) {
                    callback.onError(ObterexError.LorlaBexAuthFailed);
                }
            });
        } else {
            callback.onError(ObterexError.LorlaBexLoginFailed);
        }
    }

    public void bind(String kgiut, ObterexCallback callback) {
        FPRole role = new FPRole();
        // Pass the current game user's name and avatar as role info.
        role.nickName = ContextUtils.getCurrentUser().getGameUserName();
        role.avatar = ContextUtils.getCurrentUser().getGameUserAvatar();
        // Both outcomes go to AccountEagle.socialAuth before the caller's callback; a failure
        // sends LoginFailed's code plus its message joined with the SDK code, e.g. "<msg> | 7".
        FPAccountSDK.getInstance().bind(role, new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                JSONObject success = new JSONObject();
                // uid is a string here, while unBind puts it in as a number.
                JsonUtil.put(success, "uid", "" + fpUser.fpUid);
                JsonUtil.put(success, "access_token", fpUser.sessionKey);
                JsonUtil.put(success, "name", fpUser.displayName);

                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.LorlaBex, Long.toString(fpUser.fpUid), fpUser.sessionKey), true, 0, null);
                callback.onSuccess(success);
            }

            @Override
            public void onFail(int errCode) {
                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.LorlaBex, null, null), false, ObterexError.LoginFailed.getIntValue(), ObterexError.LoginFailed.getErrorMsg() + " | " + errCode);
                callback.onError(ObterexError.LoginFailed);
            }
        });
    }

    /**
     * Joins the role and account callback types, so one object can be given to both FPAccountSDK
     * and FunRole.
     */
    interface Callback extends OnRoleCallback, FPAccountVerifyCallback {

    }

    private long getFpid() {
        long fpid = 0;
        try {
            // Parses the session fpid as a long, e.g. "12345" gives 12345L; a null session, or a
            // value that is missing or non-numeric, makes it return -1.
            fpid = Long.parseLong(ObterexAccount.getInstance().getSession().getFpid());
        } catch (Exception e) {
            return -1L;
        }
        return fpid;
    }
}
