/*
 * Wraps Google sign-in behind the SDK's shared social-helper interface as one singleton created
 * when the class loads. initialize builds a GoogleApiClient for the configured or per-channel
 * client id and connects it. login then starts the sign-in activity, and the host must forward the
 * activity result to onActivityResult. That method builds a SocialUser, reports the outcome to
 * AccountEagle and answers the callback that login saved. Connection failures take the same error
 * route through onConnectionFailed, and login and logout use the client that only initialize
 * creates.
 */
package com.obterex.sdk.social.googleplus;

import android.content.Intent;
import android.util.Log;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.eagle.AccountEagle;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.social.googleplus.listeners.OnGoogleplusGetUserDataListener;
import com.obterex.sdk.utils.ContextUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.lorlabex.tools.KGLog;

import org.json.JSONObject;

public class ObterexGoogleplusHelper extends BaseSocialHelper implements GoogleApiClient.OnConnectionFailedListener {

    private static final String LOG_TAG = "sdk-log-google";
    /**
     * Request code passed to startActivityForResult in login; onActivityResult acts only on
     * results carrying it.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Created when the class loads, so getInstance never returns null and all callers share one
     * client and one pending callback.
     */
    private static final ObterexGoogleplusHelper instance = new ObterexGoogleplusHelper();
    /**
     * Set only by a successful sign-in in onActivityResult and handed out by getUserData, so it
     * stays null until then.
     */
    private SocialUser user;
    private GoogleApiClient googleApiClient;
    /**
     * Saved by login and answered by onActivityResult or onConnectionFailed; each later login
     * replaces it.
     */
    private ObterexCallback loginCallback;
    /**
     * Holds the config value unless a per-channel override applies; setInitialized(false) clears
     * it.
     */
    private String clientId;

    static {
        // Runs once, when the class is loaded.
        Version.print();
    }

    public static ObterexGoogleplusHelper getInstance() {
        return instance;
    }

