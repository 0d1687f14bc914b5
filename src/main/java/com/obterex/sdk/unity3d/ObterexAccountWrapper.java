/*
 * Bridges a Unity game to the ObterexAccount singleton: Unity calls these static methods, and
 * results come back as UnitySendMessage calls carrying JSON strings, addressed to the GameObject
 * named in setGameObject. Each open*Session call installs a fresh AccountDelegate, and that
 * delegate relays every account event (login, bind, unbind, logout, password reset, user center
 * and so on) under its own message name; other calls report through per-call callbacks instead.
 * Most entry points post to the UI thread, record an AccountEagle trace (a trace id, then usually
 * loginStart, bind or unbind) inside a try/catch so a tracing failure never blocks the account
 * call, and then invoke the SDK. Integer account types from Unity are turned into
 * ObterexAccountType through a fixed name table, except in socialAuth and loginWithSocial, which
 * use ObterexAccountType.fromIntType. A few queries run on the caller's thread and return their
 * value directly.
 */
package com.obterex.sdk.unity3d;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.account.eagle.AccountEagle;
import com.obterex.sdk.account.utils.SdkTool;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.unity.KGUnityHelper;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ObterexAccountWrapper {
    private static final String TAG = "sdk-log-AccountWrapper";
    private static final String KEY_IS_NEW_USER = "is_new";
    private static final String KEY_UID_CREATE_TS = "created_ts";

    /**
     * Listener given to ObterexAccount by the open*Session methods; each override logs the event
     * and sends one Unity message, reading the receiver name from the static gameObject field at
     * the moment the event arrives.
     */
    static class AccountDelegate implements ObterexAccount.Delegate {

        @Override
        public void onOpenSession(boolean isLoggedIn) {
            KGLog.i(TAG, "[ObterexAccountWrapper] onOpenSession: ", isLoggedIn);
            // Only a boolean is sent, so the two possible payloads are written out as literal JSON
            // text instead of being built.
            String json = isLoggedIn ? "{\"is_logged_in\":true}" : "{\"is_logged_in\":false}";
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountOpenSession", json);
        }

        @Override
        public void onOpenSession(boolean isLoggedIn, ObterexError error) {
            KGLog.i(TAG, "[ObterexAccountWrapper] onOpenSession: ", isLoggedIn, error.getIntValue());
            // Produces an object such as {"is_logged_in":false,"error_msg":"..."} where error_msg
            // holds the error's JSON as a string value, so the Unity side has to parse that field
            // a second time; it uses the same message name as the error-free overload.
            String json = JsonUtil.put(JsonUtil.put(null, "is_logged_in", isLoggedIn), "error_msg", error.toJsonString()).toString();
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountOpenSession", json);
        }

        @Override
        public void onLoginSuccess(ObterexSession session) {
            String json = session.toJsonString();
            KGLog.i(TAG, "[ObterexAccountWrapper] onLoginSuccess: ", json);
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountLoginSuccess", json);
        }

        @Override
        public void onLoginError(ObterexError error) {
            String json = error.toJsonString();
            KGLog.i(TAG, "[ObterexAccountWrapper] onLoginError: ", json);
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountLoginError", json);
        }

        @Override
        public void onLogout() {
            KGLog.i(TAG, "[ObterexAccountWrapper] onLogout");
            // Logout carries no data, so the payload is an empty string rather than JSON.
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountLogout", "");
        }

        @Override
        public void onBindAccountSuccess(ObterexSession session) {
            String json = session.toJsonString();
            KGLog.i(TAG, "[ObterexAccountWrapper] onBindAccountSuccess: ", json);
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountBindAccountSuccess", json);
        }

        @Override
        public void onBindAccountError(ObterexError error) {
            String json = error.toJsonString();
            KGLog.i(TAG, "[ObterexAccountWrapper] onBindAccountError: ", json);
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountBindAccountError", json);
        }

        @Override
        public void onUnbindAccountSuccess(ObterexSession session) {
            String json = session.toJsonString();
            KGLog.i(TAG, "[ObterexAccountWrapper] onUnbindAccountSuccess: ", json);
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountUnbindAccountSuccess", json);
        }

        @Override
        public void onUnbindAccountError(ObterexError error) {
            String json = error.toJsonString();
            KGLog.i(TAG, "[ObterexAccountWrapper] onUnbindAccountError: ", json);
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountUnbindAccountError", json);
        }

        @Override
        public void onResetPasswordPending(final String email) {
            KGLog.i(TAG, "[ObterexAccountWrapper] onResetPasswordPending: ", email);
            // The email is forwarded as plain text, not JSON, and the pending state is reported
            // under the ResetPasswordSuccess message name.
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountResetPasswordSuccess", email);
        }

        @Override
        public void onResetPasswordError(ObterexError error) {
            String json = error.toJsonString();
            KGLog.i(TAG, "[ObterexAccountWrapper] onResetPasswordError: ", json);
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountResetPasswordError", json);
        }

        @Override
        public void onCloseUserCenter() {
            // No session is passed to this callback, so the payload is read from the singleton's
            // current session when the user center closes.
            String json = ObterexAccount.getInstance().getSession().toJsonString();
            KGLog.i(TAG, "[ObterexAccountWrapper] onCloseUserCenter: ", json);
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountCloseUserCenter", json);
        }

        @Override
        public void onSwitchAccountError(ObterexError error, ObterexSession session) {
            // Only the error is forwarded; the session argument is not included in the message.
            String json = error.toJsonString();
            KGLog.i(TAG, "[ObterexAccountWrapper] onSwitchAccountError: ", json);
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountSwitchAccountError", json);
        }

        @Override
        public void onGetCurrentUserSocialInfo(String s, String s1) {
            KGLog.i(TAG, "[ObterexAccountWrapper] onGetCurrentUserSocialInfo: ", s1);
            // A null second argument is turned into the literal text "error", so the Unity
            // receiver must check for that value before treating the payload as data; the first
            // argument is only ignored.
            if (s1 == null) {
                UnityPlayer.UnitySendMessage(gameObject, "OnGetCurrentUserSocialInfo", "error");
                return;
            }
            UnityPlayer.UnitySendMessage(gameObject, "OnGetCurrentUserSocialInfo", s1);
        }

        @Override
        public void onAccountManagerCallback(JSONObject jsonObject) {
            // The JSON object is passed through unchanged as its string form.
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountManagerCallback", jsonObject.toString());
        }
    }

    /**
     * Name of the Unity GameObject that receives every message sent from this class; it stays null
     * until setGameObject runs, so it must be set before any session is opened or callback fires.
     */
    private static String gameObject;

    /**
     * Activity captured when the receiver is set; runOnUiThread does not read it and looks up its
     * own activity on each call.
     */
    private static Activity activity;

    public static void setGameObject(String obj) {
        KGLog.i(TAG, "[ObterexAccountWrapper] setGameObject: ", obj);

        // The activity is taken at the moment of this call, so it reflects whichever activity is
        // current then.
        activity = ContextUtils.getCurrentActivity();
        gameObject = obj;
    }

    /**
     * Maps Unity's integer account type to the name given to ObterexAccountType.fromString; for
     * example, 2 gives "facebook", 7 gives "lorlabex" and 13 gives "hw".
     */
    private static String getAccountTypeFromInt(int typeId) {
        // Positions 6, 8, 9, 10 and 12 hold empty names; any typeId outside 0 to 13 throws
        // ArrayIndexOutOfBoundsException, and because callers run this inside a UI-thread
        // runnable, the exception is raised there and no message reaches Unity.
        String[] values = new String[] {"express", "email", "facebook", "vk", "wechat", "googleplus", "", "lorlabex", "", "", "", "twitter", "", "hw"};
        return values[typeId];
    }

    public static void openSession() {
        KGLog.i(TAG, "[ObterexAccountWrapper] openSession");

        // Everything is posted to the UI thread, so this method returns to Unity right away and
        // the result arrives later through the delegate.
        runOnUiThread(() -> {
            try {
                // A new trace id is made before the session opens so that the later events can be
                // grouped under it; any failure here is only logged.
                AccountEagle.createTraceId();
            } catch (Throwable t) {
                Log.d(TAG, "ObterexAccountWrapper.openSession: AccountEagle.createTraceId error", t);
            }
            // The delegate is installed before openSession is called, so callbacks fired while the
            // session opens already reach Unity.
            ObterexAccount.getInstance().setDelegate(new AccountDelegate());
            ObterexAccount.getInstance().openSession();
        });
    }

    public static void openGlobalSession() {
        KGLog.i(TAG, "[ObterexAccountWrapper] openGlobalSession");

        runOnUiThread(() -> {
            try {
                AccountEagle.createTraceId();
            } catch (Throwable t) {
                Log.d(TAG, "ObterexAccountWrapper.openGlobalSession: AccountEagle.createTraceId error", t);
            }
            // Same order as openSession: a fresh delegate first, then the global variant of the
            // open call.
            ObterexAccount.getInstance().setDelegate(new AccountDelegate());
            ObterexAccount.getInstance().openGlobalSession();
        });
    }

    public static void openCNSession() {
        KGLog.i(TAG, "[ObterexAccountWrapper] openCNSession");
        runOnUiThread(() -> {
            try {
                AccountEagle.createTraceId();
            } catch (Throwable t) {
                Log.d(TAG, "ObterexAccountWrapper.openCNSession: AccountEagle.createTraceId error", t);
            }
            // Same order as the other open methods, ending in the CN variant of the open call.
            ObterexAccount.getInstance().setDelegate(new AccountDelegate());
            ObterexAccount.getInstance().openCNSession();
        });
    }

    public static void cleanSession() {
        KGLog.i(TAG, "[ObterexAccountWrapper] cleanSession");
        // Runs on the UI thread and sends nothing to Unity itself; any result comes only through
        // whatever the delegate receives.
        runOnUiThread(() -> ObterexAccount.getInstance().cleanSession());
    }

    public static boolean isUserLoggedIn() {
        // Runs on the caller's thread and queries the singleton twice, once for the log line and
        // once for the return value.
        KGLog.i(TAG, "ObterexAccountWrapper|isUserLoggedIn: ", ObterexAccount.getInstance().isUserLoggedIn());
        return ObterexAccount.getInstance().isUserLoggedIn();
    }

    public static void getCurrentUserSocialInfo() {
        // Called on the caller's thread; the answer arrives through
        // AccountDelegate.onGetCurrentUserSocialInfo, which exists only after one of the
        // open*Session methods has installed it.
        ObterexAccount.getInstance().getCurrentUserSocialInfo();
    }

    public static void login() {
        KGLog.i(TAG, "[ObterexAccountWrapper] login");

        runOnUiThread(() -> {
            try {
                AccountEagle.createTraceId();
                // No account type is chosen here, so the type passed to loginStart is an empty
                // string.
                AccountEagle.loginStart("login", "");
            } catch (Throwable t) {
                Log.d(TAG, "ObterexAccountWrapper.login: call AccountEagle error", t);
            }
            ObterexAccount.getInstance().login();
        });
    }

    public static void login(int typeId) {
        KGLog.i(TAG, "[ObterexAccountWrapper] login type: ", typeId);

        runOnUiThread(() -> {
            // The enum is resolved first so that the same value feeds both the BI name given to
            // AccountEagle and the login call.
            ObterexAccountType typeEnum = ObterexAccountType.fromString(getAccountTypeFromInt(typeId));
            try {
                AccountEagle.createTraceId();
                AccountEagle.loginStart("login", SdkTool.toBiName(typeEnum));
            } catch (Throwable t) {
                Log.d(TAG, "ObterexAccountWrapper.login: call AccountEagle error", t);
            }
            ObterexAccount.getInstance().login(typeEnum);
        });
    }

    public static void loginWithEmail(String email, String password) {
        // Only the email is written to the log; the password is passed along without being logged.
        KGLog.i(TAG, "[ObterexAccountWrapper] loginWithEmail:  email=" + email);

        runOnUiThread(() -> {
            // Credentials go to the SDK as a map with the keys "email" and "password" together
            // with the Email account type; no AccountEagle trace is recorded for this path.
            Map<String, String> data = new HashMap<>();
            data.put("email", email);
            data.put("password", password);
            ObterexAccount.getInstance().login(ObterexAccountType.Email, data);
        });
    }

    public static void createNewExpressAccount() {
        KGLog.i(TAG, "[ObterexAccountWrapper] createNewExpressAccount");

        runOnUiThread(() -> {
            try {
                AccountEagle.createTraceId();
                // Account creation is traced under "create_account" with no type, the same as in
                // the two overloads below.
                AccountEagle.loginStart("create_account", "");
            } catch (Throwable t) {
                Log.d(TAG, "ObterexAccountWrapper.createNewExpressAccount: call AccountEagle error", t);
            }
            ObterexAccount.getInstance().createNewExpressAccount();
        });
    }

    public static void createNewExpressAccount(String id, String key) {
        KGLog.i(TAG, "[ObterexAccountWrapper|createNewExpressAccount] id: " + id + " key: " + key);
        runOnUiThread(() -> {
            try {
                AccountEagle.createTraceId();
                AccountEagle.loginStart("create_account", "");
            } catch (Throwable t) {
                Log.d(TAG, "ObterexAccountWrapper.createNewExpressAccount: call AccountEagle error", t);
            }
            // Passes the id and key unchanged to the SDK's two-argument creation call.
            ObterexAccount.getInstance().createNewExpressAccount(id, key);
        });
    }

    public static void createNewExpressAccount(String passport, String id, String key, String channel, String gameid) {
        KGLog.i(TAG, "[ObterexAccountWrapper|createNewExpressAccount] passport:" + passport + " id:" + id + " key:" + key + " channel:" + channel + " appId:" + gameid);
        runOnUiThread(() -> {
            try {
                AccountEagle.createTraceId();
                AccountEagle.loginStart("create_account", "");
            } catch (Throwable t) {
                Log.d(TAG, "ObterexAccountWrapper.createNewExpressAccount: call AccountEagle error", t);
            }
            // All five values are passed through unchanged and in the same order as received.
            ObterexAccount.getInstance().createNewExpressAccount(passport, id, key, channel, gameid);
        });
    }

    public static void createNewAccountInFp() {
        KGLog.i(TAG, "[ObterexAccountWrapper] createNewAccountInFp");

        runOnUiThread(() -> {
            try {
                AccountEagle.createTraceId();
                // Traced as a login with the fixed type "cn-fp" rather than as "create_account".
                AccountEagle.loginStart("login", "cn-fp");
            } catch (Throwable t) {
                Log.d(TAG, "ObterexAccountWrapper.createNewAccountInFp: call AccountEagle error", t);
            }
            ObterexAccount.getInstance().createAccountInFP();
        });
    }

    public static void createNewAccountInFp(String passport, String id, String key, String channel, String gameid) {
        KGLog.i(TAG, "[ObterexAccountWrapper|createNewAccountInFp] passport:" + passport + " id:" + id + " key:" + key + " channel:" + channel + " appId:" + gameid);

        runOnUiThread(() -> {
            try {
                // Unlike the no-argument overload, this one records only loginStart and does not
                // create a new trace id first.
                AccountEagle.loginStart("login", "cn-fp");
            } catch (Throwable t) {
                Log.d(TAG, "ObterexAccountWrapper.createNewAccountInFp: call AccountEagle error", t);
            }
            ObterexAccount.getInstance().createAccountInFP(passport, id, key, channel, gameid);
        });
    }

    public static void registerWithEmail(String email, String password) {
        KGLog.i(TAG, "ObterexAccountWrapper|registerWithEmail ");

        runOnUiThread(() -> {
            // No AccountEagle trace is recorded; the outcome is reported through the delegate.
            ObterexAccount.getInstance().register(email, password);
        });
    }

    public static void resetPassword(String email) {
        KGLog.i(TAG, "ObterexAccountWrapper|resetPassword ");
        runOnUiThread(() -> {
            // A successful request comes back through onResetPasswordPending, which sends the
            // email to Unity as plain text.
            ObterexAccount.getInstance().resetPassword(email);
        });
   }

    public static void logout() {
        KGLog.i(TAG, "[ObterexAccountWrapper] logout");

        runOnUiThread(() -> {
            try {
                AccountEagle.createTraceId();
                // The logout trace is recorded before the SDK logout so that it is written while
                // the session is still present.
                AccountEagle.logout();
            } catch (Throwable t) {
                Log.d(TAG, "ObterexAccountWrapper.logout: call AccountEagle error", t);
            }
            ObterexAccount.getInstance().logout();
        });
    }

    public static void bind() {
        KGLog.i(TAG, "[ObterexAccountWrapper] bind");

        // Binds without naming an account type and records no trace.
        runOnUiThread(() -> ObterexAccount.getInstance().bind());
    }

    public static void bind (int typeId) {
        // The empty string makes the three-argument overload pass a null parameter map.
        bind(typeId, "");
    }

    public static void bind(int typeId, String paramJson) {
        KGLog.i(TAG, "[ObterexAccountWrapper] bind:  type=" + typeId + " paramJson=" + paramJson);

        runOnUiThread(() -> {
            ObterexAccountType typeEnum = ObterexAccountType.fromString(getAccountTypeFromInt(typeId));
            try {
                AccountEagle.createTraceId();
                AccountEagle.bind(SdkTool.toBiName(typeEnum));
            } catch (Throwable t) {
                Log.d(TAG, "ObterexAccountWrapper.bind: call AccountEagle error", t);
            }
            // An empty or null paramJson gives a null map; otherwise the JSON is parsed and cast
            // to a string map, so {"token":"abc"} becomes a map holding token=abc.
            Map<String, String> paramsMap = TextUtils.isEmpty(paramJson) ? null : (Map<String, String>)(JsonUtil.toMap(JsonUtil.buildJSONObject(paramJson)));
            ObterexAccount.getInstance().bind(typeEnum, paramsMap);
        });
    }

    public static void unbind(int typeId) {
        KGLog.i(TAG, "[ObterexAccountWrapper] unbind type: ", typeId);

        runOnUiThread(() -> {
            ObterexAccountType typeEnum = ObterexAccountType.fromString(getAccountTypeFromInt(typeId));
            try {
                AccountEagle.createTraceId();
                AccountEagle.unbind(SdkTool.toBiName(typeEnum));
            } catch (Throwable t) {
                Log.d(TAG, "ObterexAccountWrapper.unbind: call AccountEagle error", t);
            }
            // The unbind trace is recorded before the SDK call, in the same order as bind.
            ObterexAccount.getInstance().unbind(typeEnum);
        });
    }

    public static void unbind(int typeId, String accountName) {
        KGLog.i(TAG, "[ObterexAccountWrapper] unbind type = " + typeId + " platformIdOrEmail = " + accountName);

        runOnUiThread(() -> {
            ObterexAccountType typeEnum = ObterexAccountType.fromString(getAccountTypeFromInt(typeId));
            try {
                AccountEagle.createTraceId();
                AccountEagle.unbind(SdkTool.toBiName(typeEnum));
            } catch (Throwable t) {
                Log.d(TAG, "ObterexAccountWrapper.unbind: call AccountEagle error", t);
            }
            // Adds the account name to the unbind call; the name is also written to the log above.
            ObterexAccount.getInstance().unbind(typeEnum, accountName);
        });
    }

    public static void showUserCenter() {
        KGLog.i(TAG, "[ObterexAccountWrapper] showUserCenter");

        // Opens the user center on the UI thread; closing it later sends the current session
        // through onCloseUserCenter.
        runOnUiThread(() -> ObterexAccount.getInstance().showUserCenter());
    }

    public static void socialAuth(int type) {
        KGLog.i(TAG, "[ObterexAccountWrapper] socialAuth:" + type);

        runOnUiThread(() -> {
            // The integer goes to ObterexAccountType.fromIntType, not to the local name table, so
            // the numbering here can differ from login, bind and switchAccount.
            ObterexAccountType enumType = ObterexAccountType.fromIntType(type);
            try {
                AccountEagle.createTraceId();
                AccountEagle.loginStart("social_auth", SdkTool.toBiName(enumType));
            } catch (Throwable t) {
                Log.d(TAG, "ObterexAccountWrapper.socialAuth: call AccountEagle error", t);
            }
            // Results come back through this one-off callback, not the delegate, under the
            // SocialAuth message names.
            ObterexAccount.getInstance().auth(enumType, new ObterexAccount.AuthCallback() {
                @Override
                public void onSuccess(JSONObject info) {
                    String infoJson = info.toString();
                    KGLog.i(TAG, "[ObterexAccountWrapper] onSuccess: ", infoJson);
                    UnityPlayer.UnitySendMessage(gameObject, "OnSocialAuthSuccessCallback", infoJson);
                }

                @Override
                public void onError(ObterexError error) {
                    String errJson = error.toJsonString();
                    KGLog.i(TAG, "[ObterexAccountWrapper] onError: ", errJson);
                    UnityPlayer.UnitySendMessage(gameObject, "OnSocialAuthErrorCallback", errJson);
                }
            });
        });
    }

    public static void socialLogin(String info, String platform) {
        KGLog.i(TAG, "[ObterexAccountWrapper|socialLogin] fpid: " + info + " info: " + platform);

        runOnUiThread(() -> {
            try {
                // Only a trace id is made; no loginStart is recorded for this path.
                AccountEagle.createTraceId();
            } catch (Throwable t) {
                Log.d(TAG, "ObterexAccountWrapper.socialLogin: call AccountEagle error", t);
            }
            // Passes info and platform through unchanged, even though the log line above labels
            // them fpid and info.
            ObterexAccount.getInstance().socialLogin(info, platform);
        });
    }

    public static void switchAccount(int typeId) {
        KGLog.i(TAG, "[ObterexAccountWrapper|switchAccount] type: ", typeId);
        // Changing to CN defaults to true when no flag is given.
        switchAccount(typeId, true);
    }

    public static void switchFPAccount() {
        // 7 is the "lorlabex" entry of getAccountTypeFromInt
        switchAccount(7, false);
    }

    public static void switchAccount(int typeId, boolean changeToCN) {
        KGLog.i(TAG, "[ObterexAccountWrapper|switchAccount] type: ", typeId);

        runOnUiThread(() -> {
            // The same table lookup as login, so typeId has to be in the range 0 to 13 here as
            // well.
            ObterexAccountType typeEnum = ObterexAccountType.fromString(getAccountTypeFromInt(typeId));
            try {
                AccountEagle.createTraceId();
                AccountEagle.loginStart("switch_account", SdkTool.toBiName(typeEnum));
            } catch (Throwable t) {
                Log.d(TAG, "ObterexAccountWrapper.switchAccount: call AccountEagle error", t);
            }
            // The flag is passed through unchanged; failures come back through
            // onSwitchAccountError on the delegate.
            ObterexAccount.getInstance().switchAccount(typeEnum, changeToCN);
        });
    }

    public static void loginWithU8(String userName, String password, String name) {
        KGLog.i(TAG, "ObterexAccountWrapper::loginWithU8");
    }

    public static void loginWithMG() {
        KGLog.i(TAG, "ObterexAccountWrapper.loginWithMG");
        // Posted through ThreadUtil.runOnUI rather than the local helper, so the helper's
        // null-activity check does not apply here.
        ThreadUtil.runOnUI(() -> {
            try {
                AccountEagle.createTraceId();
                AccountEagle.loginStart("login", "mg");
            } catch (Throwable t) {
                Log.d(TAG, "ObterexAccountWrapper.loginWithMG: call AccountEagle error", t);
            }
            ObterexAccount.getInstance().authAndLoginWithMG(new ObterexAccount.AuthCallback(){
                @Override
                public void onSuccess(JSONObject info) {
                    String infoJson = info.toString();
                    KGLog.i(TAG, "[loginWithMG] onSuccess: ", infoJson);
                    // Success reuses the SocialAuth success message, while errors go to
                    // OnAccountLoginError, the same message name the delegate uses for failed
                    // logins.
                    UnityPlayer.UnitySendMessage(gameObject, "OnSocialAuthSuccessCallback", infoJson);
                }

                @Override
                public void onError(ObterexError error) {
                    String errJson = error.toJsonString();
                    KGLog.i(TAG, "[loginWithMG] onError: ", errJson);
                    UnityPlayer.UnitySendMessage(gameObject, "OnAccountLoginError", errJson);
                }
            });
        });
    }

    public static void loginWithSocial(int type) {
        // The type is resolved on the caller's thread before any thread change, so the group check
        // below also runs on that thread.
        ObterexAccountType typeEnum = ObterexAccountType.fromIntType(type);
        KGLog.i(TAG, "[ObterexAccountWrapper.loginWithSocial]:" + typeEnum.getSocialPlatform());

        // A type outside the Social group is rejected at once: a generic ErrorUnspecific is sent
        // to Unity from the caller's thread and no trace or SDK call is made.
        if (typeEnum.getGroup() != ObterexAccountType.Group.Social) {
            KGLog.i(TAG, "[ObterexAccountWrapper.loginWithSocial]:" + typeEnum.getSocialPlatform() + " not social");
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountLoginError", ObterexError.ErrorUnspecific.toJsonString());
            return;
        }
        ThreadUtil.runOnUI(() -> {
            try {
                AccountEagle.createTraceId();
                // The trace uses the enum's own social platform name instead of SdkTool.toBiName.
                AccountEagle.loginStart("login", typeEnum.getSocialPlatform());
            } catch (Throwable t) {
                Log.d(TAG, "[ObterexAccountWrapper.loginWithSocial]: call AccountEagle error", t);
            }
            // On success, Unity receives the same message as socialAuth; on failure, it receives
            // the login error message.
            ObterexAccount.getInstance().authAndLoginWithSocial(typeEnum, new ObterexAccount.AuthCallback(){
                @Override
                public void onSuccess(JSONObject info) {
                    String infoJson = info.toString();
                    KGLog.i(TAG, "[ObterexAccountWrapper.loginWithSocial] onSuccess: ", infoJson);
                    UnityPlayer.UnitySendMessage(gameObject, "OnSocialAuthSuccessCallback", infoJson);
                }

                @Override
                public void onError(ObterexError error) {
                    String errJson = error.toJsonString();
                    KGLog.i(TAG, "[ObterexAccountWrapper.loginWithSocial] onError: ", errJson);
                    UnityPlayer.UnitySendMessage(gameObject, "OnAccountLoginError", errJson);
                }
            });
        });
    }

    public static void loginWithFPWindow() {
        KGLog.i(TAG, "ObterexAccountWrapper.loginWithFPWindow");

        ThreadUtil.runOnUI(() -> {
            try {
                AccountEagle.createTraceId();
                // Traced as a login with the fixed type "fp_window".
                AccountEagle.loginStart("login", "fp_window");
            } catch (Throwable t) {
                Log.d(TAG, "ObterexAccountWrapper.loginWithFPWindow: call AccountEagle error", t);
            }
            ObterexAccount.getInstance().authAndLoginWithFP(new ObterexAccount.AuthCallback(){
                @Override
                public void onSuccess(JSONObject info) {
                    String infoJson = info.toString();
                    KGLog.i(TAG, "[loginWithFPWindow] onSuccess: ", infoJson);
                    UnityPlayer.UnitySendMessage(gameObject, "OnSocialAuthSuccessCallback", infoJson);
                }

                @Override
                public void onError(ObterexError error) {
                    String errJson = error.toJsonString();
                    KGLog.i(TAG, "[loginWithFPWindow] onError: ", errJson);
                    UnityPlayer.UnitySendMessage(gameObject, "OnAccountLoginError", errJson);
                }
            });
        });
    }

    public static void refreshSessionKey() {
        // Runs on the caller's thread; the refreshed data or the error is sent under its own pair
        // of message names instead of through the delegate.
        ObterexAccount.getInstance().refreshSessionKey(new ObterexCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String infoJson = jsonObject.toString();
                KGLog.i(TAG, "[refreshToken] onSuccess: ", infoJson);
                UnityPlayer.UnitySendMessage(gameObject, "OnRefreshSessionKeySuccessCallback", infoJson);
            }

            @Override
            public void onError(ObterexError error) {
                String errJson = error.toJsonString();
                KGLog.i(TAG, "[refreshToken] onError: ", errJson);
                UnityPlayer.UnitySendMessage(gameObject, "OnRefreshSessionKeyErrorCallback", errJson);
            }
        });
    }

    public static String getFpUserSessionKey() {
        KGLog.d(TAG, "ObterexAccountWrapper.getFpUserSessionKey");
        // Any Throwable from the SDK is logged and turned into an empty string, so Unity gets ""
        // both on failure and when no key is present, and it gets null if the SDK itself returns
        // null.
        try {
            return ObterexAccount.getInstance().getFpUserSessionKey();
        } catch (Throwable t) {
            Log.w(TAG, "ObterexAccountWrapper.getFpUserSessionKey error", t);
        }
        return "";
    }

    public static boolean fpIsLogin() {
        // Returns false when the SDK call throws, the same as the logged-out answer, so a failure
        // cannot be told apart from a logged-out user.
        try {
            boolean isLogin = ObterexAccount.getInstance().fpIsLogin();
            KGLog.d(TAG, "ObterexAccountWrapper::fpIsLogin > isLogin: " + isLogin);
            return isLogin;
        } catch (Throwable t) {
            Log.w(TAG, "ObterexAccountWrapper::fpIsLogin > error", t);
        }
        return false;
    }

    public static void verifyCurrentFPAccount(String channelId) {
        try {
            // Success and error both send the same message name, so the Unity side has to tell
            // them apart from the JSON content; both handlers return true, whose meaning is
            // decided by ObterexAccount.
            ObterexAccount.getInstance().verifyCurrentAccount(channelId, new ObterexAccount.OnCallback<JSONObject, JSONObject>() {
                @Override
                public boolean onSuccess(JSONObject jsonObject) {
                    String jsonValue = jsonObject.toString();
                    KGLog.i(TAG, "ObterexAccountWrapper.verifyCurrentFPAccount.success: ", jsonValue);
                    KGUnityHelper.sendToUnity(gameObject, "OnVerifyFPAccountCallBack", jsonValue);
                    return true;
                }

                @Override
                public boolean onError(JSONObject jsonObject) {
                    String jsonValue = jsonObject.toString();
                    KGLog.i(TAG, "ObterexAccountWrapper.verifyCurrentFPAccount.error: ",  jsonValue);
                    KGUnityHelper.sendToUnity(gameObject, "OnVerifyFPAccountCallBack", jsonValue);
                    return true;
                }
            });
        } catch (Throwable e) {
            // Catches only what is thrown while verifyCurrentAccount runs on this thread; a
            // callback invoked later on another thread is outside this try.
            Log.w(TAG, "ObterexAccountWrapper.verifyCurrentFPAccount error", e);
        }
    }

    public static void fpSessionLogin(String sessionKey) {
        runOnUiThread(() -> {
            // As in verifyCurrentFPAccount, both outcomes share one message name, but these
            // handlers return false instead of true.
            ObterexAccount.getInstance().fpSessionLogin(sessionKey, new ObterexAccount.OnCallback<JSONObject, JSONObject>() {
                @Override
                public boolean onSuccess(JSONObject jsonObject) {
                    KGUnityHelper.sendToUnity(gameObject, "OnFpSessionLoginCallback", jsonObject.toString());
                    return false;
                }

                @Override
                public boolean onError(JSONObject jsonObject) {
                    KGUnityHelper.sendToUnity(gameObject, "OnFpSessionLoginCallback", jsonObject.toString());
                    return false;
                }
            });
        });
    }

    public static void showAccountManagerView() {
        KGLog.i(TAG, "[ObterexAccountWrapper | showAccountManagerView] ==> show account manager view...");
    }

    /**
     * Posts the runnable to the UI thread of the activity returned by KGTools.getActivity, looked
     * up anew on every call.
     */
    private static void runOnUiThread(Runnable runnable) {
        Activity mainActivity = KGTools.getActivity();
        // With no activity the runnable is dropped silently: nothing is logged, no SDK call is
        // made and no message ever reaches Unity.
        if (mainActivity != null){
            mainActivity.runOnUiThread(runnable);
        }
    }
}
