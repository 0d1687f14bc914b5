/*
 * Runs WeChat OAuth login for the SDK through a single shared instance. initialize must run first:
 * it stores the app id and secret in static fields and creates and registers api, and login
 * reports failure while api is null. login sends an auth request to the WeChat app. Its reply
 * reaches onResp through handleIntent, and a success code moves through onReceivedWechatAuthCode,
 * requestWechatTokenWithCode and getWechatUserInfo as two chained HTTP GETs. The final profile
 * becomes a SocialUser. Each outcome, success or failure, is reported to AccountEagle.socialAuth
 * and to loginCallback.
 */
package com.obterex.sdk.social.wechat;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.eagle.AccountEagle;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.internal.ObterexStringRequest;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.NetworkUtils;
import com.lorlabex.tools.KGLog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * <b>RESERVED</b> for internal use.<br>
 *
 * <br><b>WeChat</b> support.<br>
 * <br>Wrapper for WeChat LogicHost.
 *
 */
public final class ObterexWechatHelper extends BaseSocialHelper
{
  private static final String LOG_TAG = "sdk-log-wechat";
  /**
   * Created on the first getInstance call and reused after that.
   */
  private static ObterexWechatHelper instance = null;

  /** Used to retrieve the user-appointed SDK initialization param. */
  private static String APP_ID = null;
  /**
   * Static, like APP_ID, so every request URL reads the pair set by the last initialize;
   * setInitialized(false) clears both.
   */
  private static String APP_SECRET = null;

  /**
   * Built only from a successful profile response and cleared on reset.
   */
  private SocialUser user;

  /**
   * <b>RESERVED</b> for internal use.<br>
   *
   * @see IWXAPI
   *
   */
  public IWXAPI api = null;
  /**
   * Only authCode is set from the auth reply; authToken and authOpenId are set from the token
   * response and read later by the profile callback.
   */
  private String authCode = null;
  private String authToken = null;
  private String authOpenId = null;
  /**
   * Replaced on every login call, so every later async result goes to the callback of the most
   * recent login.
   */
  public ObterexCallback loginCallback = null;

  /**
   * <b>RESERVED</b> for internal use.<br>
   *
   * <br>Returns the <i>instance</i>.
   *
   */
  public static ObterexWechatHelper getInstance()
  {
    // The first call also prints the module's version line, so it is printed once per process.
    if (instance == null) {
      instance = new ObterexWechatHelper();
      Version.print();
    }
    return instance;
  }

  /**
   * <b>RESERVED</b> for internal use.<br>
   *
   */
  @Override
  public void initialize(JSONObject config) throws Exception
  {
    // A repeat call returns early, so api is not created or registered a second time.
    if (isHelperInitialized()) {
      return;
    }

    // The config carries the app key, so it is not logged.
    KGLog.i(LOG_TAG, "ObterexWechatHelper.initialize");
    // getString throws if a key is missing, and the exception goes to the caller before any state
    // is changed.
    APP_ID = config.getString("app_id");
    APP_SECRET = config.getString("app_key");

    // Returning here leaves helperInitialized false and api unset, so a later login reports
    // WechatLoginFailed.
    if (TextUtils.isEmpty(APP_ID) || TextUtils.isEmpty(APP_SECRET)) {
      Log.w(LOG_TAG, "ObterexWechatHelper.initialize: wechar appid or appkey not set");
      return ;
    }
    KGLog.d(LOG_TAG, "ObterexWechatHelper.initialize # appid" + APP_ID);
    // The api is bound to the current activity, and registerApp must run before sendReq in login.
    api = WXAPIFactory.createWXAPI(ContextUtils.getCurrentActivity(), APP_ID);
    api.registerApp(APP_ID);

    // The helper is marked initialized only after the api has been registered.
    helperConfig = config;
    helperInitialized = true;
  }

  @Override
  public void setInitialized(boolean initialized)
  {
    try {
      super.setInitialized(initialized);
      // A true value only updates the base class; the code below runs only on reset.
      if (initialized) return;

      // The reset clears credentials, tokens and the user, then unregisters the app when an api
      // exists.
      APP_ID = null;
      APP_SECRET = null;
      authCode = null;
      authToken = null;
      authOpenId = null;
      user = null;
      if (null != api) {
        this.api.unregisterApp();
      }
    }catch (Throwable tr) {
      // A failure during reset is logged and swallowed, so the caller never sees it.
      Log.w(LOG_TAG, "ObterexWechatHelper.setInitialized error", tr);
    }
  }

  /**
   * <b>RESERVED</b> for internal use.<br>
   *
   */
  @Override
  public String getPlatformName()
  {
    return "wx";
  }

