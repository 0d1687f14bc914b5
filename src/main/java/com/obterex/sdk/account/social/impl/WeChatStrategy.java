/*
 * Static entry points for the WeChat callback activity's lifecycle and event methods; each one
 * forwards its arguments unchanged to the shared WeChatHelper instance and keeps no state of its
 * own.
 */
package com.obterex.sdk.account.social.impl;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The WeChat login plugin's side of the WXEntryActivity: hands WeChat's intents, requests and
 * responses to WeChatHelper (SendAuth state "fp_sdk").
 */
public class WeChatStrategy {

    public static void onCreate(Intent intent, IWXAPIEventHandler handler) {
        WeChatHelper.getInstance().handleIntent(intent, handler);
    }

    /**
     * onCreate and this method both hand over the intent, because an activity that is already
     * running gets WeChat's later result through onNewIntent instead of a new onCreate.
     */
    public static void onNewIntent(Intent intent, IWXAPIEventHandler handler) {
        WeChatHelper.getInstance().handleIntent(intent, handler);
    }

    public static void onResp(BaseResp resp) {
        WeChatHelper.getInstance().onResp(resp);
    }

    public static void onReq(BaseReq req) {
        WeChatHelper.getInstance().onReq(req);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        WeChatHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