    /**
     * 初始化GooglePlus的各类参数<br/>
     *
     * @param jobjConfig 参数：　<br/>
     *                   client_id 云控参数
     */
    @Override
    public void initialize(final JSONObject jobjConfig) throws Exception {
        // Later calls return at once, so the first config wins and the client is built and
        // connected only once.
        if (isHelperInitialized()) {
            return;
        }
        // getString throws when client_id is missing, and that exception leaves initialize, since
        // only the override lookup below is guarded.
        clientId = jobjConfig.getString("client_id");

        try {
            // A per-channel entry in ObterexSdk.googleClientIdJobj overrides the config value.
            // Lookup errors are only printed, and the config value is kept.
            if (ObterexSdk.getPackageChannel() != null && ObterexSdk.googleClientIdJobj != null && ObterexSdk.googleClientIdJobj.has(ObterexSdk.getPackageChannel())) {
                // With channel "cn1" and googleClientIdJobj {"cn1":"id-b"}, clientId becomes
                // "id-b"; a channel missing from that object keeps the config value.
                clientId = ObterexSdk.googleClientIdJobj.getString(ObterexSdk.getPackageChannel());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        KGLog.i(LOG_TAG, "[ObterexGoogleplusHelper.initialize] requestIdToken clientId = " + clientId);

        // Requesting an ID token for clientId makes the sign-in account carry the token that
        // onActivityResult reports as the access token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();

        // The client is bound to whichever activity is current at initialization, and this helper
        // receives its connection failures.
        googleApiClient = new GoogleApiClient.Builder(ContextUtils.getCurrentActivity())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addOnConnectionFailedListener(this)
                .build();
        // The connection starts here, so onConnectionFailed can fire before any login has stored a
        // callback.
        googleApiClient.connect();
        helperConfig = jobjConfig;
        // Set last, so if building the client throws, the helper stays uninitialized and
        // initialize can run again.
        helperInitialized = true;
    }

    @Override
    public void setInitialized(boolean initialized) {
        // Any error while resetting is logged and swallowed, so callers never get an exception
        // from here.
        try {
            super.setInitialized(initialized);
            // Marking initialized only updates the base state; marking uninitialized also drops
            // the client id and disconnects a connected client, though the client object is kept.
            if (initialized) {
                return;
            }

            clientId = null;

            if (googleApiClient != null && googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        } catch (Throwable t) {
            Log.w(LOG_TAG, "ObterexGoogleplusHelper.setInitialized error", t);
        }
    }

    /**
     * 唤起Google登录面板
     *
     * @param onSocialLoginListener 登录回调
     */
    @Override
    public void login(ObterexCallback onSocialLoginListener) {
        // Clears the previously chosen account and reconnects, so the user can be asked to pick an
        // account again; googleApiClient is set only by initialize, which must run first.
        googleApiClient.clearDefaultAccountAndReconnect();
        // Stored before the activity starts so onActivityResult can answer it.
        this.loginCallback = onSocialLoginListener;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        ContextUtils.getCurrentActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void logout() {
        // Sign-out runs asynchronously and its status is only logged; the caller gets no callback
        // and user is not cleared.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                KGLog.w(LOG_TAG, "[ObterexGoogleplusHelper|logout|onResult]==> " + status.toString());
            }
        });
    }

    @Override
    public boolean isUserLoggedIn() {
        // Reports whether the client is connected, which follows initialize rather than a finished
        // sign-in.
        return googleApiClient != null && googleApiClient.isConnected();
    }

    /**
     * 获取当前Google登录的用户信息
     *
     * @param onGoogleplusGetUserDataListener 取数据成功回调
     */
    public void getUserData(OnGoogleplusGetUserDataListener onGoogleplusGetUserDataListener) {
        // When not connected, the failure goes to AccountEagle with no user id or token before the
        // listener gets the error.
        if (!isUserLoggedIn()) {
            int errorCode = ObterexError.GooglePlusCurrentPersonIsNull.getIntValue();
            String errMsg = ObterexError.GooglePlusCurrentPersonIsNull.getErrorMsg();
            AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.GooglePlus, null, null), false, errorCode, errMsg);
            onGoogleplusGetUserDataListener.onError(ObterexError.GooglePlusCurrentPersonIsNull);
        } else {
            // user can still be null here if the client is connected but no sign-in has succeeded
            // yet.
            onGoogleplusGetUserDataListener.onSuccess(user);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        KGLog.i(LOG_TAG, "[ObterexGoogleplusHelper|onConnectionFailed]==> onConnectionFailed: " + connectionResult);
        int errorCode = ObterexError.GooglePlusConnectionFailed.getIntValue();
        String errMsg = ObterexError.GooglePlusConnectionFailed.getErrorMsg();
        AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.GooglePlus, null, null), false, errorCode, errMsg);
        // The check is needed because the connect from initialize can fail before login has set a
        // callback.
        if (loginCallback != null) {
            loginCallback.onError(ObterexError.GooglePlusConnectionFailed);
        }
        ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[ObterexGoogleplusHelper] onConnectionFailed = " + connectionResult.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        KGLog.w(LOG_TAG, "[ObterexGoogleplusHelper|onActivityResult]==> " + requestCode);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A null result and an unsuccessful one take the same error path.
            if (result != null && result.isSuccess()) {
                // Signed in successfully.
                GoogleSignInAccount acct = result.getSignInAccount();

                // The account id becomes the first SocialUser field and, with the ID token, the
                // identity reported to AccountEagle.
                String personName = acct.getId();
                String avatar = acct.getDisplayName();
                String email = acct.getEmail();
                String accessToken = acct.getIdToken();

                // Stays null when the account has no photo.
                String avatarUrl = null;
                if (acct.getPhotoUrl() != null) {
                    avatarUrl = acct.getPhotoUrl().toString();
                }
                user = new SocialUser(personName, avatarUrl, avatar, null, email, accessToken);
                KGLog.i(LOG_TAG, "ObterexGoogleplusHelper.onActivityResult # Google Plus Login Success user.toJson = " + user.toJson());
                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.GooglePlus, personName, accessToken), true, 0, "ok");
                loginCallback.onSuccess(user.toJson());
            } else {
                int errorCode = ObterexError.GooglePlusConnectionFailed.getIntValue();
                String errMsg = ObterexError.GooglePlusConnectionFailed.getErrorMsg();
                // A failed sign-in is reported with the same connection-failed code and message
                // that onConnectionFailed uses.
                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.GooglePlus, null, null), false, errorCode, errMsg);
                loginCallback.onError(ObterexError.GooglePlusConnectionFailed);
                ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[ObterexGoogleplusHelper] onActivityResult GoogleSignInResult result error");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only a connected client is disconnected; a helper never initialized has no client and is
        // skipped.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public String getPlatformName() {
        return "gp";
    }
}
