/*
 * Sets up market ad senders and routes game events to them. init reads the market channel from
 * manifest meta-data and the MarketUnion section of the asset config. It can start the ads
 * strategy, then initializes only the senders whose config key matches that channel. sendEvent and
 * sendEventDirect send to every cached sender that reports itself initialized, gated by strategy
 * state that FPStrategyHelper keeps in shared preferences. disableAdsStrategy, set in init, is the
 * shared switch that turns all strategy checks off; until init runs it stays false, so the checks
 * apply.
 */
package com.obterex.sdk.marketunion;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.obterex.sdk.marketunion.strategy.FPStrategyHelper;
import com.obterex.sdk.marketunion.util.AssetConfig;
import com.obterex.sdk.utils.FunAttributionUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kg.sdk.market.ad_union.base.Version;

import org.json.JSONArray;
import org.json.JSONObject;

public class FPMarketUnion {

    static {
        Version.print();
    }

    public static final String TAG = "sdk-log-FPMarketUnion";
    public static final String AD_CONFIG = "MarketUnion";
    /**
     * Read from MarketUnion.disableAdsStrategy in init; when true, neither the purchase block nor
     * the expiry check is applied.
     */
    private static boolean disableAdsStrategy;
    private static JSONObject sConfigJson;

    /**
     * 初始化：读FPSDKConfigAndroid.json，初始化各平台联运sdk
     */
    public static void init() {
        HashSet<String> channels = tryGetChannels();
        // An empty set means the manifest gave no channel or reading it failed, so no sender is
        // initialized and the strategy is never started.
        if (channels.isEmpty()) {
            Log.w(TAG, "FPMarketUnion.init: no market ads！");
            return;
        }

        JSONObject adConfig = JsonUtil.optJObject(getConfig(), AD_CONFIG);
        disableAdsStrategy = JsonUtil.optBool(adConfig, "disableAdsStrategy");

        KGLog.d_F(TAG, "FPMarketUnion.init: disableAdsStrategy={0}", disableAdsStrategy);

        if (!disableAdsStrategy) {
            // The expiry check that follows reads the rule cache in preferences, which the
            // strategy callback fills; with no cache it returns false and init continues.
            handleStrategy(adConfig);
            // 如果投放策略时间已过期，则什么也不作，直接返回
            if (FPStrategyHelper.disableEventReport()) {
                KGLog.w(TAG, "FPMarketUnion.init: error, used ads strategy, but time has expired");
                return;
            }
        }

        Log.d(TAG, "FPMarketUnion.init: start init platform sdk");
        if (adConfig == null) {
            return;
        }
        // 分别调用各平台sdk的初始化
        for (Iterator<String> it = adConfig.keys(); it.hasNext(); ) {
            // Config keys other than the manifest channel are skipped, so at most one sender is
            // initialized here, since the channel set holds at most one name.
            String key = it.next();
            if (channels.contains(key)) {
                IEventSender sender = FPMarketSenderFactory.getSender(key);
                if (sender != null) {
                    sender.init();
                }
            }
        }
    }

    private static void handleStrategy(JSONObject adConfig) {
        if (adConfig == null || !adConfig.has("AdsStrategy")) {
            KGLog.w(TAG, "FPMarketUnion.handleStrategy: adConfig is null or not found AdsStrategy");
            return;
        }
        try {
            JSONObject config = JsonUtil.buildJSONObject(FunAttributionUtil.getFunAttributionConfig());
            JSONObject st = adConfig.optJSONObject("AdsStrategy");
            // baseUrl comes from the asset config and is merged into the attribution config before
            // the strategy starts.
            String baseUrl = st.optString("baseUrl"); // 外部传入的url
            JsonUtil.put(config, "baseUrl", baseUrl);
            FPStrategyHelper.initStrategy(config);
            adConfig.remove("AdsStrategy");
        } catch (Throwable e) {
            Log.e(TAG, "FPMarketUnion.handleStrategy fail: " + adConfig, e);
        }
    }

