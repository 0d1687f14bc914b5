/*
 * Builds payment-funnel analytics events and sends each one through BiEagle.report under a fixed
 * event name: pay_init, pay_start, pay_purchase, pay_verify, pay_consume and pay_end. One static
 * trace id, made by createTraceId, is added to every event except pay_init, so events reported
 * between two createTraceId calls share one id. Before the first call the id is sent as an empty
 * string. Each step method takes a caller JSONObject, adds trace, status, error and service keys
 * to it and reports it.
 */
package com.obterex.sdk.payment.eagle;

import com.obterex.sdk.bi.eagle.BiEagle;
import com.obterex.sdk.payment.utils.SdkTool;
import com.lorlabex.tools.JsonUtil;

import java.util.UUID;

import org.json.JSONObject;

public final class PayEagle {
    /**
     * Null until createTraceId runs, and each later call replaces it.
     */
    private static String traceId;

    public static void createTraceId() {
        traceId = UUID.randomUUID().toString();
    }

    /**
     * Returns the current trace id, or an empty string when createTraceId has not been called yet.
     */
    public static String traceID() {
        return SdkTool.fixNull(traceId);
    }

    /**
     * Unlike the step methods, this builds a fresh object and adds no trace_id. error_code and
     * error_message are written only when isSuccess is false, and a null productId is sent as an
     * empty string.
     */
    public static void init(String provider, String productId, boolean isSuccess, int errorCode, String errorMsg) {
        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "status", isSuccess ? "success" : "fail");
        if (!isSuccess) {
            JsonUtil.put(jo, "error_code", errorCode);
            JsonUtil.put(jo, "error_message", errorMsg);
        }
        JsonUtil.put(jo, "channel", provider);
        JsonUtil.put(jo, "product_id", SdkTool.fixNull(productId));
        JsonUtil.put(jo, "service", "payment");
        BiEagle.report("pay_init", jo);
    }

    public static void payStart(JSONObject params) {
        // A null params gets a new empty object. Otherwise the keys are put into the caller's own
        // object, which is then reported.
        if (params == null)
            params = new JSONObject();
        JsonUtil.put(params, "trace_id", traceID());
        JsonUtil.put(params, "service", "payment");
        BiEagle.report("pay_start", params);
    }

    public static void purchase(JSONObject params, boolean isSuccess, int errorCode, String errorMsg) {
        if (params == null)
            params = new JSONObject();
        JsonUtil.put(params, "trace_id", traceID());
        JsonUtil.put(params, "status", isSuccess ? "success" : "fail");
        if (!isSuccess) {
            JsonUtil.put(params, "error_code", errorCode);
            JsonUtil.put(params, "error_message", errorMsg);
        }
        JsonUtil.put(params, "service", "payment");
        BiEagle.report("pay_purchase", params);
    }

    /**
     * Unlike the other steps, error_code, error_message, http_code and url are written whether or
     * not isSuccess is true, so a successful check still carries its verify code and HTTP status.
     */
    public static void verify(JSONObject params, String url, boolean isSuccess, int httpCode, int verifyCode, String errorMsg) {
        if (params == null)
            params = new JSONObject();
        JsonUtil.put(params, "trace_id", traceID());
        JsonUtil.put(params, "status", isSuccess ? "success" : "fail");
        JsonUtil.put(params, "error_code", verifyCode);
        JsonUtil.put(params, "error_message", errorMsg);
        JsonUtil.put(params, "http_code", httpCode);
        JsonUtil.put(params, "url", url);
        JsonUtil.put(params, "service", "payment");
        BiEagle.report("pay_verify", params);
    }

    public static void consume(JSONObject params, boolean isSuccess, int errorCode, String errorMsg) {
        if (params == null)
            params = new JSONObject();
        JsonUtil.put(params, "trace_id", traceID());
        JsonUtil.put(params, "status", isSuccess ? "success" : "fail");
        if (!isSuccess) {
            JsonUtil.put(params, "error_code", errorCode);
            JsonUtil.put(params, "error_message", errorMsg);
        }
        JsonUtil.put(params, "service", "payment");
        BiEagle.report("pay_consume", params);
    }

    public static void payEnd(JSONObject params, boolean isSuccess, int errorCode, String errorMsg) {
        if (params == null)
            params = new JSONObject();
        JsonUtil.put(params, "trace_id", traceID());
        JsonUtil.put(params, "status", isSuccess ? "success" : "fail");
        if (!isSuccess) {
            JsonUtil.put(params, "error_code", errorCode);
            JsonUtil.put(params, "error_message", errorMsg);
        }
        JsonUtil.put(params, "service", "payment");
        BiEagle.report("pay_end", params);
    }

    /**
     * 生成支付信息 JSONObject
     *
     * @param paySdk          渠道 key
     * @param productId       商品 id
     * @param orderId         订单 id
     * @param productAmount   商品金额
     * @param productCurrency 商品币种
     */
    public static JSONObject buildPayInfo(String paySdk, String productId, String orderId, String productAmount, String productCurrency) {
        // Values are put as given, with no null substitution. The result fits the params argument
        // of the step methods above.
        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "channel", paySdk);
        JsonUtil.put(jo, "product_id", productId);
        JsonUtil.put(jo, "order_id", orderId);
        JsonUtil.put(jo, "product_amount", productAmount);
        JsonUtil.put(jo, "product_currency", productCurrency);
        return jo;
    }
}
