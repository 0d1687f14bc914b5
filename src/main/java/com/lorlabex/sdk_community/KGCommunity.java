/*
 * Serves as the single entry point of a community web module: it loads a JSON config, picks an API
 * version and later opens community pages on request. initWithConfig must run first, because it
 * creates the shared mConfig and stores the callback that sendMessageToSdk and the entrance-data
 * request rely on. sendMessageToSdk takes a JSON command and merges user fields into mConfig. It
 * then either hands the built H5 URL to an external browser or shows an in-app H5 view chosen by
 * orientation. Results from the entrance-data request reach the host as JSON built by
 * buildCallbackJson.
 */
package com.lorlabex.sdk_community;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

import java.lang.reflect.Method;

import kg.sdk.community.Version;

import org.json.JSONObject;

public final class KGCommunity {

    public static final String       _TAG                 = "[sdk-log-community]";

    public static final String       GROUP_VIEW_ID        = KGCommunity.class.getName();
    private static final String      USE_SYSTEM_BROWSER   = "kg_help_center__use_system_browser";

    /**
     * Set once in the constructor from an optional boolean resource, so changing it needs a
     * resource change rather than a config call.
     */
    public final        boolean      isUseSystemBrowser;

    private static KGCommunity       INSTANCE;
    private OnKGCommunityCallback    mCallback;
    private KGConfig                 mConfig;

    /**
     * Created lazily on first call; the constructor reads resources through KGTools.getActivity(),
     * so an activity must be available by then.
     */
    public static KGCommunity Instance() {
        if (INSTANCE == null) {
            INSTANCE = new KGCommunity();
        }

        return INSTANCE;
    }

    private KGCommunity() {
        Version.print();

        Resources resources   = KGTools.getActivity().getResources();
        // getIdentifier returns 0 when no such bool resource exists, so a missing resource leaves
        // isUseSystemBrowser false.
        int       booleanRes  = resources.getIdentifier(USE_SYSTEM_BROWSER, "bool", KGTools.pkgName);
        isUseSystemBrowser    = booleanRes > 0 && resources.getBoolean(booleanRes);
    }

    /**
     * Each call replaces both the callback and the whole config, and any user info set earlier is
     * discarded with the old config.
     */
    public void initWithConfig(String _v, OnKGCommunityCallback callback) {
        mCallback = callback;
        mConfig   = new KGConfigImpl();
        mConfig.parseConfig(JsonUtil.buildJSONObject(_v));

        // An empty baseUrlV2 selects the older API and returns early, so no entrance data is
        // requested even when isRequestEntranceData is set.
        if (TextUtils.isEmpty(mConfig.baseUrlV2)) {
            KGApi.initApi();
            return;
        }

        KGApi.initApiV2();

        if (mConfig.isRequestEntranceData) startRequestEntranceData();
    }

    // 社区入口数据
    private void startRequestEntranceData() {
        KGApi.getCommunityEntranceData(new KGApi.RequestCallback() {

            @Override
            public void onSuccess(JSONObject param) {
                JSONObject obj = buildCallbackJson(0, "entranceData", "ok", param);
                if (mCallback != null) mCallback.onCallback(obj);
            }

            @Override
            public void onFail(int reqCode, String message) {
                // -1 -> 1, any other failure -> 2
                JSONObject obj = buildCallbackJson(reqCode == -1 ? 1 : 2, "entranceData", message, null);
                if (mCallback != null) mCallback.onCallback(obj);
            }

        });
    }

