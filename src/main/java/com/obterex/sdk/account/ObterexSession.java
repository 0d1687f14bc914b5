/*
 * Keeps one process-wide login session object: a static initializer restores it from local storage
 * or creates an empty one, and getInstance always returns that same object. The session moves
 * between Closed, Opened and Active. open and openGlobalSession replay the stored auth token as a
 * token_login request, authenticate runs login or bind requests, and unbind detaches an email or
 * social account. Each successful reply writes the server's fpid and auth_token back into the
 * shared instance and calls save, which persists only Active sessions. Callbacks from authenticate
 * and unbind compare ObterexAccount's lifeId captured at call time and drop replies that arrive
 * after it changed.
 */
package com.obterex.sdk.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.bi.BiUtil;
import com.obterex.sdk.account.dwcn.AccountManager;
import com.obterex.sdk.account.eagle.AccountEagle;
import com.obterex.sdk.account.utils.FPAccountHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.lorlabex.tools.KGLog;
import com.lorlabex.ui.account.user.SocialType;
import com.lorlabex.ui.account.user.SocialUserData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is created when opening a session for user to login the session is represented by an
 * authentication token
 * 表示一个用户登录后的状态
 */
public class ObterexSession implements Serializable {
    /**
     * Fixed so that Java serialization still accepts the session object already stored under
     * KEY_SESSION after this class is recompiled; changing it makes stored sessions unreadable.
     */
    private static final long   serialVersionUID = 5549139487452678817L;
    /**
     * Storage key for the serialized session, shared by the static initializer, save and
     * cleanSession.
     */
    private static final String KEY_SESSION = "session";
    /**
     * Used both as the response field read in authenticate and as the local storage key under
     * which the fpid and creation timestamp are written.
     */
    private static final String KEY_UID_CREATE_TS = "created_ts";
    /**
     * Storage key for the first-login time; a stored value of 0, or no value, means no login has
     * been recorded yet.
     */
    private static final String KEY_FIRST_LOGIN_MILLIS = "first_login_millis";
    /**
     * Response flag that authenticate checks before reporting a new user through
     * ObterexSdk.logNewUser.
     */
    private static final String KEY_IS_NEW_USER = "is_new";

    /**
     * Static, so it is shared by every session object and survives logout. It is keyed by
     * SocialType, so each type holds one entry. ConcurrentHashMap lets request threads and callers
     * read and write it without extra locking, but it rejects null keys and values.
     */
    private static final Map<SocialType, SocialUserData> socialInfoMap = new ConcurrentHashMap<>();
    /**
     * Assigned only in the static initializer, so getInstance returns the same object for the
     * whole process.
     */
    private static       ObterexSession                  instance;

    static {
        // A null result means nothing was stored. A restored object was Active when written,
        // because save persists only Active sessions, so its state is forced to Closed and
        // isFromCache marks it as restored until open or authenticate run again.
        ObterexSession session = (ObterexSession) LocalStorageUtils.readObject(KEY_SESSION);
        if (session == null) {
            session = new ObterexSession();
        } else {
            session.isFromCache = true;
            session.state = State.Closed;
        }

        instance = session;
    }

    private String            gameId;
    private String            fpid;
    /**
     * Set only through setSessionKey and cleared by unbind; toJsonString emits authToken, not this
     * field, under "session_key".
     */
    private String            sessionKey;
    /**
     * The token that open and openGlobalSession send as auth_token; a null value makes both treat
     * the user as never logged in. Each successful reply replaces it.
     */
    private String            authToken;
    private String            email;
    private ObterexAccountType accountType;
    private String            snsPlatform;
    private String            snsId;
    private String            snsName;
    private String            snsAccessToken;
    /**
     * True only for a session restored in the static initializer, or when set through
     * setFromCache.
     */
    private boolean           isFromCache = false;
    /**
     * In-memory copy of the stored first-login time, refreshed from storage by
     * saveFirstLoginIfNeeded and isFirstLogin.
     */
    private long              firstLoginMillis;
    private boolean           isNew;
    /**
     * Public and also assigned directly by the request callbacks below, so every transition does
     * not go through setState.
     */
    public  State             state       = State.Closed;
    /**
     * Only written by setExpireOn; it is reported by toString and toJsonString.
     */
    private long              expireOn;
    /**
     * Transient, so it is never serialized. A restored session has null here, and JSONObject.put
     * with a null value removes the "extra_data" key instead of writing it.
     */
    private transient JSONObject extraData;

    /**
     * Private, so apart from deserialization the only instance comes from the static initializer.
     */
    private ObterexSession() {}

    public static ObterexSession getInstance() {
        return instance;
    }

    /**
     * Empty body: close, deactive and authenticate call it, but it resets none of the fields shown
     * here.
     */
    protected void clear() {
    }

