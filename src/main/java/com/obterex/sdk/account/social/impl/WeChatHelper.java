/*
 * Drives social login through the WeChat OpenSDK and reports one result per attempt to the
 * listener given to auth. init must run first: it builds the IWXAPI, registers the app id and
 * installs a receiver that registers again on a refresh broadcast. auth sends a SendAuth request
 * tagged with a fixed state, and incoming intents are passed to the SDK through handleIntent. When
 * onResp gets a successful response, it trades the code for an access token and then a user
 * profile over HTTP on a background thread. The api, appId, appSecret and current listener are
 * shared fields that every one of these steps reads.
 */
package com.obterex.sdk.account.social.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.FunJson;
import com.obterex.sdk.plugin.social.AuthResultListener;
import com.obterex.sdk.plugin.social.ISocialLogin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatHelper implements ISocialLogin {

    /**
     * Created lazily by the synchronized getInstance, so only one instance is ever built.
     */
    private static WeChatHelper helper;

    public static synchronized WeChatHelper getInstance() {

        if (helper == null) {
            helper = new WeChatHelper();
        }

        return helper;
    }

    protected WeChatHelper() {}
    /**
     * Null until init runs; auth calls it without a check, so init must come before auth.
     */
    protected IWXAPI api;
    private String appId;
    private String appSecret;
    /**
     * Replaced on every auth call; onResp, the token thread and getHttp all report to whichever
     * listener was set last.
     */
    private AuthResultListener mAuthListener;
    private BroadcastReceiver mRefreshReceiver;

    @Override
    public int loginType() {
        return 11;
    }

    @Override
    public void init(JSONObject data) {
        appId = FunJson.optString(data,"appId");
        appSecret = FunJson.optString(data,"appSecret");
        api = WXAPIFactory.createWXAPI(FunSdk.getActivity(),appId,true);
        api.registerApp(appId);


        IntentFilter intentFilter = new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        Context appContext = FunSdk.getActivity().getApplicationContext();
        // Without this, each extra init call would leave another receiver on the application
        // context.
        if (mRefreshReceiver != null) {
            appContext.unregisterReceiver(mRefreshReceiver);
        }
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp(appId);
            }
        };
        mRefreshReceiver = broadcastReceiver;
        // API 33 added the exported flag; exported lets a broadcast sent by another app reach this
        // receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(broadcastReceiver, intentFilter,Context.RECEIVER_EXPORTED);
        }else {
            appContext.registerReceiver(broadcastReceiver, intentFilter);
        }


    }

    @Override
    public void auth(AuthResultListener listener) {
        mAuthListener = listener;
        // When the client app is missing, this fails at once without sending a request, and the
        // same message goes to a toast and to the listener.
        if (!api.isWXAppInstalled()) {

            Toast.makeText(FunSdk.getActivity(), "请安装微信客户端", Toast.LENGTH_LONG).show();
            listener.onResult(false,"请安装微信客户端",null);
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // onResp compares the returned state with this same string and drops any response that
        // differs.
        req.state = "fp_sdk";
        api.sendReq(req);

    }

    public void handleIntent(Intent data, IWXAPIEventHandler handler) {
        if (api != null && data != null) {
            api.handleIntent(data, handler);
        }
    }
    public String buildTransaction() {
        return UUID.randomUUID().toString();
    }

    @Override
    public void logout() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onReq(BaseReq req) {
        int type = req.getType();
    }

    /**
     * Only ERR_OK goes further, and it casts to SendAuth.Resp, so every response routed here is
     * taken to be an auth response. A matching state with a non-null code starts the token
     * exchange; otherwise only a warning is logged and the listener is never called. errCode -2
     * gets its own message, and any other code is appended, so -4 gives a message ending in ":-4".
     */
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            String code = authResp.code;
            String state = authResp.state;
            String url = authResp.url;
            String lang = authResp.lang;
            String country = authResp.country;
            if ("fp_sdk".equals(state) && code != null) {
                requestWechatTokenWithCode(resp);
            }else {
                FunLog.w("WeChatHelper is not fp_sdk","state == "+state+" code == "+code+" url == "+url+" lang == "+lang+" country == "+country);
            }
        } else if (resp.errCode == -2) {
            mAuthListener.onResult(Boolean.FALSE,"用户取消微信登录，请重试",null);
        } else {

            mAuthListener.onResult(Boolean.FALSE,"微信登录失败:"+resp.errCode,null);
        }
    }

    private void requestWechatTokenWithCode(BaseResp resp) {
        String code = ((SendAuth.Resp) resp).code;
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appId + "&secret=" + appSecret
                + "&code=" + code + "&grant_type=authorization_code";


        // Network calls run on a new thread, so every listener callback from here on arrives off
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = getHttp(new URL(url));
                    // getHttp has already reported the failure
                    if (json == null) {
                        return;
                    }
                    String access_token = json.optString("access_token");
                    // optString yields an empty string when the field is absent, which marks a
                    // failed exchange; the errcode is then reported, or 0 if that is missing too.
                    if (access_token.isEmpty()) {
                        mAuthListener.onResult(false,"微信登录失败:"+json.optInt("errcode"),null);
                        return;
                    }
                    String openid = json.optString("openid");
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("unionid",json.optString("unionid"));

                    String userUrl = "https://api.weixin.qq.com/sns/userinfo?openid=" + openid + "&access_token=" + access_token;
                    JSONObject userJson = getHttp(new URL(userUrl));
                    if (userJson == null) {
                        return;
                    }
                    // The profile counts as valid when errcode is absent or 0.
                    if (userJson.optInt("errcode", 0) != 0) {
                        mAuthListener.onResult(false,"微信登录失败:"+userJson.optInt("errcode"),null);
                        return;
                    }
                    // The success payload is the profile JSON plus the token and a nested data
                    // object holding unionid.
                    userJson.put("access_token",access_token);
                    userJson.put("data",dataJson);
                    mAuthListener.onResult(true,"",userJson);
                } catch (MalformedURLException | JSONException e) {
                    mAuthListener.onResult(false,"请求失败,请检查网络",null);
                    e.printStackTrace();
                }
            }
        }).start();


    }

    /**
     * Performs a plain GET, reads the body as UTF-8 and parses it as one JSON object. Any failure
     * inside, bad JSON included, is reported to the listener here and turned into a null return,
     * so callers only need to stop on null.
     */
    private JSONObject getHttp(URL url) throws JSONException {

        // 创建http连接
        HttpURLConnection httpConn = null;
        try {
            httpConn = (HttpURLConnection) url.openConnection();
            // 获取http返回的流
            InputStream input = httpConn.getInputStream();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            String read = "";
            String html = "";
            while ((read = in.readLine()) != null) {
                // Lines are joined with no separator, which keeps JSON valid because line breaks
                // there are only whitespace: the lines {"a": and 1} become {"a":1}.
                html += read;
            }
            return new JSONObject(html);
            }
        } catch (Exception e) {
            mAuthListener.onResult(false,"请求失败,请检查网络",null);

            e.printStackTrace();
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return null;
    }


}
