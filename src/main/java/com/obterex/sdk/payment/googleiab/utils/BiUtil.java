/*
 * Reports Google in-app billing milestones (product listing, product initialisation, purchase,
 * order verification and consumption) to ObterexBi's traceEvent. Each one is sent as a
 * BiCustomEvent with its own name. Every method builds a fresh JSONObject, so nothing is shared
 * between calls, and every string field passes through BiTool.fixNull before it is stored.
 */
package com.obterex.sdk.payment.googleiab.utils;

import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.bi.events.BiCustomEvent;
import com.obterex.sdk.bi.utils.BiTool;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

/**
 * Sends each Google billing step as a custom BI event through ObterexBi. Status is always
 * "success" or "fail".
 */
public class BiUtil {
    public static void productList(String products) {
        // Products arrive as one pre-formatted string and are sent unchanged apart from null
        // handling.
        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "products", BiTool.fixNull(products));
        BiCustomEvent event = new BiCustomEvent("product_list", jo);
        ObterexBi.getInstance().traceEvent(event);
    }

    /**
     * There is no separate error key: the error text is stored under products, next to status.
     */
    public static void initProducts(boolean success, String error) {
        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "status", success ? "success" : "fail");
        JsonUtil.put(jo, "products", BiTool.fixNull(error));
        BiCustomEvent event = new BiCustomEvent("init_products", jo);
        ObterexBi.getInstance().traceEvent(event);
    }

    /**
     * Records both the err_ pair and the iap_ pair of code and message with no check against
     * success, so a successful payment still carries whatever codes the caller passed.
     */
    public static void payment(boolean success, int errCode, String errMsg, String productId, String orderId, int iapCode, String iapMsg, String iapOrderId) {
        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "status", success ? "success" : "fail");
        JsonUtil.put(jo, "err_code", errCode);
        JsonUtil.put(jo, "err_msg", BiTool.fixNull(errMsg));
        JsonUtil.put(jo, "product_id", BiTool.fixNull(productId));
        JsonUtil.put(jo, "order_id", BiTool.fixNull(orderId));
        JsonUtil.put(jo, "iap_code", iapCode);
        JsonUtil.put(jo, "iap_msg", BiTool.fixNull(iapMsg));
        JsonUtil.put(jo, "iap_order_id", BiTool.fixNull(iapOrderId));
        BiCustomEvent event = new BiCustomEvent("sdk_payment", jo);
        ObterexBi.getInstance().traceEvent(event);
    }

    /**
     * verify and consume share the same key set and differ only in event name, verify_order versus
     * consume. err_code is always written, whatever the value of success.
     */
    public static void verify(boolean success, int errCode, String errMsg, String productId, String orderId, String iapOrderId) {
        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "status", success ? "success" : "fail");
        JsonUtil.put(jo, "err_code", errCode);
        JsonUtil.put(jo, "err_msg", BiTool.fixNull(errMsg));
        JsonUtil.put(jo, "product_id", BiTool.fixNull(productId));
        JsonUtil.put(jo, "order_id", BiTool.fixNull(orderId));
        JsonUtil.put(jo, "iap_order_id", BiTool.fixNull(iapOrderId));
        BiCustomEvent event = new BiCustomEvent("verify_order", jo);
        ObterexBi.getInstance().traceEvent(event);
    }

    public static void consume(boolean success, int errCode, String errMsg, String productId, String orderId, String iapOrderId) {
        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "status", success ? "success" : "fail");
        JsonUtil.put(jo, "err_code", errCode);
        JsonUtil.put(jo, "err_msg", BiTool.fixNull(errMsg));
        JsonUtil.put(jo, "product_id", BiTool.fixNull(productId));
        JsonUtil.put(jo, "order_id", BiTool.fixNull(orderId));
        JsonUtil.put(jo, "iap_order_id", BiTool.fixNull(iapOrderId));
        BiCustomEvent event = new BiCustomEvent("consume", jo);
        ObterexBi.getInstance().traceEvent(event);
    }
}
