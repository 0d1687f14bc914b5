/*
 * Wraps VK login behind the SDK's shared social-helper interface through the VK SDK's static entry
 * points. initialize sets VK up with the current activity, and login clears any stored VK session,
 * saves the callback and starts authorization with a fixed scope list. The host must forward
 * activity results to onActivityResult. There a valid token triggers a users.get request whose
 * matching entry becomes a SocialUser. Every outcome is reported to AccountEagle and then to the
 * saved callback, which is the only state shared between login and the result handling.
 */
package com.obterex.sdk.social.vk;

import android.content.Intent;
import android.text.TextUtils;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.eagle.AccountEagle;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.KGLog;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKApiResponseParser;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.internal.ApiCommand;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ObterexVkHelper extends BaseSocialHelper {
    private static final String PLATFORM_NAME = "vk";
    private static final String LOG_TAG = "sdk-log-vk";
    /**
     * Created by getInstance on its first call and reused afterwards.
     */
    private static ObterexVkHelper instance;

    /**
     * Permissions requested on every login.
     */
    private final List<VKScope> SCOPES;

    /**
     * Each construction logs the module version and builds the scope list.
     */
    public ObterexVkHelper() {
        Version.print();
        SCOPES = Arrays.asList(
                VKScope.FRIENDS,
                VKScope.WALL,
                VKScope.EMAIL,
                VKScope.PHONE,
                VKScope.OFFLINE
        );
    }

    public static ObterexVkHelper getInstance() {
        if (instance == null) {
            instance = new ObterexVkHelper();
        }
        return instance;
    }

    /**
     * Saved by login and answered by the VK callbacks in onActivityResult; it may be null, so each
     * use checks it first.
     */
    private ObterexCallback onLoginListener = null;

    @Override
    public void initialize(final JSONObject jobjConfig) throws JSONException {
        // Later calls return at once, so VK is initialized only once, with the activity current at
        // the first call.
        if (isHelperInitialized()) {
            return;
        }
        this.helperConfig = jobjConfig;
        VK.initialize(ContextUtils.getCurrentActivity());
        helperInitialized = true;
        KGLog.d(LOG_TAG, "[ObterexVkHelper|initialize]==> vk init");
    }

    @Override
    public void login(ObterexCallback onSocialLoginListener) {
        KGLog.i(LOG_TAG, "{ObterexVkHelper.login()}");
        // Only logs whether a callback was given; a null one is still accepted, and results then
        // reach only AccountEagle.
        if (onSocialLoginListener == null) {
            KGLog.d(LOG_TAG, "ObterexVkHelper.login onSocialLoginListener == null");
        } else {
            KGLog.d(LOG_TAG, "ObterexVkHelper.login onSocialLoginListener != null");
        }

        // Drops any stored VK session, so each call runs a new authorization instead of reusing an
        // old token.
        VK.logout();

        // Stored before VK.login starts so the result handled in onActivityResult can reach it.
        onLoginListener = onSocialLoginListener;
        VK.login(ContextUtils.getCurrentActivity(), SCOPES);
    }

    @Override
    public boolean isUserLoggedIn() {
        return VK.isLoggedIn();
    }

    @Override
    public void logout() {
        VK.logout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to VK, which calls back here for its own login results.
        VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLogin(final VKAccessToken vkAccessToken) {
                // An invalid token goes straight to the error branch below without calling the
                // API.
                if (vkAccessToken.isValid()) {
                    final String email = vkAccessToken.getEmail();
                    final String accessToken = vkAccessToken.getAccessToken();
                    final int id = vkAccessToken.getUserId();
                    // Picks the response element whose id equals the token's user id:
                    // [{"id":7,...}] with user id 7 gives that object. No match, an empty array or
                    // unparsable JSON all yield an empty object rather than an error.
                    final VKApiResponseParser<JSONObject> parser = new VKApiResponseParser<JSONObject>() {
                        @Override
                        public JSONObject parse(String response) {
                            try {
                                JSONArray array = new JSONObject(response).optJSONArray("response");
                                if(array != null && array.length() > 0) {
                                    for(int i = 0; i < array.length(); i++) {
                                        JSONObject json = array.optJSONObject(i);
                                        if(json != null && json.optInt("id") == id) {
                                            return json;
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                KGLog.w(LOG_TAG, "[ObterexVkHelper|onActivityResult|parse]==> response: " + response);
                            }
                            return new JSONObject();
                        }
                    };
                    VK.execute(new ApiCommand<JSONObject>() {
                        @Override
                        protected JSONObject onExecute(VKApiManager manager) throws InterruptedException, IOException, VKApiException {
                            // Calls users.get without user ids, using the API version from the
                            // manager's config, and parses the reply with the parser above.
                            return manager.execute(new VKMethodCall.Builder().method("users.get").version(manager.getConfig().getVersion()).build(), parser);
                        }
                    }, new VKApiCallback<JSONObject>() {
                        @Override
                        public void success(JSONObject json) {
                            KGLog.i(LOG_TAG, "[ObterexVkHelper|onActivityResult|success]==> json: " + json);
                            // optString returns an empty string for a missing key, so an empty
                            // parsed object still ends in a successful login.
                            String firstName = json.optString("first_name");
                            String lastName = json.optString("last_name");
                            String nickName = "";
                            // "Ann" and "Lee" give "Ann Lee", "Ann" alone gives "Ann " with a
                            // trailing space, and two empty names leave the nickname empty.
                            if (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)) {
                                nickName = firstName + " " + lastName;
                            }
                            // The numeric user id becomes the uid string, avatar and the fourth
                            // field stay empty, and email comes from the token.
                            SocialUser vkUser = new SocialUser(Integer.toString(id), "", nickName, "", email, accessToken);
                            AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.VK, vkUser.getUid(), accessToken), true, 0, "ok");
                            if (onLoginListener != null) {
                                onLoginListener.onSuccess(vkUser.toJson());
                            }
                        }

                        @Override
                        public void fail(Exception e) {
                            KGLog.w(LOG_TAG, "[ObterexVkHelper|onActivityResult|fail]==> " + e.toString(), e);
                            int errorCode = ObterexError.VkException.getIntValue();
                            // AccountEagle gets the exception's own message, while the callback
                            // gets the general VK error.
                            AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.VK, null, null), false, errorCode, e.getMessage());
                            if (onLoginListener != null) {
                                onLoginListener.onError(ObterexError.VkException);
                            }
                        }
                    });
                } else {
                    KGLog.w(LOG_TAG, "[ObterexVkHelper|onActivityResult|onLogin]==> vkAccessToken is invalid: " + vkAccessToken.toString());
                    int errorCode = ObterexError.VkException.getIntValue();
                    AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.VK, null, null), false, errorCode, "vkAccessToken invalid");
                    if (onLoginListener != null) {
                        onLoginListener.onError(ObterexError.VkException);
                    }
                }
            }

            @Override
            public void onLoginFailed(VKAuthException e) {
                // Only this failure path is also traced to ObterexBi, with VK's auth error.
                KGLog.w(LOG_TAG, "[ObterexVkHelper|onLoginFailed] errorCode: " + e.getAuthError(), e);
                int errorCode = ObterexError.VkException.getIntValue();
                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.VK, null, null), false, errorCode, e.getAuthError() + " | login failed");
                if (onLoginListener != null) {
                    onLoginListener.onError(ObterexError.VkException);
                }
                ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[ObterexVKHelper] VKSdk onActivityResult errorCode: " + e.getAuthError());
            }
        });
    }

    @Override
    public String getHelperName() {
        return "ObterexVkHelper";
    }

    @Override
    public String getPlatformName() {
        return PLATFORM_NAME;
    }
}
