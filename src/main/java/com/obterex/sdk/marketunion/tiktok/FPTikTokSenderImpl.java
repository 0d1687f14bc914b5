/*
 * Forwards game analytics events to the TikTok Business SDK. init() reads the TikTok section of
 * the market-union config, reads or records a first-init timestamp, configures and initializes the
 * SDK, and starts tracking from the success callback. sendEvent turns each event name into an
 * internal type code and dispatches to a standard SDK event, a custom event built from the JSON
 * payload, or a purchase event. Progression events are dropped once more than 30 days have passed
 * since the first recorded init; registration, login, role, tutorial and purchase events are not.
 */
package com.obterex.sdk.marketunion.tiktok;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.marketunion.FPMarketUnion;
import com.obterex.sdk.marketunion.IEventSender;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.EventName;
import com.tiktok.appevents.base.TTBaseEvent;
import com.tiktok.appevents.contents.TTContentParams;
import com.tiktok.appevents.contents.TTContentsEvent;
import com.tiktok.appevents.contents.TTContentsEventConstants;
import com.tiktok.appevents.contents.TTPurchaseEvent;

import kg.sdk.market.ad_union.tiktok.Version;

import org.json.JSONObject;

public class FPTikTokSenderImpl implements IEventSender {

    {
        // Instance initializer: it runs on every construction, before any constructor body, so the
        // version is printed once per sender object.
        Version.print();
    }

    /**
     * init() sets this false at its start and true once initializeSdk has been called, without
     * waiting for the success or fail callback, so isInitialized() can be true while the SDK is
     * still starting or after it failed.
     */
    private boolean isInit;
    /**
     * Computed on each init(config) call from the persisted first-init time; the progression
     * handlers return early when it is true.
     */
    private boolean isMore30Days;

    @Override
    public void init() {
        isInit = false;
        // Walks config, then "MarketUnion", then "TikTok", and hands the innermost object to
        // init(JSONObject).
        JSONObject config = FPMarketUnion.getConfig();
        config = JsonUtil.optJObject(config, "MarketUnion");
        config = JsonUtil.optJObject(config, "TikTok");
        init(config);
    }

    @Override
    public void init(JSONObject config) {
        KGLog.d_F("sdk-log-FPMarketUnion", "[FPTikTokSenderImpl.init] config: {0}", config);

        Context appContext = KGTools.getAppContext();
        // The first init on a device stores the current time and opens the 30-day window; later
        // inits only compare against that stored value, which this code never overwrites.
        if (SPUtil.contains(appContext, K_FIRST_INIT_TIME)) {
            // Example: a stored time of 0 and a current time of 2,600,000,000 ms give a gap above
            // 2,592,000,000 (30 × 86,400,000), so progression events stop.
            long firstInitTime = SPUtil.getLong(appContext, K_FIRST_INIT_TIME);
            // 30 days in milliseconds
            isMore30Days = (System.currentTimeMillis() - firstInitTime)
                    > 2592000000L;
        } else {
            isMore30Days = false;
            SPUtil.putLong(appContext, K_FIRST_INIT_TIME, System.currentTimeMillis());
        }

        KGLog.d_F("sdk-log-FPMarketUnion", "[FPTikTokSenderImpl.init] isMore30Days: {0}", isMore30Days);

        final String ttAppId = JsonUtil.optStr(config, "ttAppId");
        final boolean autoIapTrack = JsonUtil.optBool(config, "autoIapTrack");

        TikTokBusinessSdk.TTConfig ttConfig = new TikTokBusinessSdk.TTConfig(appContext)
                .setAppId(appContext.getPackageName())
                .setTTAppId(ttAppId);

        if (autoIapTrack) {
            ttConfig.enableAutoIapTrack();
        }
        if (KGLog.isForceDebug()) {
            Log.d("sdk-log-FPMarketUnion", "[FPTikTokSenderImpl.init] open debug mode");
            ttConfig.openDebugMode();
            ttConfig.setLogLevel(TikTokBusinessSdk.LogLevel.DEBUG);
        }

        TikTokBusinessSdk.initializeSdk(ttConfig, new TikTokBusinessSdk.TTInitCallback() {

            @Override
            public void success() {
                KGLog.d("sdk-log-FPMarketUnion", "FPTikTokSenderImpl.init success");
                // Tracking starts only here; on failure the code only logs, so tracking is not
                // started.
                TikTokBusinessSdk.startTrack();
            }

            @Override
            public void fail(int code, String msg) {
                KGLog.w_F("sdk-log-FPMarketUnion", "[FPTikTokSenderImpl.init] fail, code:{0}, msg:{1}", code, msg);
            }
        });

        isInit = true;
    }