    /**
     * Only the "openCommunity" method is acted on; any other method value is ignored. mConfig is
     * read here, so initWithConfig must have been called first.
     */
    public void sendMessageToSdk(final String _v) {
        JSONObject obj    = JsonUtil.buildJSONObject(_v);
        String     method = obj.optString("method");

        if ("openCommunity".equals(method)) {
            JSONObject parameters = obj.optJSONObject("parameters");
            String     extend     = null;
            String     type       = null;
            String     id         = null;
            int        outer      = 0;   // 是否需要使用外部浏览器打开，0-不需要，1-需要

            if (parameters != null) {
                // Overwritten on every open; an absent key yields an empty string from optString.
                mConfig.biTrackKey = parameters.optString("biTrackKey");
                updateUserInfo(parameters);

                id    = parameters.optString("articleId");
                type  = parameters.optString("articleType");
                outer = parameters.optInt("useExternalBrowser", 0);
                extend= parameters.optString("extend");
            }

            // Either switch forces the browser path. The web-game bridge is tried first, and the
            // Android intent is used only when the bridge call fails.
            if (isUseSystemBrowser || outer == 1) {
                String url = mConfig.getH5Url(id, type, extend);
                if (!sendWebGameMsg(url)) {
                    openSystemBrowser(url);
                }
            } else if (KGWindowManager.getNativeWindow(KGH5View.class) == null) {
                if (mConfig.orientation == 0) {
                    KGTools.showKGView(new KGH5ViewImpl(KGTools.getActivity(), mConfig.getH5Url(id, type, extend)));
                } else {
                    KGTools.showKGView(new KGH5ViewPortraitImpl(KGTools.getActivity(), mConfig.getH5Url(id, type, extend)));
                }
            }
        }
    }

    /**
     * Does nothing when userInfo is null. Absent keys overwrite fields with empty strings, except
     * transLang, which keeps its previous value when the new one is empty.
     */
    private void updateUserInfo(JSONObject parameters) {
        if (parameters != null && mConfig.userInfo != null) {
            mConfig.userInfo.name           = parameters.optString("name");
            mConfig.userInfo.avatar         = parameters.optString("avatar");
            String transLang                = parameters.optString("transLang");
            if (!TextUtils.isEmpty(transLang)) {
                mConfig.userInfo.transLang      = transLang;
            }
            mConfig.userInfo.portrait       = parameters.optString("portrait");
            mConfig.userInfo.serverTime     = parameters.optString("serverTime");
            mConfig.userInfo.cityLV         = parameters.optString("cityLV");
            mConfig.userInfo.lordLV         = parameters.optString("lordLV");
            mConfig.userInfo.vipLV          = parameters.optString("vipLV");
            mConfig.userInfo.passportToken  = parameters.optString("passportToken");
            mConfig.userInfo.platformToken  = parameters.optString("platformToken");
        }
    }

    public OnKGCommunityCallback getCallback() { return mCallback; }

    public KGConfig getConfig() {
        return mConfig;
    }

    /** 打开外部浏览器 */
    private void openSystemBrowser(String url) {
        // Any failure, such as no app able to handle the URL, is only logged, and the caller gets
        // no signal.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            KGTools.getActivity().startActivity(intent);
        } catch (Throwable e) {
            Log.e(_TAG, "[KGCommunity.openSystemBrowser] open browser fail", e);
        }
    }

    /**
     * Sends {"cmd":"open_in_browser","url":url} as a string to fromUnityMsg of a class looked up
     * by name at runtime. Returns true only if the reflective call completes; a missing class or
     * method, or an exception during the call, returns false.
     */
    private boolean sendWebGameMsg(String url) {
        final JSONObject data = new JSONObject();
        JsonUtil.put(data, "cmd", "open_in_browser");
        JsonUtil.put(data, "url", url);

        String v = data.toString();

        try {
            Class cls = Class.forName("com.lorlabex.sdk.webgame.WebGameUnityBridge");
            Method method = cls.getMethod("fromUnityMsg", new Class[]{String.class});

            method.invoke(cls, new Object[]{v});

            return true;
        } catch (IllegalArgumentException e) {
            KGLog.e("[KGCommunity.sendWebGameMsg IllegalArgumentException] v:[{1}]", v, e);
            return false;
        } catch (Exception e) {
            KGLog.e("[KGCommunity.sendWebGameMsg Exception] v:[{1}]", v, e);
            return false;
        }
    }

    /**
     * Shared shape of every host callback, e.g. a failed entrance request with reqCode -1 gives
     * code 1, type "entranceData" and the failure message.
     */
    public static JSONObject buildCallbackJson(int callbackCode, String method, String msg, JSONObject data) {
        JSONObject obj = new JSONObject();
        JsonUtil.put(obj, "code",    Integer.valueOf(callbackCode));
        JsonUtil.put(obj, "type",    method);
        JsonUtil.put(obj, "message", msg);
        JsonUtil.put(obj, "data",    data);
        return obj;
    }

}