    /**
     * 保存 session 到 localStorage 里
     */
    public void save() {
        // Only an Active session is written, so an Opened or Closed state never overwrites the
        // stored login. The first-login time is then recorded once.
        if (isActive()) {
            LocalStorageUtils.writeObject(KEY_SESSION, this);
            KGLog.i("sdk-log-account", "[ObterexSession] save session to local, fpid = " + fpid);
            saveFirstLoginIfNeeded();
        }
    }

    /**
     * close session and clear session information
     * 关闭session 并且清除所有 session 数据
     */
    public void close() {
        // After this, isOpened and isActive are both false, so authenticate returns early and
        // unbind reports UserNotLoggedIn.
        state = State.Closed;
        clear();
    }

    /**
     * logout current session and clear session information
     * 登出当前 session 并清除所有数据，回调 onLogout() 方法
     */
    public void logout() {
       // Runs before the log and onLogout, so listeners already see the Opened state and the
       // social platform logout has already been requested.
       deactive();
        KGLog.i("sdk-log-account","[ObterexSession] logout session, fpid = "+fpid );
       ObterexAccount.getInstance().onLogout();
    }

    /**
     * For social-group accounts it also asks the platform layer to log out, through
     * ObterexSdk.callApi with a Bundle carrying social_type. The state drops to Opened, not
     * Closed, so authenticate still accepts a new login. fpid and authToken stay in memory.
     */
    public void deactive(){
        if (accountType != null && accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
            Bundle bundle = new Bundle();
            bundle.putString("social_type", accountType.getSocialType());
            ObterexSdk.callApi("Social.logout", new Class[] { Bundle.class }, new Object[] { bundle });
        }

        state = State.Opened;
        clear();
    }
    public boolean isActive() {
        // True only for Active; Opened counts as not logged in.
        return state.equals(ObterexSession.State.Active);
    }

    public boolean isOpened() {
        // True for both Opened and Active, which is the precondition for authenticate and unbind.
        return !state.equals(State.Closed);
    }