    @Override
    public void sendEvent(String event, String data) {
        KGLog.d_F("sdk-log-FPMarketUnion", "[FPTikTokSenderImpl.sendEvent] event:{0}, params:{1}", event, data);
        // Everything sits inside a catch of Throwable, so a null event name (the string switch
        // throws), bad data or an SDK exception is logged and never reaches the caller.
        try {

            int type;
            // The type comes from three passes that can each overwrite it: this one gives 0 for
            // "onRegister" and -1 otherwise, and the next two set codes only for their own names.
            // Example: "onLogin" gets -1, then 2, and the third pass leaves it, so LOGIN is
            // tracked; an unknown name stays -1 and nothing is sent.
            switch (event) {
                case "onRegister":
                    type = 0;
                    break;
                default:
                    type = -1;
            }
            switch (event) {
                case "onGameCreateRole":
                    type = 3;
                    break;
                case "onTroopPower":
                    type = 9;
                    break;
                case "onTutorialComplete":
                    type = 4;
                    break;
                case "onCreateGroup":
                    type = 5;
                    break;
                case "onJoinGroup":
                    type = 6;
                    break;
                case "onAchieveLevel":
                    type = 7;
                    break;
                case "onCityLevelUp":
                    type = 8;
                    break;
                case "onLogin":
                    type = 2;
                    break;
                case "onHaveAtLeastXSSR":
                    type = 12;
                    break;
                case "REGISTER":
                    type = 1;
                    break;
            }
            switch (event) {
                case "PURCHASE":
                    type = 10;
                    break;
                case "orderPayed":
                    type = 11;
                    break;
            }

            // Codes 0 and 1 share the registration event, and 10 and 11 share the purchase
            // handler; only codes 5 to 9 and 12 pass through handlers that check isMore30Days.
            switch (type) {
                case 0:
                case 1:
                    TikTokBusinessSdk.trackTTEvent(EventName.REGISTRATION);
                    break;
                case 2:
                    TikTokBusinessSdk.trackTTEvent(EventName.LOGIN);
                    break;
                case 3:
                    TikTokBusinessSdk.trackTTEvent(EventName.CREATE_ROLE);
                    break;
                case 4:
                    TikTokBusinessSdk.trackTTEvent(EventName.COMPLETE_TUTORIAL);
                    break;
                case 5:
                    onCreateGroup();
                    break;
                case 6:
                    onJoinGroup();
                    break;
                case 7:
                    onAchieveLevel();
                    break;
                case 8:
                    onCityLevelUp(data);
                    break;
                case 9:
                    onTroopPower(data);
                    break;
                case 10:
                case 11:
                    onOrderPayed(data);
                    break;
                case 12:
                    onHaveAtLeastXSSR(data);
                    break;
            }
        } catch (Throwable e) {
            Log.e("sdk-log-FPMarketUnion", "[FPTikTokSenderImpl.sendEvent] error, event:" + event + ", params:" + data, e);
        }
    }

    @Override
    public boolean isInitialized() {
        return isInit;
    }

    private void onCreateGroup() {
        // Every progression handler has this same gate: once past the 30-day window, the event is
        // dropped without logging.
        if (isMore30Days) {
            return;
        }

        TikTokBusinessSdk.trackTTEvent(EventName.CREATE_GROUP);
    }

