/*
 * Stand-in for the old WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory, libammsdk, not
 * in a public registry) and for the WeChat app it talks to. The app is there, at a level that pays,
 * and pays nothing: a payment request comes back, as WeChat sends it, to the calling app's
 * .wxapi.WXPayEntryActivity with errCode -2 (the user canceled). Only a test may set paid (errCode 0).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    /** Set by a test alone: payment requests end paid. */
    public static boolean paid;
    /** The WeChat API level of the app, one that pays. */
    private static final int SUPPORT_API = 0x22000001;

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private String registered = appId;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return SUPPORT_API;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq) || registered == null || !registered.equals(((PayReq) req).appId)) {
                    return false;
                }
                PayReq pay = (PayReq) req;
                Intent intent = new Intent().setClassName(context.getPackageName(), entryActivity(context))
                        .putExtra("_wxapi_command_type", pay.getType())
                        .putExtra("_wxapi_baseresp_errcode", paid ? 0 : -2)
                        .putExtra("_wxapi_baseresp_transaction", pay.transaction)
                        .putExtra("_wxapi_payresp_prepayid", pay.prepayId)
                        .putExtra("_wxapi_payresp_extdata", pay.extData)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != 5) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", -1);
                resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
                resp.prepayId = intent.getStringExtra("_wxapi_payresp_prepayid");
                resp.extData = intent.getStringExtra("_wxapi_payresp_extdata");
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** The app's activity that WeChat answers a payment to: the one named *.wxapi.WXPayEntryActivity. */
    private static String entryActivity(Context context) {
        try {
            for (ActivityInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (info.name.endsWith(".wxapi.WXPayEntryActivity")) {
                    return info.name;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls through to the name WeChat forms from the package
        }
        return context.getPackageName() + ".wxapi.WXPayEntryActivity";
    }
}
