/*
 * Activity that the WeChat SDK opens to deliver the payment response. On creation and on each new
 * intent, it hands the intent to the SDK with itself as the handler, which leads to onReq or
 * onResp. onResp turns a pay response into a string map and passes it to WechatFacade, then closes
 * the activity.
 */
package com.obterex.kingofavalon.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obterex.kingofavalon.WechatFacade;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        api = WXAPIFactory.createWXAPI(this, WechatFacade.AppId);
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest delivery before the SDK parses it.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d(TAG,"onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// 5: response to a WeChat pay request
		if (resp.getType() == 5) {
			Log.d(TAG,""+resp.errCode);
			Log.d(TAG,resp.errStr == null ? "unknow reason" : resp.errStr);
			PayResp payResp = ((PayResp)resp);
			Map<String,String> wechatResult = new HashMap<>();
			wechatResult.put("errCode",""+payResp.errCode);
			wechatResult.put("errStr",payResp.errStr);
			wechatResult.put("prepayId",payResp.prepayId);
			// A null transaction becomes "invalid"; errStr and prepayId are passed through
			// unchanged.
			wechatResult.put("transaction",payResp.transaction != null ? payResp.transaction : "invalid");
			// Only errCode 0 is reported as success.
			WechatFacade.NotifyPaymentResultToUnity(resp.errCode == 0 ,wechatResult,payResp.extData);
		}
		// Runs for every response type, not only payments, so the activity never stays open.
		this.finish();
	}
}
