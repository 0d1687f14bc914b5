/*
 * Tests WeChat login through ObterexWechatHelper and the plugin's WeChatHelper.
 * SocialPlatform.weChatAuth delivers a SendAuth answer to one of two WXEntryActivity classes, and
 * the test checks what reaches the callbacks. With no WeChat app installed, login reports failure
 * at once, yet an entry activity still passes a later answer to the pending login. A success code
 * then leads to a token request that fails here. An answer whose state does not match the one used
 * at login adds no result.
 */
package com.obterex.sdk.social.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.lorlabex.tools.KGTools;
import com.fun.sdk.base.FunSdk;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.social.impl.WeChatHelper;
import com.obterex.sdk.plugin.social.AuthResultListener;
import com.obterex.sdk.utils.ContextUtils;
import com.unity3d.player.UnityPlayer;

import example.SocialPlatform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** WeChat login: the SendAuth answer through both WXEntryActivity classes to the login callback. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    /**
     * Must match the app_id and appId given to both helpers, since each answer is sent with it.
     */
    private static final String APP_ID = "wx5e1c2a3b4d5f6071";
    /**
     * One entry activity under the game's package and one under the SDK's; both must route the
     * answer to the same login.
     */
    private static final String GAME_ENTRY = "com.obterex.kingofavalon.wxapi.WXEntryActivity";
    private static final String SDK_ENTRY = "com.obterex.sdk.social.wechat.wxapi.WXEntryActivity";

    private final List<Object> results = new ArrayList<>();
    private final ObterexCallback callback = new ObterexCallback() {
        @Override
        public void onSuccess(JSONObject result) {
            results.add(result);
        }

        @Override
        public void onError(ObterexError error) {
            results.add(error);
        }
    };
    private final ObterexWechatHelper wechat = ObterexWechatHelper.getInstance();

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        KGTools.setActivity(activity);
        FunSdk.setActivity(activity);
        ContextUtils.initialize(activity, "100", "0123456789abcdef");
        // Reset before initializing so each test starts from the same singleton configuration.
        wechat.setInitialized(false);
        wechat.initialize(new JSONObject("{\"app_id\":\"" + APP_ID + "\",\"app_key\":\"kot-wechat-secret\"}"));
    }

    private void await(int count) throws InterruptedException {
        // Up to 1000 passes of 10 ms, about 10 seconds, so there is time for the token request to
        // fail over the network.
        for (int i = 0; i < 1000 && results.size() < count; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, results.size());
    }

    @Test
    public void bothEntryActivitiesHandTheCodeToWeChatsTokenEndpoint() throws Exception {
        // no WeChat app on this device: the login asks for it at once
        wechat.login(callback);
        // Removing the error empties the list, so each await(1) in the loop counts only that entry
        // activity's result.
        assertEquals(ObterexError.WechatLoginFailed, results.remove(0));
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());

        for (String entry : new String[]{GAME_ENTRY, SDK_ENTRY}) {
            // Result code 0 with a code means success; the activity must finish itself once it has
            // handled the answer.
            Activity answered = SocialPlatform.weChatAuth(entry, APP_ID, 0, "wx-code-1", "fp_wechat_sdk");
            assertTrue(answered.isFinishing());
            // WeChat's fixed host can't be reached from here: the code ends in the user-data error
            await(1);
            assertEquals(ObterexError.WechatGetUserDataFailed, results.remove(0));
        }
    }

    @Test
    public void cancelDenialAndFailureCodesAndOtherStates() throws Exception {
        // login sets up the pending callback; its immediate not-installed error is cleared so the
        // answers below are counted alone.
        wechat.login(callback);
        results.clear();
        SocialPlatform.weChatAuth(GAME_ENTRY, APP_ID, -2, null, "fp_wechat_sdk");
        SocialPlatform.weChatAuth(GAME_ENTRY, APP_ID, -4, null, "fp_wechat_sdk");
        SocialPlatform.weChatAuth(GAME_ENTRY, APP_ID, -1, null, "fp_wechat_sdk");
        // Four answers give three results, because this last one carries a different state. The
        // codes -2 and -4 both give WechatUserCancel, and -1 gives WechatLoginFailed.
        SocialPlatform.weChatAuth(GAME_ENTRY, APP_ID, -2, null, "another_state");
        assertEquals(3, results.size());
        assertEquals(ObterexError.WechatUserCancel, results.get(0));
        assertEquals(ObterexError.WechatUserCancel, results.get(1));
        assertEquals(ObterexError.WechatLoginFailed, results.get(2));
    }

    @Test
    public void thePluginsAnswerReachesWeChatHelperThroughTheEntryActivity() throws Exception {
        WeChatHelper plugin = WeChatHelper.getInstance();
        // The plugin reads appId and appSecret, unlike the helper's app_id and app_key.
        plugin.init(new JSONObject("{\"appId\":\"" + APP_ID + "\",\"appSecret\":\"kot-wechat-secret\"}"));
        AuthResultListener listener = new AuthResultListener() {
            @Override
            public void onResult(boolean success, String msg, JSONObject data) {
                results.add(success + " " + msg);
            }
        };
        // auth reports the not-installed message first. Then come the cancel and the failed token
        // request, both sent with state fp_sdk.
        plugin.auth(listener);
        SocialPlatform.weChatAuth(GAME_ENTRY, APP_ID, -2, null, "fp_sdk");
        SocialPlatform.weChatAuth(SDK_ENTRY, APP_ID, 0, "wx-code-2", "fp_sdk");
        // All three listener results land in the same list, so await counts them together.
        await(3);
        assertEquals("false 请安装微信客户端", results.get(0));
        assertEquals("false 用户取消微信登录，请重试", results.get(1));
        assertEquals("false 请求失败,请检查网络", results.get(2));
    }
}
