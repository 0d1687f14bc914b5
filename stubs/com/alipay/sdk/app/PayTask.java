/*
 * Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app.PayTask), which is not in a public
 * registry and needs the Alipay app or its web cashier. It plays an Alipay where the order is not
 * paid: payV2 answers resultStatus 6001 (the user left the cashier). Only a test may set paid; the
 * answer is then 9000 with the result that the cashier gives for the order's app and trade number.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTask {
    /** Set by a test alone: orders end paid. */
    public static boolean paid;

    public PayTask(Activity activity) {
    }

    /** orderInfo: the signed order, "app_id=...&biz_content={...}&...&sign=..." with encoded values. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (!paid) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "not paid");
            return result;
        }
        try {
            Uri order = Uri.parse("?" + orderInfo);
            JSONObject biz = new JSONObject(order.getQueryParameter("biz_content"));
            JSONObject response = new JSONObject().put("code", "10000").put("msg", "Success")
                    .put("app_id", order.getQueryParameter("app_id")).put("out_trade_no", biz.optString("out_trade_no"))
                    .put("total_amount", biz.optString("total_amount"));
            result.put("resultStatus", "9000");
            result.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
            result.put("memo", "");
        } catch (JSONException | RuntimeException e) {
            result.put("resultStatus", "4000");
            result.put("result", "");
            result.put("memo", "bad order: " + e.getMessage());
        }
        return result;
    }
}