  /**
   * <b>RESERVED</b> for internal use.<br>
   *
   */
  @Override
  public void login(ObterexCallback callback)
  {
    KGLog.i(LOG_TAG, "ObterexWechatHelper.login.");
    loginCallback = callback;
    // A null api means initialize never completed.
    if (api == null) {
      if (callback != null) {
        callback.onError(ObterexError.WechatLoginFailed);
      }
      return;
    }
    // When the app is missing, the method shows a long toast, reports the failure with a null
    // openid and token, and calls onError with WechatLoginFailed.
    if (!api.isWXAppInstalled()) {
      Toast.makeText(ContextUtils.getCurrentActivity(), "请安装微信客户端", Toast.LENGTH_LONG).show();
      int errorCode = ObterexError.WechatLoginFailed.getIntValue();
      AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.WeChat, null, null), false, errorCode, "not installed wechat");
      if (ObterexWechatHelper.getInstance().loginCallback != null) {
        ObterexWechatHelper.getInstance().loginCallback.onError(ObterexError.WechatLoginFailed);
      }
    } else {
      SendAuth.Req req = new SendAuth.Req();
      // The state value is echoed back by WeChat, and onResp ignores auth replies whose state
      // differs.
      req.scope = "snsapi_userinfo";
      req.state = "fp_wechat_sdk";
      api.sendReq(req);
    }
  }

  /**
   * <b>RESERVED</b> for internal use.<br>
   *
   */
  @Override
  public boolean isUserLoggedIn()
  {
    return true;
  }

  /**
   * <b>RESERVED</b> for internal use.<br>
   *
   */
  @Override
  public void logout()
  {
  }

  /**
   * <b>RESERVED</b> for internal use.<br>
   *
   */
  public void onReceivedWechatAuthCode(String code) {
    // A null code is stored, but no token request is made and the callback is not invoked.
    KGLog.i(LOG_TAG, "ObterexWechatHelper.onReceivedWechatAuthCode: setWechatAuthCode code = " + code);
    authCode = code;
    if (code != null) {
      requestWechatTokenWithCode(code);
    }
  }

  /**
   * <b>RESERVED</b> for internal use.<br>
   *
   */
  public void requestWechatTokenWithCode(final String code) {
    // Exchanges the one-time code for an access token; the logged copy on the next line masks the
    // secret.
    String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="+APP_ID+"&secret="+APP_SECRET+"&code="+code+"&grant_type=authorization_code";
    KGLog.i(LOG_TAG, "ObterexWechatHelper.requestWechatTokenWithCode url = " + "https://api.weixin.qq.com/sns/oauth2/access_token?appid="+APP_ID+"&secret=***&code="+code+"&grant_type=authorization_code");
    ObterexStringRequest request = new ObterexStringRequest(Request.Method.GET, url, null,
        new Response.Listener<String>() {

          @Override
          public void onResponse(String response) {
            // The response carries the access token, so only its arrival is logged.
            KGLog.i(LOG_TAG, "ObterexWechatHelper.requestWechatTokenWithCode response received");
            // The raw body is passed on unparsed; getWechatUserInfo parses it and handles any
            // error it holds.
            getWechatUserInfo(response);
          }
        }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        // A network or HTTP failure in the token exchange maps to WechatGetUserDataFailed.
        int errorCode = ObterexError.WechatGetUserDataFailed.getIntValue();
        AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.WeChat, null, null), false, errorCode, error.toString());
        if (ObterexWechatHelper.this.loginCallback != null) {
          ObterexWechatHelper.this.loginCallback.onError(ObterexError.WechatGetUserDataFailed);
        }
        ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[ObterexWechatHelper] requestWechatTokenWithCode onErrorResponse error = " + error.toString());
      }
    });
    // Twenty-second timeout for this request.
    request.setTimeoutMillis(20000);
    NetworkUtils.add(request);
  }

  /**
   * <b>RESERVED</b> for internal use.<br>
   *
   */
  public void getWechatUserInfo(final String responses) {
    try {
      // A body without access_token or openid makes getString throw, which lands in the outer
      // catch and reports WechatGetUserDataFailed.
      JSONObject jsonObject = new JSONObject(responses);
      authToken = jsonObject.getString("access_token");
      authOpenId = jsonObject.getString("openid");

      String url = "https://api.weixin.qq.com/sns/userinfo?openid="+authOpenId+"&access_token="+authToken;
      KGLog.i(LOG_TAG, "ObterexWechatHelper.getWechatUserInfo url = " + "https://api.weixin.qq.com/sns/userinfo?openid="+authOpenId+"&access_token=***");
      ObterexStringRequest request = new ObterexStringRequest(Request.Method.GET, url, null,
          new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
              try {
                // Turns the string's characters back into bytes as ISO-8859-1 and decodes those
                // bytes as UTF-8. For example, a two-byte UTF-8 character that was read as two
                // Latin-1 characters becomes one character again.
                response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                KGLog.i(LOG_TAG, "ObterexWechatHelper.getWechatUserInfo response = " + response);

                JSONObject jsonObject = new JSONObject(response);
                String openId = jsonObject.getString("openid");
                String userName = jsonObject.getString("nickname");
                KGLog.i(LOG_TAG, "ObterexWechatHelper.getWechatUserInfo userName = " + userName);
                String sex = jsonObject.getString("sex");
                // The token reported is the one from the earlier exchange, not a field of this
                // response.
                String accessToken = authToken;

                String icon = jsonObject.getString("headimgurl");
                user = new SocialUser(openId, icon, userName, sex, "", accessToken);
                KGLog.i(LOG_TAG, "ObterexWechatHelper.getWechatUserInfo # Wechat get user info user.toJson = " + user.toJson());
                // Success is reported with the openid and token and error code 0, before the
                // callback receives the user's JSON.
                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.WeChat, openId, accessToken), true, 0, "ok");
                if (ObterexWechatHelper.this.loginCallback != null) {
                  ObterexWechatHelper.this.loginCallback.onSuccess(user.toJson());
                }
              } catch (Exception e) {
                // Any parse or missing-field failure takes the same error path as a network
                // failure.
                KGLog.w(LOG_TAG, "ObterexWechatHelper.getWechatUserInfo.onResponse.catch", e);

                int errorCode = ObterexError.WechatGetUserDataFailed.getIntValue();
                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.WeChat, null, null), false, errorCode, e.getMessage());
                if (ObterexWechatHelper.this.loginCallback != null) {
                  ObterexWechatHelper.this.loginCallback.onError(ObterexError.WechatGetUserDataFailed);
                }
                ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[ObterexWechatHelper] getWechatUserInfo onResponse2 exception");
              }
            }
          }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

          // A network or HTTP failure in the profile request is also reported as
          // WechatGetUserDataFailed.
          int errorCode = ObterexError.WechatGetUserDataFailed.getIntValue();
          AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.WeChat, null, null), false, errorCode, error.getMessage());
          if (ObterexWechatHelper.this.loginCallback != null) {
            ObterexWechatHelper.this.loginCallback.onError(ObterexError.WechatGetUserDataFailed);
          }
          ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[ObterexWechatHelper] getWechatUserInfo onErrorResponse = " + error.toString());
        }
      });
      request.setTimeoutMillis(20000);
      NetworkUtils.add(request);
    } catch (Exception e) {
      Log.w(LOG_TAG, "ObterexWechatHelper.getWechatUserInfo.catch error", e);

      int errorCode = ObterexError.WechatGetUserDataFailed.getIntValue();
      AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.WeChat, null, null), false, errorCode, e.getMessage());
      if (this.loginCallback != null) {
        this.loginCallback.onError(ObterexError.WechatGetUserDataFailed);
      }
      ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[ObterexWechatHelper] getWechatUserInfo onResponse1 exception");
    }
  }

  /**
   * <b>RESERVED</b> for internal use.<br>
   *
   */
  public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
    // Does nothing if initialize never created the api.
    if (null != api) {
      api.handleIntent(intent, handler);
    }
  }

  /**
   * <b>RESERVED</b> for internal use.<br>
   *
   */
  public void onResp(BaseResp resp) {
    // Only SendAuth replies that carry this helper's state are handled; any other reply is dropped
    // without a callback.
    if (resp instanceof SendAuth.Resp) {
      SendAuth.Resp authResp = (SendAuth.Resp)resp;
      if ("fp_wechat_sdk".equals(authResp.state)) {
        switch (authResp.errCode) {
          // Denial and cancellation both map to WechatUserCancel.
          case BaseResp.ErrCode.ERR_AUTH_DENIED:
          case BaseResp.ErrCode.ERR_USER_CANCEL: {
            if (ObterexWechatHelper.getInstance().loginCallback != null) {
              ObterexWechatHelper.getInstance().loginCallback.onError(ObterexError.WechatUserCancel);
            }
            break;
          }
          case BaseResp.ErrCode.ERR_OK: {
            String code = authResp.code;
            Log.i(LOG_TAG, "ObterexWechatHelper.onResp # WXEntryActivity onResp code = " + code + " state = " + authResp.state + " url = " + authResp.url + " lang = " + authResp.lang + " country = " + authResp.country);
            // A success code starts the token exchange.
            ObterexWechatHelper.getInstance().onReceivedWechatAuthCode(code);
            break;
          }
          default: {
            // Any other error code maps to WechatLoginFailed.
            if (ObterexWechatHelper.getInstance().loginCallback != null) {
              ObterexWechatHelper.getInstance().loginCallback.onError(ObterexError.WechatLoginFailed);
            }
          }
        }
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Only logs; WeChat delivers login results through handleIntent, not here.
    KGLog.i(LOG_TAG, "ObterexWechatHelper.onActivityResult: " + requestCode + " & " + resultCode);
  }
}
