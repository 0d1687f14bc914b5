/*
 * Base for push helpers that ObterexCaffeine creates by name and drives through initialize and the
 * lifecycle callbacks, which are empty here so subclasses can override them. It also provides two
 * static reporters that build sdk_push_info events for a received or clicked push. Both send their
 * events through BiHelper on a new worker thread.
 */
package com.obterex.sdk.caffeine;

import android.text.TextUtils;
import android.util.Log;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.bi_helper.BiHelper;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseCaffeineHelper {

    protected JSONObject helperConfig;

    protected boolean helperInitialized;

    /**
     * Removes every "Obterex" and "Helper" in the simple name, then lowercases, e.g.
     * ObterexXyzHelper -> "xyz".
     */
    public String getHelperName() {
        return this.getClass().getSimpleName()
                .replaceAll("Obterex|Helper", "").toLowerCase();
    }

    public JSONObject getHelperConfig() {
        return helperConfig;
    }

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    //设置模块状态
    public void setModuleInitialized(boolean initialized) {
        // Marking the helper uninitialized also drops its config, while marking it initialized
        // leaves the config untouched.
        helperInitialized = initialized;
        if (!initialized) {
            helperConfig = null;
        }
    }

    /**
     * Receives the JSON object stored under this helper's lowercase name in the Caffeine module
     * config. An exception here aborts the module's initialization.
     */
    abstract public void initialize(JSONObject config) throws Exception;

    public void onStart() {
    }

    public void onResume() {
    }

    public void onUserLogin(String userId) {
    }

    /**
     * 收到推送信息 BI 上报 (sdk_push_info / info_arrived)
     *
     * @param messageData 推送原始参数
     */
    public static void biReceivedRemoteMessage(Map<String, String> messageData) {
        // Null and empty maps are ignored without starting a thread.
        if (messageData == null) {
            return;
        }
        if (messageData.isEmpty()) {
            return;
        }
        ThreadUtil.start(() -> {
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "event", "sdk_push_info");
            // The event and bi_tag keys follow the same layout that KGBiWatcher reads, where core
            // maps to EventTag.Core.
            JsonUtil.put(data, "bi_tag", "core");
            JsonUtil.put(data, "log_source", "dw-sdk");
            JsonUtil.put(data, "sdk_service", "push");
            JsonUtil.put(data, "push_info_type", "info_arrived");
            Object msgID = messageData.get("sdk_msg_id");
            // A message without sdk_msg_id is reported with an empty id instead of leaving the
            // field out.
            JsonUtil.put(data, "push_msg_id", msgID == null ? "" : msgID);
            try {
                // Send failures are logged inside the worker and never reach the caller.
                BiHelper.sendBi(data);
            } catch (Throwable e) {
                Log.w(ObterexCaffeine.TAG, "BaseCaffeineHelper.biReceivedRemoteMessage fail", e);
            }
        });
    }

    /**
     * 用户点击了推送 BI 上报 (sdk_push_info / info_click)
     *
     * @param messageDataStr 推送原始参数的json序列化格式
     */
    public static void biClickPushNotification(String messageDataStr) {
        if (TextUtils.isEmpty(messageDataStr)) {
            return;
        }
        ThreadUtil.start(() -> {
            JSONObject messageData = JsonUtil.buildJSONObject(messageDataStr);

            JSONObject data = new JSONObject();
            JsonUtil.put(data, "event", "sdk_push_info");
            JsonUtil.put(data, "bi_tag", "core");
            JsonUtil.put(data, "log_source", "dw-sdk");
            JsonUtil.put(data, "sdk_service", "push");
            JsonUtil.put(data, "push_info_type", "info_click");
            JsonUtil.put(data, "push_msg_id", messageData.optString("sdk_msg_id", ""));
            try {
                BiHelper.sendBi(data);
            } catch (Throwable e) {
                Log.w(ObterexCaffeine.TAG, "BaseCaffeineHelper.biClickPushNotification fail", e);
            }
        });
    }
}
