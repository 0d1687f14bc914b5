/*
 * Reuses the SDK's base activity unchanged, adding no members under this package.
 */
package com.obterex.kingofavalon.wxapi;

public class WXEntryActivity extends com.obterex.sdk.social.wechat.wxapi.WXEntryActivity {

}