    private void onJoinGroup() {
        if (isMore30Days) {
            return;
        }
        TikTokBusinessSdk.trackTTEvent(EventName.JOIN_GROUP);
    }

    private void onAchieveLevel() {
        if (isMore30Days) {
            return;
        }
        TikTokBusinessSdk.trackTTEvent(EventName.ACHIEVE_LEVEL);
    }

    private void onCityLevelUp(String data) {
        if (isMore30Days) {
            return;
        }

        // The "cityLevel" field is sent as the custom event's "value" property, with the event
        // name repeated as content_type; troop power and the SSR count below use the same shape.
        JSONObject json = JsonUtil.buildJSONObject(data);
        long cityLevel = JsonUtil.optLong(json, "cityLevel");

        TikTokBusinessSdk.trackTTEvent(TTBaseEvent.newBuilder("key_construction_level")
                .addProperty("content_type", "key_construction_level")
                .addProperty("value", cityLevel)
                .build());
    }

    private void onTroopPower(String data) {
        if (isMore30Days) {
            return;
        }

        JSONObject json = JsonUtil.buildJSONObject(data);
        long power = JsonUtil.optLong(json, "troopPower");

        TikTokBusinessSdk.trackTTEvent(TTBaseEvent.newBuilder("troop_power")
                .addProperty("content_type", "troop_power")
                .addProperty("value", power)
                .build());
    }

    private void onHaveAtLeastXSSR(String data) {
        if (isMore30Days) {
            return;
        }

        JSONObject json = JsonUtil.buildJSONObject(data);
        int value = JsonUtil.optInt(json, "value");

        TikTokBusinessSdk.trackTTEvent(TTBaseEvent.newBuilder("have_at_least_X_SSR")
                .addProperty("content_type", "have_at_least_X_SSR")
                .addProperty("value", value)
                .build());
    }

    /**
     * This handler serves both "PURCHASE" and "orderPayed" and has no 30-day gate. purchaseAmount
     * defaults to 0.0 and becomes both the event value and the single item's price.
     */
    private void onOrderPayed(String data) {
        JSONObject params = JsonUtil.buildJSONObject(data);
        String goodsId = JsonUtil.optStr(params, "goods_id");
        String channel = JsonUtil.optStr(params, "channel");
        String currencyStr = JsonUtil.optStr(params, "currency");
        double value = JsonUtil.optDouble(params, "purchaseAmount", 0.0);


        TTContentsEventConstants.Currency currency = null;
        try {
            // valueOf needs an exact enum constant name. A null or unknown string throws, the
            // throw is caught here, and the purchase is still sent with the raw string as a plain
            // "currency" property.
            currency = TTContentsEventConstants.Currency.valueOf(currencyStr);
        } catch (Throwable e) {
            KGLog.w("sdk-log-FPMarketUnion",
                    "FPTikTokSenderImpl.onOrderPayed: convert to ttCurrency fail: " + currencyStr, e);
        }

        // The one content entry has quantity 1 and the amount narrowed to float, so 4.99 is sent
        // as the nearest float.
        TTContentsEvent.Builder e = TTPurchaseEvent.newBuilder()
                .setValue(value)
                .setContentId(goodsId)
                .setContents(TTContentParams
                        .newBuilder()
                        .setPrice((float) value)
                        .setQuantity(1)
                        .build()
                );

        if (!TextUtils.isEmpty(channel)) {
            e.setDescription(channel);
        }
        if (currency != null) {
            e.setCurrency(currency);
        } else {
            e.addProperty("currency", currencyStr);
        }

        TikTokBusinessSdk.trackTTEvent(e.build());
    }


    /**
     * The key under which SPUtil keeps the first init time in epoch milliseconds; renaming it
     * restarts the 30-day window on every device.
     */
    private static final String K_FIRST_INIT_TIME = "TikTokSenderImpl.FirstInitTime";
}