    public String getFpid() {
        return fpid;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public ObterexAccountType getAccountType() {
        return accountType;
    }

    public String getEmail() {
        return email;
    }

    public String getSnsPlatform() {
        return snsPlatform;
    }

    public String getSnsId() {
        return snsId;
    }

    public String getSnsName() {
        return snsName;
    }

    public String getSnsAccessToken() {
        return snsAccessToken;
    }

    public long getFirstLoginMillis() {
        return firstLoginMillis;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setExpireOn(long expireOn) {
        this.expireOn = expireOn;
    }

    public void setFromCache(boolean isFromCache) {
        this.isFromCache = isFromCache;
    }

    public void setFpid(String fpid) {

        this.fpid = fpid;

    }
    public void setGameId(String gameId){
        this.gameId = gameId;
    }

    /**
     * @return true if this session is new account to the game, false if not
     */
    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAccountType(ObterexAccountType accountType) {
        // A null type is still stored; the warning only helps trace where it came from.
        if (null == accountType){
            KGLog.w("sdk-log-account","[ObterexSession|setAccountType] DebugAccountType ObterexSession setAccountType accountType = null");
        }
        this.accountType = accountType;
    }

    public void setSnsAccessToken(String snsAccessToken) {
        this.snsAccessToken = snsAccessToken;
    }

    public void setSnsId(String snsId) {
        this.snsId = snsId;
    }

    public void setSnsName(String snsName) {
        this.snsName = snsName;
    }

    public void setSnsPlatform(String snsPlatform) {
        this.snsPlatform = snsPlatform;
    }

    /**
     * With refresh set, the map is replaced by the list's contents; otherwise the list is merged
     * in by type. Later entries of the same type overwrite earlier ones, and a null list leaves
     * the map unchanged.
     */
    public void updateSocialInfo(List<SocialUserData> dataList, boolean refresh) {
        if (dataList != null && socialInfoMap != null) {
            // refresh data
            if (refresh) {
                socialInfoMap.clear();
            }

            // update data
            for (SocialUserData data : dataList) {
                socialInfoMap.put(data.getType(), data);
            }
        }
    }

    /**
     * Returns null when no data has been stored for that type.
     */
    public SocialUserData getSocialInfo(SocialType type) {
        return socialInfoMap != null ? socialInfoMap.get(type) : null;
    }

    /**
     * Get session info
     *
     * @return session info defined format
     */
    @Override
    public String toString() {
        // Produces, for example, "{fpid=42, authToken=abc, expires=0, isNew=false}" when expireOn
        // was never set.
        return String.format("{fpid=%s, authToken=%s, expires=%d, isNew=%b}", fpid, authToken,
                expireOn, isNew);
    }

    /**
     * Builds the JSON handed to callers: authToken goes out under "session_key" and is omitted
     * when null, and is_new_user is the string "1" or "0". Any throwable during building is
     * logged, and the method returns null, so callers must handle a null result.
     */
    public String toJsonString() {
        if (null == this.accountType){
            KGLog.w("sdk-log-account","[ObterexSession|toJsonString] DebugAccountType ObterexSession toJsonString accountType = null");
        }
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("fpid", fpid);
            if (authToken != null) {
                jObj.put("session_key", authToken);
            }

            jObj.put("game_id", gameId);
            jObj.put("email", email);
            jObj.put("expire_on", expireOn);
            jObj.put("account_type", accountType != null ? accountType.name() : null);
            jObj.put("sns_platform", snsPlatform);
            jObj.put("sns_id", snsId);
            jObj.put("sns_name", snsName);
            jObj.put("is_new_user", isNew ? "1" : "0");
            jObj.put("extra_data", extraData);
            return jObj.toString();

        } catch (Throwable e) {
            Log.w("sdk-log-account" ,"ObterexSession.toJsonString: session to json error", e);
        }
        return null;
    }

    /**
     * Open the session for user to login without account
     */
    public void open() {
        // 如果没有登录过
        if (fpid == null || authToken == null) {
            // checkToken receives false here and true in the else branch, telling it whether a
            // stored token is about to be replayed.
            AccountEagle.checkToken(false);
            state = State.Opened;
            ObterexAccount.getInstance().onOpenSession(false);
            return;
        }else{
            AccountEagle.checkToken(true);
        }
        Map<String, String> loginParams = new HashMap<>();
        loginParams.put("method", "token_login");
        loginParams.put("auth_token", authToken);
        // Only the parameter key set is logged, so the auth token value does not reach the log.
        KGLog.i("sdk-log-account","[ObterexSession|open]: token_login loginParams = ",loginParams.keySet());
        RequestHelper.request(loginParams, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    KGLog.i("sdk-log-account","[ObterexSession|open|onSuccess] ==> ",data.names());
                    // Fields are written through the static instance, while state and save() act
                    // on the enclosing object; these are the same object when open is called on
                    // getInstance(). A missing fpid or auth_token makes getString throw, which
                    // jumps to the catch, skipping the Active state, save and success callback.
                    instance.fpid = data.getString("fpid");
                    instance.authToken = data.getString("auth_token");
                    // is_new and game_id are optional; when a field is absent, the previous value
                    // is kept.
                    if (data.has("is_new")) {
                        instance.isNew = data.getBoolean("is_new");
                    }
                    if(data.has("game_id")){
                        instance.gameId = data.optString("game_id");
                    }
                    // Must precede save(), because save writes only Active sessions.
                    state = State.Active;
                    save();
                    ObterexAccount.getInstance().onOpenSession(true);
                } catch (JSONException e) {
                    Log.w("sdk-log-account" ,"ObterexSession.open.onSuccess.catch", e);
                    state = State.Opened;
                    ObterexAccount.getInstance().onOpenSession(false);
                }
            }

            @Override
            public void onError(ObterexError error) {
                KGLog.w("sdk-log-account" ,"[ObterexSession|open|onError] " + error.getLocalizedErrorMsg());
                // Any failure leaves the session Opened, so a later authenticate can still run.
                state = State.Opened;
                // AccountCanceled is matched by its int value; the other errors are matched by
                // identity.
                if( error.getIntValue() ==ObterexError.AccountCanceled.getIntValue() ){
                    ObterexAccount.getInstance().onLoginError(error);
                }else if (error == ObterexError.InvalidAuthToken) {
                    // For an expired token, the cached UI account login is tried first and ends
                    // the handling when it starts. Otherwise the account is logged out and a fresh
                    // login is started with the same account type.
                    if (usedUIAccountCacheLogin()) {
                        return;
                    }
                    ObterexAccount.getInstance().logout();
                    ObterexAccount.getInstance().login(accountType);
                    KGLog.w("sdk-log-account" ,"[ObterexSession|open|onError] login with account type");
                } else {
                    // Any other error is reported as a failed open rather than as a login error.
                    ObterexAccount.getInstance().onOpenSession(false);
                }
            }
        });
    }

    /**
     * OpenGlobal session for user to login without account
     */
    public void openGlobalSession(final ObterexAccount.OnCallback<Void, ObterexError> callback) {
        // 如果没有登录过
        if (fpid == null || authToken == null) {
            // This is the same token_login flow as open, but results go to the supplied callback.
            // A missing token or an unparsable reply yields ErrorUnspecific, and success yields
            // onSuccess(null). AccountCanceled still goes to ObterexAccount.onLoginError instead
            // of the callback.
            AccountEagle.checkToken(false);
            state = State.Opened;
            callback.onError(ObterexError.ErrorUnspecific);
            return;
        }else{
            AccountEagle.checkToken(true);
        }
        Map<String, String> loginParams = new HashMap<>();
        loginParams.put("method", "token_login");
        loginParams.put("auth_token", authToken);
        KGLog.i("sdk-log-account","[ObterexSession|openGlobalSession]: token_login loginParams = ",loginParams.keySet());
        RequestHelper.request(loginParams, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    KGLog.i("sdk-log-account","[ObterexSession|openGlobalSession|onSuccess] ==> ", data);
                    instance.fpid = data.getString("fpid");
                    instance.authToken = data.getString("auth_token");
                    if (data.has("is_new")) {
                        instance.isNew = data.getBoolean("is_new");
                    }
                    if(data.has("game_id")){
                        instance.gameId = data.optString("game_id");
                    }
                    // Set before save() for the same reason as in open: only an Active session is
                    // persisted.
                    state = State.Active;
                    save();
                    callback.onSuccess(null);
                } catch (JSONException e) {
                    Log.w("sdk-log-account" ,"ObterexSession.openGlobalSession.onSuccess.catch", e);
                    callback.onError(ObterexError.ErrorUnspecific);
                }
            }

            @Override
            public void onError(ObterexError error) {
                KGLog.w("sdk-log-account" ,"[ObterexSession|openGlobalSession|onError] " + error.getLocalizedErrorMsg());
                state = State.Opened;
                if( error.getIntValue() ==ObterexError.AccountCanceled.getIntValue() ){
                    ObterexAccount.getInstance().onLoginError(error);
                }else{
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Applies only to the LorlaBex account type with an snsId that contains ':'. The uid is the
     * text after the first colon; for example, "kg:12345" gives "12345". The method scans the
     * cached account array for the first entry with isKeepLogin true and the same uid, and starts
     * kgSocialLogin with that entry's stored token. It returns true only when such a login was
     * started.
     */
    private boolean usedUIAccountCacheLogin() {
        if (instance.accountType == ObterexAccountType.LorlaBex && snsId != null) {
            int index = snsId.indexOf(":");
            if (index < 0) {
                return false;
            }
            String lorlaBexUID = snsId.substring(index + 1);
            String localStr = LocalStorageUtils.retrieve("LORLABEX_ACCOUNT_INFO", null);
            // The length check skips an empty array "[]", which is two characters, without parsing
            // it.
            if (!TextUtils.isEmpty(localStr) && localStr.length() > 2) {
                try {
                    JSONArray localArray = new JSONArray(localStr);
                    for (int i = 0; i < localArray.length(); i++) {
                        JSONObject localObject = localArray.getJSONObject(i);
                        // getBoolean throws when isKeepLogin is missing, which sends control to
                        // the catch and wipes the cache. A missing uid reads as "" through
                        // optString and never matches.
                        if (localObject.getBoolean("isKeepLogin")) {
                            String localUID = localObject.optString("uid");
                            if (lorlaBexUID.equals(localUID)) {
                                KGLog.i("sdk-log-account" ,"[ObterexSession|usedUIAccountCacheLogin] use kgAccount cache authenticate");
                                String token = localObject.getString("token");
                                String name = localObject.optString("name");
                                String level = localObject.optString("level");
                                // Dropping to Opened makes a login that later reaches authenticate
                                // see a non-Active state, so it is reported as a login rather than
                                // a bind.
                                state = State.Opened;
                                ObterexAccount.getInstance().kgSocialLogin(instance.fpid, localUID, token, name, level, "token_login");
                                return true;
                            }
                        }
                    }
                } catch (JSONException e) {
                   KGLog.w("sdk-log-account" ,"[ObterexSession|usedUIAccountCacheLogin] ==> parse local cache failed",e);
                    // Wiping the unparsable cache means the next attempt skips it instead of
                    // failing on the same data.
                    LocalStorageUtils.wipe("LORLABEX_ACCOUNT_INFO");
                }
            }
        }
        return false;
    }

    /**
     * unbind social account from obterex
     *
     * @param unbindAccountType  account type to unbind from the current session.
     * @param requestParams unbind request params
     */
    public void unbind(final ObterexAccountType unbindAccountType, Map<String,String>requestParams) {
        // Unbinding requires at least an Opened session; otherwise the error is reported
        // immediately and no request is sent.
        if (!isOpened()) {
            KGLog.e("sdk-log-account" ,"[ObterexSession|unbind] In authenticate(): session not opened.");
            ObterexAccount.getInstance().onUnbindAccountError(ObterexError.UserNotLoggedIn);
            return;
        }
        // The lifeId captured here lets both callbacks ignore a reply once ObterexAccount's lifeId
        // has moved on.
        final long requestId = ObterexAccount.getInstance().lifeId;
        RequestHelper.request(requestParams, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                if(requestId != ObterexAccount.getInstance().lifeId){
                    return;
                }
                try {
                    KGLog.i("sdk-log-account" ,"[ObterexSession|unbind|onSuccess]==> ", data);
                    // Unbinding an email-group account always clears the email. The account type
                    // falls back to Express only when the current account is itself in the email
                    // group.
                    if (unbindAccountType.getGroup().equals(ObterexAccountType.Group.Email)) {
                        if(instance.getAccountType().getGroup().equals(ObterexAccountType.Group.Email)){
                            ObterexSession.instance.setAccountType(ObterexAccountType.Express);
                        }
                        ObterexSession.instance.email = null;
                    } else if (unbindAccountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("social_type", unbindAccountType.getSocialType());
                        ObterexSdk.callApi("Social.logout",new Class[]{Bundle.class},new Object[]{bundle});
                        instance.snsAccessToken = null;
                        instance.snsId = null;
                        instance.snsName = null;
                        instance.snsPlatform = null;
                        instance.setAccountType(ObterexAccountType.Express);
                    }

                    // The server issues a new fpid and auth_token for the remaining account, and
                    // any old sessionKey is dropped.
                    instance.fpid = data.getString("fpid");
                    instance.authToken = data.getString("auth_token");
                    instance.sessionKey = null;
                    if(data.has("game_id")){
                        instance.gameId = data.optString("game_id");
                    }
                    instance.state = State.Active;
                    // save server time
                    if (data.has("server_time")) {
                        LocalStorageUtils.save("fp_session_ts", data.getString("server_time"));
                    }
                    // Runs after the state is set to Active on the line above, so the new identity
                    // is persisted.
                    save();
                    FPAccountHelper.savePlatformId(null,null);
                    ObterexAccount.getInstance().onUnbindAccountSuccess(instance);
                } catch (JSONException e) {
                    KGLog.w("sdk-log-account" ,"[ObterexSession|unbind|onSuccess] catch", e);
                    ObterexAccount.getInstance().onUnbindAccountError(ObterexError.FailedToParseAccountResponse);
                }
            }

            @Override
            public void onError(ObterexError error) {
                // The log comes before the lifeId check, so errors from stale requests are still
                // recorded.
                KGLog.w("sdk-log-account" ,"[ObterexSession] Unbind error = " + error.getLocalizedErrorMsg());
                if(requestId != ObterexAccount.getInstance().lifeId){
                    return;
                }
                // An invalid token during unbind is reported to callers as SessionExpired.
                if (error == ObterexError.InvalidAuthToken) {
                    ObterexAccount.getInstance().onUnbindAccountError(ObterexError.SessionExpired);
                } else {
                    ObterexAccount.getInstance().onUnbindAccountError(error);
                }
            }
        });
    }

    /**
     * Delegates with no extraData and no bindCallback.
     */
    public void authenticate(final ObterexAccountType type, Map<String, String> loginParams) {
        authenticate(type, loginParams, null);
    }

    /**
     * Delegates with no bindCallback.
     */
    public void authenticate(final ObterexAccountType type, Map<String, String> loginParams, JSONObject extraData) {
        authenticate(type, loginParams, extraData, null);
    }

    /**
     * If the session is not opened, the method returns after only a log line, and no callback
     * fires. The state before the request picks the reporting path: not Active goes to login or
     * switch-account callbacks, Active goes to bind callbacks. A bindCallback that returns true
     * from onSuccess or onError takes over reporting from ObterexAccount.
     */
    public void authenticate(final ObterexAccountType accountType, final Map<String, String> loginParams, final JSONObject extraData, final ObterexAccount.OnCallback<ObterexSession, ObterexError> bindCallback) {
        if (!isOpened()) {
            KGLog.e("sdk-log-account" ,"[ObterexSession|authenticate] In authenticate(): session not opened.");
            return;
        }
        // Captured before the request, because a successful reply sets the state to Active and
        // would hide whether this was a login or a bind.
        final boolean oldStateIsActive = isActive();
        final long requestId = ObterexAccount.getInstance().lifeId;
        RequestHelper.request(loginParams, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                // Drops replies that belong to an earlier lifeId.
                if(requestId != ObterexAccount.getInstance().lifeId){
                    return;
                }
                try {
                    KGLog.i("sdk-log-account" ,"[ObterexSession|authenticate|onSuccess] ==> data: ", data);
                    clear();
                    instance.accountType = accountType;
                    String socialTypeStr = null;
                    // For social accounts, the sns fields and email come from the request
                    // parameters platform_id, platform_name, access_token and platform_email;
                    // missing keys give null. social_type is kept for the user update below.
                    if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                        snsPlatform = accountType.name();
                        snsId = loginParams.get("platform_id");
                        snsName = loginParams.get("platform_name");
                        snsAccessToken = loginParams.get("access_token");
                        email = loginParams.get("platform_email");
                        socialTypeStr = loginParams.get("social_type");
                    }
                    // 成功回调，并返回 Obterex Session
                    instance.fpid = data.getString("fpid");
                    instance.authToken = data.getString("auth_token");
                    instance.state = State.Active;
                    if (data.has("is_new")) {
                        instance.isNew = data.getBoolean("is_new");
                    }
                    if (data.has("game_id")) {
                        instance.gameId = data.optString("game_id");
                    }
                    // Held only in memory, because the field is transient.
                    instance.extraData = extraData;
                    // Saves before the optional steps below, so the new identity is persisted even
                    // if a later step throws.
                    save();
                    // A created_ts of "0" or an absent field skips the step. Otherwise the value
                    // is stored with the fpid as JSON, for example
                    // {"fpid":"42","created_ts":1700000000}, with the value parsed as a base-10
                    // long.
                    if (data.has(KEY_UID_CREATE_TS) && !"0".equals(data.getString(KEY_UID_CREATE_TS))) {
                        if (ContextUtils.getCurrentUser() != null) {
                            ContextUtils.getCurrentUser().update(socialTypeStr, snsId, email, data.getString(KEY_UID_CREATE_TS));
                        }
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("fpid", instance.fpid);
                        jsonObject.put(KEY_UID_CREATE_TS, Long.parseLong(data.getString(KEY_UID_CREATE_TS), 10));
                        LocalStorageUtils.save(KEY_UID_CREATE_TS, jsonObject.toString());
                    } else {
                        KGLog.i("sdk-log-account" ,"[ObteRexSession|authenticate|onSuccess] fpid is not new user");
                    }
                   // A true is_new reports a new user with the fpid from the reply.
                   if (data.has(KEY_IS_NEW_USER) && data.getBoolean(KEY_IS_NEW_USER)) {
                       ObterexSdk.logNewUser(data.getString("fpid"));
                   }
                    // The reply's platform_id is preferred. optString gives "" when it is absent,
                    // so the request's platform_id is used instead, and it is saved with the new
                    // fpid only when non-empty.
                    String platformId = data.optString("platform_id");
                    if(TextUtils.isEmpty(platformId)) {
                        platformId = loginParams.get("platform_id");
                    }
                    if (!TextUtils.isEmpty(platformId)) {
                        FPAccountHelper.savePlatformId(platformId, fpid);
                    }
                    // When the bindCallback's onSuccess returns true, the BI records and the login
                    // or bind notifications below are skipped.
                    if (bindCallback != null && bindCallback.onSuccess(ObterexSession.this)) {
                        return;
                    }
                    // For LorlaBex social_login, a token_login action is only logged. Any other
                    // action records a successful switch-role event when the old LorlaBex flow
                    // is in use.
                    if ("social_login".equals(loginParams.get("method")) && accountType == ObterexAccountType.LorlaBex) {
                        if ("token_login".equals(loginParams.get("action_type"))) {
                            KGLog.i("sdk-log-account","[ObterexSession|authenticate|onSuccess] token login succeed");
                        } else {
                            // 登陆成功
                            if(ObterexLoginHelp.getInstance().useOldLorlaBex()){
                                BiUtil.biSwitchRole(snsId,1,"");
                            }
                        }
                    }
                    // A session that was not Active before the request counts as a new login and
                    // also finishes the AccountManager login; otherwise the reply completes a
                    // bind.
                    if(!oldStateIsActive){
                        KGLog.i("sdk-log-account" ,"[ObterexSession|authenticate|onSuccess] onLoginSuccess");
                        ObterexAccount.getInstance().onLoginSuccess(instance);
                        AccountManager.INSTANCE.loginFinish();
                    }else {
                        KGLog.i("sdk-log-account" ,"[ObterexSession|authenticate|onSuccess] onBindAccountSuccess");
                        if(ObterexLoginHelp.getInstance().useOldLorlaBex() && accountType == ObterexAccountType.LorlaBex){
                            BiUtil.biBindRole(snsId,1,"");
                        }
                        ObterexAccount.getInstance().onBindAccountSuccess(instance);
                    }
                } catch (JSONException e) {
                    // On a parse failure the bindCallback may claim the error first. A LorlaBex
                    // token_login then restarts a full LorlaBex login instead of reporting. The
                    // new_account method maps to CreateNewAccountError and every other method to
                    // FailedToParseAccountResponse; the error is routed by the earlier state as on
                    // success.
                    if (bindCallback == null || !bindCallback.onError(ObterexError.FailedToParseAccountResponse)) {
                        String method = loginParams.get("method");
                        if ("social_login".equals(method)) {
                            if (accountType == ObterexAccountType.LorlaBex) {
                                String actionType = loginParams.get("action_type");
                                if ("token_login".equals(actionType)) {
                                    KGLog.w("sdk-log-account" ,"[ObterexSession | authenticate | onSuccess | catch] ==> token login failed");
                                    ObterexSession.this.cacheKGTokenLoginFailed();
                                    return;
                                }
                                // 登陆失败
                                if(ObterexLoginHelp.getInstance().useOldLorlaBex()){
                                    BiUtil.biSwitchRole(snsId,0,e.getMessage());
                                }
                            }
                        } else if ("bind".equals(method)) {
                            if (accountType == ObterexAccountType.LorlaBex &&  ObterexLoginHelp.getInstance().useOldLorlaBex()) {
                                    BiUtil.biBindRole(snsId,0,e.getMessage());
                            }
                        }
                        ObterexError error;
                        if ("new_account".equals(method)) {
                            error = ObterexError.CreateNewAccountError;
                        } else {
                            error = ObterexError.FailedToParseAccountResponse;
                        }
                        if(!oldStateIsActive){
                            if(!ObterexAccount.getInstance().isSwitchAccountLogin){
                                ObterexAccount.getInstance().onLoginError(error);
                            }else{
                                ObterexAccount.getInstance().onSwitchAccountError(error);
                            }
                        }else {
                            ObterexAccount.getInstance().onBindAccountError(error);
                        }
                    }
                }
            }

            @Override
            public void onError(ObterexError error) {
                if(requestId != ObterexAccount.getInstance().lifeId){
                    return;
                }
                // Handled before the bindCallback: finding multiple fpids is not an error here; it
                // triggers onAuthCallback and finishes the login flow.
                if (error == ObterexError.ERROR_MULTI_FPID_FOUND) {
                    ObterexAccount.getInstance().onAuthCallback();
                    AccountManager.INSTANCE.loginFinish();
                    return;
                }
                if (bindCallback != null && bindCallback.onError(error))
                    return;
                KGLog.w("sdk-log-account" ,"[ObterexSession] authenticate error = " + error.toJsonString());
                // A RepeatBind error means the social account already belongs to another fpid. The
                // platform is logged out, the error is narrowed by account type with
                // AccountBoundToOther as the fallback, platform_id is attached as extra, and the
                // result is always reported as a bind error whatever the earlier state.
                if (error == ObterexError.RepeatBind) {
                    if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("social_type", accountType.getSocialType());
                        ObterexSdk.callApi("Social.logout", new Class[]{Bundle.class}, new Object[]{bundle});
                    }
                    String extra = null;
                    if(loginParams.containsKey("platform_id")){
                        extra = loginParams.get("platform_id");
                    }
                    ObterexError repeatError;
                    switch (accountType) {
                        case Facebook:
                            repeatError = ObterexError.FacebookAccountBoundToOther;
                            break;

                        case GooglePlus:
                            repeatError = ObterexError.GooglePlusAccountBoundToOther;
                            break;

                        case VK:
                            repeatError = ObterexError.VkAccountBoundToOther;
                            break;

                        case WeChat:
                            repeatError = ObterexError.WechatAccountBoundToOther;
                            break;

                        case Twitter:
                            repeatError = ObterexError.TwitterAccountBoundToOther;
                            break;

                        case HW:
                            repeatError = ObterexError.HuaweiAccountBoundToOther;
                            break;

                        default:
                            repeatError = ObterexError.AccountBoundToOther;
                            break;
                    }
                    repeatError.setExtra(extra);
                    String method = loginParams.get("method");
                    if ("social_login".equals(method)) {
                        if (accountType == ObterexAccountType.LorlaBex) {
                            String actionType = loginParams.get("action_type");
                            if ("token_login".equals(actionType)) {
                                KGLog.w("sdk-log-account" ,"[ObterexSession | authenticate | onError-1] ==> token login failed");
                                ObterexSession.this.cacheKGTokenLoginFailed();
                                return;
                            }
                            // 登陆失败
                            if(ObterexLoginHelp.getInstance().useOldLorlaBex()){
                                BiUtil.biSwitchRole(snsId,0,error.toJsonString());
                            }
                        }

                    } else if ("bind".equals(method)) {
                        if (accountType == ObterexAccountType.LorlaBex &&  ObterexLoginHelp.getInstance().useOldLorlaBex()) {
                            BiUtil.biBindRole(snsId, 0, error.toJsonString());
                        }
                    }
                    ObterexAccount.getInstance().onBindAccountError(repeatError);
                } else {
                    // If the session was not Active before, the failure is a login failure. The
                    // new_account method maps to CreateNewAccountError only on the normal login
                    // path, while the switch-account path receives the raw error.
                    if(!oldStateIsActive){
                        String method = loginParams.get("method");
                        if ("social_login".equals(method)) {
                            if (accountType == ObterexAccountType.LorlaBex) {
                                String actionType = loginParams.get("action_type");
                                if ("token_login".equals(actionType)) {
                                       KGLog.w("sdk-log-account" ,"[ObterexSession | authenticate | onError-2] ==> token login failed");
                                       ObterexSession.this.cacheKGTokenLoginFailed();
                                       return;
                                }
                                // 登陆失败
                                if(ObterexLoginHelp.getInstance().useOldLorlaBex()){
                                   BiUtil.biSwitchRole(snsId,0,error.toJsonString());
                                }
                            }
                        } else if ("bind".equals(method)) {
                            if (accountType == ObterexAccountType.LorlaBex &&  ObterexLoginHelp.getInstance().useOldLorlaBex()) {
                                BiUtil.biBindRole(snsId,0,error.toJsonString());
                            }
                        }

                        if(!ObterexAccount.getInstance().isSwitchAccountLogin){
                            ObterexAccount.getInstance().onLoginError("new_account".equals(method)?ObterexError.CreateNewAccountError:error);
                        }else{
                            ObterexAccount.getInstance().onSwitchAccountError(error);
                        }
                    } else if (error == ObterexError.InvalidAuthToken) {
                        String method = loginParams.get("method");
                        if ("social_login".equals(method)) {
                            if (accountType == ObterexAccountType.LorlaBex) {
                                String actionType = loginParams.get("action_type");
                                if ("token_login".equals(actionType)) {
                                    KGLog.w("sdk-log-account" ,"[ObterexSession | authenticate | onError-3] ==> token login failed");
                                    ObterexSession.this.cacheKGTokenLoginFailed();
                                    return;
                                }
                                // 登陆失败
                                if(ObterexLoginHelp.getInstance().useOldLorlaBex()){
                                    BiUtil.biSwitchRole(snsId,0,error.toJsonString());
                                }
                            }
                        } else if ("bind".equals(method)) {
                            if (accountType == ObterexAccountType.LorlaBex && ObterexLoginHelp.getInstance().useOldLorlaBex()) {
                                    BiUtil.biBindRole(snsId,0,error.toJsonString());
                            }
                        }
                        ObterexAccount.getInstance().onBindAccountError(ObterexError.SessionExpired);
                    } else {
                        // Any remaining error for an Active session is passed to bind listeners
                        // unchanged, after the same LorlaBex token_login restart check.
                        String method = loginParams.get("method");
                        if ("social_login".equals(method)) {
                            if (accountType == ObterexAccountType.LorlaBex) {
                                String actionType = loginParams.get("action_type");
                                if ("token_login".equals(actionType)) {
                                    KGLog.w("sdk-log-account" ,"[ObterexSession | authenticate | onError-4] ==> token login failed");
                                    ObterexSession.this.cacheKGTokenLoginFailed();
                                    return;
                                }
                                // 登陆失败
                                if(ObterexLoginHelp.getInstance().useOldLorlaBex()){
                                    BiUtil.biSwitchRole(snsId,0,error.toJsonString());
                                }
                            }

                        } else if ("bind".equals(method)) {
                            if (accountType == ObterexAccountType.LorlaBex &&  ObterexLoginHelp.getInstance().useOldLorlaBex()) {
                                    BiUtil.biBindRole(snsId,0,error.toJsonString());
                            }
                        }
                        ObterexAccount.getInstance().onBindAccountError(error);
                    }
                }
            }
        });
    }

    /**
     * Drops to Opened, then logs out and starts a fresh LorlaBex login, replacing the failed
     * cached-token attempt.
     */
    private void cacheKGTokenLoginFailed() {
        state = State.Opened;
            ObterexAccount.getInstance().logout();
            ObterexAccount.getInstance().login(ObterexAccountType.LorlaBex);
    }

    /**
     * Reads the stored time and treats 0, meaning absent, as no login yet. Only then does it store
     * the current time, for example 1700000000000, so the first recorded value is never
     * overwritten by later saves.
     */
    private void saveFirstLoginIfNeeded() {
        if (isActive()) {
            firstLoginMillis = LocalStorageUtils.retrieveLong(KEY_FIRST_LOGIN_MILLIS, 0L);
            if (firstLoginMillis == 0L) {
                KGLog.i("sdk-log-account" ,"[ObterexSession|saveFirstLoginIfNeeded] This is the first time the user logs in");
                firstLoginMillis = System.currentTimeMillis();
                LocalStorageUtils.save(KEY_FIRST_LOGIN_MILLIS, firstLoginMillis);
            }
        }
    }
    /**
     * save records a timestamp whenever an Active session is saved, so this returns true only for
     * an Active session that has not yet gone through save.
     */
    public boolean isFirstLogin() {
        if(!isActive()){
            return false;
        }
        firstLoginMillis = LocalStorageUtils.retrieveLong(KEY_FIRST_LOGIN_MILLIS, 0L);
        return firstLoginMillis == 0L;
    }
    /**
     * Nulls the token and writes the object whatever its state. The session restored at the next
     * start therefore has no authToken, and open takes its no-token path.
     */
    public void cleanSession(){
        this.authToken = null;
        LocalStorageUtils.writeObject(KEY_SESSION,this);
    }

    /**
     * Closed rejects authenticate and unbind. Opened accepts a login. Active means a
     * server-confirmed fpid and auth token are present, and only Active is persisted by save.
     */
    public enum State {
        Closed,
        Opened,
        Active
    }

    public interface OnRefreshSessionListener {
        void refreshSessionFinish(boolean isSuccess);
    }

}
