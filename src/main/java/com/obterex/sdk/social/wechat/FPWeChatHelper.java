package com.obterex.sdk.social.wechat;

import android.content.Intent;

import com.obterex.sdk.account.social.impl.WeChatStrategy;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * <b>RESERVED</b> for internal use.<br>
 *
 * <br><b>WeChat</b> support.<br>
 * <br>Wrapper for WeChat LogicHost.
 *
 */
public class FPWeChatHelper
{
    /**
     * <b>RESERVED</b> for internal use.<br>
     *
     *
     */
    public static void onCreate(Intent intent, IWXAPIEventHandler handler)
    {
        try{WeChatStrategy.onCreate(intent, handler);}catch (Throwable exc){}
    }

    /**
     * <b>RESERVED</b> for internal use.<br>
     *
     *
     */
    public static void onNewIntent(Intent intent, IWXAPIEventHandler handler)
    {
        try{WeChatStrategy.onNewIntent(intent, handler);}catch (Throwable exc){}
    }

    /**
     * <b>RESERVED</b> for internal use.<br>
     *
     *
     */
    public static void onResp(BaseResp resp)
    {
        try{WeChatStrategy.onResp(resp);}catch (Throwable exc){}
    }

    /**
     * <b>RESERVED</b> for internal use.<br>
     *
     *
     */
    public static void onReq(BaseReq req)
    {
        try{WeChatStrategy.onReq(req);}catch (Throwable exc){}
    }

    /**
     * <b>RESERVED</b> for internal use.<br>
     *
     *
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try{WeChatStrategy.onActivityResult(requestCode, resultCode, data);}catch (Throwable exc){}
    }
}
