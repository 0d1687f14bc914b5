/*
 * Receives WeChat SDK callbacks for the app. Each intent that creates or re-enters the activity is
 * passed to ObterexWechatHelper.handleIntent with this activity as the event handler, and onReq or
 * onResp is then called on it. Requests go to FPWeChatHelper only, while responses and activity
 * results go to both helpers. The activity closes itself once a response has been handed on.
 */
package com.obterex.sdk.social.wechat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obterex.sdk.social.wechat.FPWeChatHelper;
import com.obterex.sdk.social.wechat.ObterexWechatHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/*
 * 微信登录返回指定界面
 * 包路径必须在 wxapi 下
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("WXEntryActivity", "WXEntryActivity onCreate");
        ObterexWechatHelper.getInstance().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("WXEntryActivity", "WXEntryActivity onNewIntent");
        //wechat login
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the new WeChat callback,
        // not the intent that first created the activity.
        setIntent(intent);
        ObterexWechatHelper.getInstance().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.i("WXEntryActivity", "WeChat Login onReq BaseReq" + baseReq.toString());
        FPWeChatHelper.onReq(baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("WXEntryActivity", "WeChat Login onResp BaseReq" + baseResp.toString());
        // Both helpers get the same response, ObterexWechatHelper first.
        ObterexWechatHelper.getInstance().onResp(baseResp);
        FPWeChatHelper.onResp(baseResp);

        // Closes the activity once both helpers have seen the response; it sets no layout of its
        // own.
        this.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("WXEntryActivity", "WXEntryActivity onActivityResult");
        ObterexWechatHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        FPWeChatHelper.onActivityResult(requestCode, resultCode, data);
    }
}
