package com.obterex.sdk.account.bi;

import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

/**
 * BI of the role flows of the user center: binding a role to a LorlaBex account and switching to a
 * role (status 1 success, 0 failure, with the reason), and the time a role was last picked.
 */
public final class BiUtil {
    private static final String KEY_LAST_USE = "fp_role_last_use_ts";

    public static void biBindRole(String snsId, int status, String msg) {
        ObterexBi.getInstance().traceEvent("fp_bind_role", event(snsId, status, msg));
    }

    public static void biSwitchRole(String snsId, int status, String msg) {
        ObterexBi.getInstance().traceEvent("fp_switch_role", event(snsId, status, msg));
    }

    public static void saveLastUse() {
        LocalStorageUtils.save(KEY_LAST_USE, System.currentTimeMillis());
    }

    private static JSONObject event(String snsId, int status, String msg) {
        JSONObject jo = JsonUtil.put("sns_id", snsId == null ? "" : snsId);
        JsonUtil.put(jo, "status", status);
        JsonUtil.put(jo, "msg", msg == null ? "" : msg);
        return jo;
    }
}
