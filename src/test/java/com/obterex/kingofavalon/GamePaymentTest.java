/*
 * Tests the game's AlipayFacade and WechatFacade, which report each payment to Unity as a message
 * to a given object and method with a JSON payload. Static paid flags on PayTask and WXAPIFactory
 * decide whether a payment succeeds; tearDown resets them so the next test starts unpaid. For
 * WeChat Pay the result comes back through WXPayEntryActivity, built from the intent the facade
 * started.
 */
package com.obterex.kingofavalon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.obterex.kingofavalon.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The game package's Alipay and WeChat Pay facades, on the stand-ins of the two payment apps. */
@RunWith(RobolectricTestRunner.class)
public class GamePaymentTest {
    /**
     * The order string is passed to the cashier as is; its out_trade_no kot-1 is expected back in
     * the paid result.
     */
    private static final String ORDER = "app_id=2021000000000001&biz_content=%7B%22out_trade_no%22%3A%22kot-1%22%7D&sign=c2ln";
    private static final String RECEIPT = "{\"appid\":\"wx01\",\"partnerid\":\"19\",\"prepayid\":\"wx2014\",\"noncestr\":\"5K8\","
            + "\"timestamp\":\"1412000000\",\"package\":\"Sign=WXPay\",\"sign\":\"C380\"}";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        PayTask.paid = false;
        WXAPIFactory.paid = false;
    }

    /**
     * Waits up to about 3 s for a message. It removes the oldest one, so successive calls read
     * results in order, then parses the JSON after "unity <object> <method> ".
     */
    private JSONObject awaitMessage(String method) throws Exception {
        for (int i = 0; i < 300 && UnityPlayer.messages.isEmpty(); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        String line = UnityPlayer.messages.remove(0);
        // The message is the assert text, so a mismatch shows what actually arrived.
        assertTrue(line, line.startsWith("unity Shop " + method + " "));
        return new JSONObject(line.substring(("unity Shop " + method + " ").length()));
    }

    @Test
    public void alipayStatusFollowsTheCashiersResult() throws Exception {
        AlipayFacade.SetSandBoxMode();
        assertTrue(EnvUtils.isSandBox());
        AlipayFacade.Pay(activity, ORDER, "u-1", "Shop", "OnAlipay");
        JSONObject unpaid = awaitMessage("OnAlipay");
        // status is "0" when unpaid. The cashier's raw answer is passed on as a string under
        // alipay_result.
        assertEquals("0", unpaid.getString("status"));
        assertEquals("u-1", unpaid.getString("user_data"));
        assertEquals("6001", new JSONObject(unpaid.getString("alipay_result")).getString("resultStatus"));

        PayTask.paid = true;
        AlipayFacade.Pay(activity, ORDER, "u-2", "Shop", "OnAlipay");
        JSONObject paid = awaitMessage("OnAlipay");
        assertEquals("1", paid.getString("status"));
        assertTrue(new JSONObject(paid.getString("alipay_result")).getString("result").contains("kot-1"));
    }

    private JSONObject wechatPay() throws Exception {
        // Pay is expected to start an activity; that intent is replayed into WXPayEntryActivity,
        // the way the payment app's reply arrives.
        WechatFacade.Pay(RECEIPT, "u-3", "Shop", "OnWechat");
        Intent started = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, started).setup().get();
        // The entry activity finishes itself once it has handled the reply.
        assertTrue(entry.isFinishing());
        return awaitMessage("OnWechat");
    }

    @Test
    public void wechatPayResultComesBackThroughThePayEntryActivity() throws Exception {
        // Init registers the app id before payment support is checked.
        WechatFacade.Init(activity, "wx01");
        assertTrue(WechatFacade.IsPaymentSupported());
        JSONObject unpaid = wechatPay();
        assertEquals("0", unpaid.getString("status"));
        assertEquals("u-3", unpaid.getString("user_data"));
        assertEquals("-2", new JSONObject(unpaid.getString("wechatpay_result")).getString("errCode"));

        WXAPIFactory.paid = true;
        assertEquals("1", wechatPay().getString("status"));
    }
}