    private static HashSet<String> tryGetChannels() {
        HashSet<String> result = new HashSet<String>();

        // 从AndroidManifest中提取渠道号
        try {
            Activity activity = KGTools.getActivity();
            PackageManager packageManager = activity.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Integer.MIN_VALUE marks the key as absent, so a missing entry adds nothing; a value
            // of 104, for example, adds "TikTok".
            int value = metaData.getInt("com.obterex.market.channel", Integer.MIN_VALUE);
            if (value != Integer.MIN_VALUE) {
                result.add(FPMarketType.getValue(value));
            }
        } catch (Throwable ex) {
            Log.w(TAG, "FPMarketUnion.tryGetChannel error", ex);
        }
        KGLog.d_F(TAG, "FPMarketUnion.tryGetChannels: {0}", result);

        return result;
    }

    public static JSONObject getConfig() {
        // Loaded once from assets and then reused by every later call.
        if (sConfigJson == null) {
            sConfigJson = JsonUtil.buildJSONObject(AssetConfig.getAssetsJsonConfig("FPSDKConfigAndroid.json"));
        }
        return sConfigJson;
    }

    /**
     * Expects params like {"market_data":[{"market_name":"TikTok","market_value":{...}}]} and
     * passes each market_value to that sender's init(JSONObject); any error stops the loop and is
     * only logged.
     */
    @Deprecated
    public static void initMarketByAllValue(String params) {
        try {
            JSONArray array = null;
            JSONObject dataJson = JsonUtil.buildJSONObject(params);
            if (dataJson.has("market_data")) {
                array = dataJson.optJSONArray("market_data");
            }
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    IEventSender sender = FPMarketSenderFactory.getSender(array.optJSONObject(i).optString("market_name"));
                    if (sender != null) {
                        sender.init(array.optJSONObject(i).optJSONObject("market_value"));
                    }
                }
            }
        } catch (Throwable ex) {
            KGLog.w(TAG, "FPMarketUnion.initMarketByAllValue error", ex);
        }
    }

    /**
     * Expects params like {"marketData":[104]}; each code is mapped through FPMarketType and the
     * matching sender's init() is called, skipping unknown codes.
     */
    @Deprecated
    public static void initMarket(String params) {
        try {
            JSONArray array;
            List<Integer> marketList = new ArrayList<Integer>();

            JSONObject dataJson = JsonUtil.buildJSONObject(params);
            if (dataJson.has("marketData")) {
                array = dataJson.optJSONArray("marketData");
                for (int i = 0; i < array.length(); i++) {
                    marketList.add(array.optInt(i));
                }
            }

            for (Integer val : marketList) {
                String name = FPMarketType.getValue(val);
                if (name == null) {
                    continue;
                }
                IEventSender sender = FPMarketSenderFactory.getSender(name);
                if (sender != null) {
                    sender.init();
                }
            }
        } catch (Throwable ex) {
            Log.w(TAG, "FPMarketUnion.initMarket error", ex);
        }
    }

    /**
     * While the strategy is active, orderPayed is reported from server-side events through
     * FPStrategyHelper, which calls sendEventDirect, so dropping the client's own report here
     * keeps a purchase from being sent twice.
     */
    public static void sendEvent(String event, String params) {

        // 策略投放时，启用服务端触发，屏蔽客户端的"充值"事件上报
        if (!disableAdsStrategy
                && FPMarketAdEvent.EVENT_ORDER_PAYED.equals(event)
                && FPStrategyHelper.isUseStrategy()) {
            KGLog.d(TAG, "[FPMarketUnion.sendEvent] use ads strategy, EVENT_ORDER_PAYED blocked");
            return;
        }

        sendEventDirect(event, params);
    }

    /**
     * 直接上报到所有已初始化的平台，不经过充值事件屏蔽
     */
    public static void sendEventDirect(String event, String params) {
        // Reports nothing once the strategy period has passed, for client events and server-driven
        // purchases alike.
        KGLog.d_F(TAG, "[FPMarketUnion.sendEventDirect] event:{0}, params:{1}", event, params);

        // 未禁用策略判定，并且策略判定时间已过期，则不继续上报
        if (!disableAdsStrategy
                && FPStrategyHelper.disableEventReport()) {
            KGLog.d(TAG, "[FPMarketUnion.sendEventDirect] sendEvent fail, ads strategy not allowed");
            return;
        }
        Map<String, IEventSender> eventSenderMap = FPMarketSenderFactory.allSenders();
        for (Map.Entry<String, IEventSender> entry : eventSenderMap.entrySet()) {
            IEventSender sender = entry.getValue();
            // Senders that were created but not initialized are skipped.
            if (sender != null && sender.isInitialized()) {
                sender.sendEvent(event, params);
            }
        }
    }
}
