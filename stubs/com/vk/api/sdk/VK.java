/*
 * Stand-in for the VK SDK's entry (com.vk.api.sdk.VK), which Maven Central doesn't serve in a
 * version that fits the SDK's calls (they mix the 2.x and 3.x forms). As on a device without the VK
 * app, login opens VK's OAuth page for a result (request code 282); the page's answer comes back to
 * onActivityResult as an activity result: RESULT_OK with the extras access_token, user_id and email,
 * or an error / cancel. execute runs a command on a worker thread and calls back on the main thread.
 */
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.internal.ApiCommand;

import java.util.Collection;

public final class VK {
    public static final int VK_APP_AUTH_CODE = 282;

    private static VKApiManager apiManager;
    private static int appId;
    private static VKAccessToken token;

    private VK() {
    }

    /** Reads the app id from the app's resource integer com_vk_sdk_AppId, as VK does. */
    public static void initialize(Context context) {
        int id = context.getResources().getIdentifier("com_vk_sdk_AppId", "integer", context.getPackageName());
        if (id == 0) {
            throw new RuntimeException("<integer name=\"com_vk_sdk_AppId\">your_app_id</integer> is not found in your resources.xml");
        }
        appId = context.getResources().getInteger(id);
        apiManager = new VKApiManager(new VKApiConfig());
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
        StringBuilder scope = new StringBuilder();
        for (VKScope s : scopes) {
            scope.append(scope.length() == 0 ? "" : ",").append(s.name().toLowerCase());
        }
        Uri uri = Uri.parse("https://oauth.vk.com/authorize").buildUpon()
                .appendQueryParameter("client_id", String.valueOf(appId))
                .appendQueryParameter("scope", scope.toString())
                .appendQueryParameter("redirect_uri", "https://oauth.vk.com/blank.html")
                .appendQueryParameter("response_type", "token")
                .appendQueryParameter("display", "mobile")
                .appendQueryParameter("v", VKApiConfig.DEFAULT_API_VERSION).build();
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), VK_APP_AUTH_CODE);
    }

    public static void logout() {
        token = null;
    }

    public static boolean isLoggedIn() {
        return token != null && token.isValid();
    }

    /** True where the result is VK's login answer, which then goes to the callback. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != VK_APP_AUTH_CODE) {
            return false;
        }
        String accessToken = data == null ? null : data.getStringExtra("access_token");
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(accessToken)) {
            String error = data == null ? null : data.getStringExtra("error");
            callback.onLoginFailed(new VKAuthException(error == null ? "canceled" : error));
            return true;
        }
        token = new VKAccessToken(Integer.parseInt(data.getStringExtra("user_id")), accessToken,
                data.getStringExtra("email"));
        apiManager.setAccessToken(accessToken);
        callback.onLogin(token);
        return true;
    }

    public static <T> void execute(final ApiCommand<T> command, final VKApiCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = command.execute(apiManager);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(result);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.fail(e);
                        }
                    });
                }
            }
        }).start();
    }
}
