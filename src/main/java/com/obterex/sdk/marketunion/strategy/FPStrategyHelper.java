/*
 * Wraps the FPAdsStrategy library: it starts the library, caches the rules it returns in shared
 * preferences, and answers FPMarketUnion's questions about whether the strategy applies and
 * whether its reporting window has closed. The window is callbackDays whole calendar days, counted
 * in Shanghai time from an install time stored on the first initStrategy call. Purchase events
 * pushed by the library become orderPayed reports sent through FPMarketUnion.sendEventDirect. All
 * state lives in preferences, so rules saved on one run still govern later runs until new rules
 * arrive.
 */
package com.obterex.sdk.marketunion.strategy;

import android.text.TextUtils;
import android.util.Log;

import com.obterex.fp.ads.strategy.FPAdsStrategy;
import com.obterex.fp.ads.strategy.bean.AdsEvent;
import com.obterex.fp.ads.strategy.bean.InitConfig;
import com.obterex.fp.ads.strategy.bean.StrategyRules;
import com.obterex.sdk.marketunion.FPMarketAdEvent;
import com.obterex.sdk.marketunion.FPMarketUnion;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class FPStrategyHelper {
    /**
     * Preference key for the first-seen time in epoch milliseconds, written only once.
     */
    private static final String INSTALLATION_TIME = "installation_time";
    /**
     * Preference key holding the cached rules as JSON with payUseStrategy and callbackDays.
     */
    private static final String STRATEGY_RULE = "market_strategy_rule";

    public static void initStrategy(JSONObject initConfig) {
        FPAdsStrategy.init(new InitConfig()
                        .setBaseUrl(initConfig.optString("baseUrl"))
                        .setAppId(initConfig.optString("app_id"))
                        .setPackageId(initConfig.optString("package_id"))
                        .setSubChannelCode(initConfig.optString("sub_channel_code")),
                new FPAdsStrategy.AdsEventCallback() {
                    @Override
                    public void onStrategyRules(int code, String msg, StrategyRules rules) {
                        KGLog.d_F(FPMarketUnion.TAG,
                                "[FPStrategyHelper.initStrategy] onStrategyRules, code:{0}, msg:{1}, rules:{2}",
                                code, msg, rules);
                        // Non-zero codes or null rules leave any previously cached rules in place.
                        if (code == 0 && rules != null) {
                            saveStrategyRule(rules);
                        }
                    }

                    @Override
                    public void onEvent(List<AdsEvent> events) {
                        KGLog.d_F(FPMarketUnion.TAG,
                                "[FPStrategyHelper.initStrategy] onEvent: {0}", events);
                        // Server events are used only while the cached rules say payments use the
                        // strategy, matching the client-side block in FPMarketUnion.sendEvent.
                        if (!isUseStrategy()) {
                            return;
                        }
                        handleEvents(events);
                    }
                });

        // Long.MIN_VALUE means no time is stored yet, so the first call records the current time
        // and later calls keep it.
        if (Long.MIN_VALUE == SPUtil.getLong(KGTools.getActivity(), INSTALLATION_TIME, Long.MIN_VALUE)) {
            SPUtil.putLong(KGTools.getActivity(), INSTALLATION_TIME, System.currentTimeMillis());
        }
    }

    private static void saveStrategyRule(StrategyRules rules) {
        if (rules != null) {
            JSONObject cache = new JSONObject();
            JsonUtil.put(cache, "payUseStrategy", rules.isPayUseStrategy());
            JsonUtil.put(cache, "callbackDays", rules.getCallbackDays());
            SPUtil.putStr(KGTools.getActivity(), STRATEGY_RULE, cache.toString());
        }
    }

    private static JSONObject getStrategyRuleCache() {
        String cache = SPUtil.getStr(KGTools.getActivity(), STRATEGY_RULE, null);
        KGLog.d_F(FPMarketUnion.TAG,
                "[FPStrategyHelper.getStrategyRuleCache] sp.cache: {0}", cache);
        // A null or empty cache means no rules have been received yet; callers treat that as their
        // default case.
        if (TextUtils.isEmpty(cache)) {
            return null;
        }
        return JsonUtil.buildJSONObject(cache);
    }

    /**
     * Same window test as disableEventReport with the result inverted: true when no rules are
     * cached, when callbackDays is 0, or while still inside the window.
     */
    @Deprecated
    public static boolean isNeedAd() {
        JSONObject ruleCache = getStrategyRuleCache();
        boolean result = true;
        if (ruleCache != null) {
            int callbackDays = ruleCache.optInt("callbackDays");
            long installationTime = SPUtil.getLong(KGTools.getActivity(), INSTALLATION_TIME, Long.MIN_VALUE);
            if (callbackDays == 0 || timeDiff(installationTime, System.currentTimeMillis()) < callbackDays) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    public static boolean disableEventReport() {
        JSONObject ruleCache = getStrategyRuleCache();
        KGLog.d_F(FPMarketUnion.TAG,
                "[FPStrategyHelper.disableEventReport] ruleCache.isNull: {0}", ruleCache == null);
        if (ruleCache != null) {
            int callbackDays = ruleCache.optInt("callbackDays");
            long installationTime = SPUtil.getLong(KGTools.getActivity(), INSTALLATION_TIME, Long.MIN_VALUE);
            boolean allow;
            // A callbackDays of 0 means no limit. For example, callbackDays 7 with an install time
            // 6 calendar days ago gives a difference of 6, which is below 7, so reporting is
            // allowed; at 7 days it is disabled.
            if (callbackDays == 0 || timeDiff(installationTime, System.currentTimeMillis()) < callbackDays) {
                allow = true;
            } else {
                allow = false;
            }
            KGLog.d_F(FPMarketUnion.TAG, "[FPStrategyHelper.disableEventReport] allow: {0}", allow);
            return !allow; // 已经过投放时间，禁止上报
        }
        KGLog.d(FPMarketUnion.TAG, "[FPStrategyHelper.disableEventReport] 默认不禁止");
        return false; // 默认不禁止
    }

    /**
     * Counts whole calendar days between two epoch times by moving both to midnight Shanghai time
     * first, in either order. Example: 23:00 one day and 01:00 the next give 1, while 00:30 and
     * 23:30 on the same day give 0.
     */
    private static long timeDiff(long date1, long date2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTimeInMillis(date1);
        calendar2.setTimeInMillis(date2);
        TimeZone tz1 = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone tz2 = TimeZone.getTimeZone("Asia/Shanghai");
        calendar1.setTimeZone(tz1);
        calendar2.setTimeZone(tz2);

        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MILLISECOND, 0);
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);

        Date date = calendar1.getTime();
        return Math.abs(calendar2.getTime().getTime() - date.getTime()) / (24 * 60 * 60 * 1000);
    }


    public static boolean isUseStrategy() {
        JSONObject ruleCache = getStrategyRuleCache();
        KGLog.d_F(FPMarketUnion.TAG, "[FPStrategyHelper.isUseStrategy] ruleCache: {0}", ruleCache);
        if (ruleCache != null) {
            // A missing cache and a missing payUseStrategy key both default to true, so the
            // purchase block in sendEvent applies until the rules say otherwise.
            boolean result = ruleCache.optBoolean("payUseStrategy", true);
            KGLog.d_F(FPMarketUnion.TAG, "[FPStrategyHelper.isUseStrategy] isUseStrategy: {0}", result);
            return result;
        } else {
            KGLog.d(FPMarketUnion.TAG, "[FPStrategyHelper.isUseStrategy] isUseStrategy: true");
            return true;
        }
    }

    private static void handleEvents(List<AdsEvent> events) {
        if (events == null || events.isEmpty()) {
            return;
        }
        for (AdsEvent event : events) {
            // Only purchase events are forwarded; other event kinds are ignored.
            if (event.isPurchase()) {
                handlePurchaseEvent(event);
            }
        }
    }

    private static void handlePurchaseEvent(AdsEvent purchaseEvent) {
        try {
            Map<String, Object> kv = purchaseEvent.getParamMap();
            JSONObject purchaseInfo = new JSONObject();
            JsonUtil.put(purchaseInfo, "goods_id", kv.get("iap_product_id"));
            JsonUtil.put(purchaseInfo, "goods_name", kv.get("iap_product_name"));
            JsonUtil.put(purchaseInfo, "channel", kv.get("payment_processor"));
            JsonUtil.put(purchaseInfo, "currency", kv.get("currency"));
            // fp传入的price把小数点去除，实际价格需除以100
            Object priceObj = kv.get("price");
            if (priceObj instanceof Number) {
                // Example: a price of 648 becomes a purchaseAmount of 6.48. sendEventDirect then
                // bypasses the orderPayed block in sendEvent, which would drop this report while
                // the strategy is in use; the expiry check still applies.
                JsonUtil.put(purchaseInfo, "purchaseAmount", 1d * ((Number) priceObj).doubleValue() / 100);
                // 直接上报，不走fpsdk事件接口
                FPMarketUnion.sendEventDirect(FPMarketAdEvent.EVENT_ORDER_PAYED, purchaseInfo.toString());
            } else {
                // A price that is missing or not numeric, such as a string, drops the whole event.
                KGLog.d(FPMarketUnion.TAG, "FPStrategyHelper.handlePurchaseEvent: price is null, ignore");
            }
        } catch (Throwable ex) {
            Log.w(FPMarketUnion.TAG, "FPStrategyHelper.handlePurchaseEvent error", ex);
        }
    }
}
