/*
 * Chains two calls to ApiManager: the strategy request first, then, only after it succeeds, the
 * event request for this device. Rules reach the callback with code 0 before events are asked for;
 * a strategy failure gives -1, the failure's message and no event request. A failed event request
 * is only logged, so onEvent is then never called.
 */
package com.obterex.fp.ads.strategy;

import com.fun.sdk.base.log.FunLog;
import com.lorlabex.tools.KGTools;
import com.obterex.fp.ads.strategy.bean.AdsEvent;
import com.obterex.fp.ads.strategy.bean.InitConfig;
import com.obterex.fp.ads.strategy.bean.InitStrategyResult;
import com.obterex.fp.ads.strategy.bean.StrategyRules;
import com.obterex.fp.ads.strategy.net.ApiManager;
import com.obterex.sdk.utils.DeviceUtils;

import java.util.List;

/**
 * The ads strategy client: asks the strategy server for the package's rules, then for the events
 * the server recorded for this device, and hands both to the callback.
 */
public final class FPAdsStrategy {

    public interface AdsEventCallback {
        /** code 0 with the rules; otherwise the failure's message and no rules. */
        void onStrategyRules(int code, String msg, StrategyRules rules);

        void onEvent(List<AdsEvent> events);
    }

    public static void init(InitConfig config, AdsEventCallback callback) {
        // The strategy request is keyed by the sub-channel code, the event request below by the
        // package id.
        ApiManager.initStrategy(config.getBaseUrl(), config.getAppId(), config.getSubChannelCode(),
                new ApiManager.Callback<InitStrategyResult>() {
                    @Override
                    public void onSuccess(InitStrategyResult result) {
                        callback.onStrategyRules(0, "success", result.getRules());
                        getEvent(config, callback);
                    }

                    @Override
                    public void onFail(String msg) {
                        callback.onStrategyRules(-1, msg, null);
                    }
                });
    }

    private static void getEvent(InitConfig config, AdsEventCallback callback) {
        // The app's Android ID is sent as the device id, together with the current time in
        // milliseconds.
        String fpDeviceId = DeviceUtils.getAndroidId(KGTools.getAppContext());
        ApiManager.getEvent(config.getBaseUrl(), config.getAppId(), config.getPackageId(), fpDeviceId,
                System.currentTimeMillis(), new ApiManager.Callback<List<AdsEvent>>() {
                    @Override
                    public void onSuccess(List<AdsEvent> events) {
                        callback.onEvent(events);
                    }

                    @Override
                    public void onFail(String msg) {
                        // The callback learns nothing of this failure.
                        FunLog.w("FPAdsStrategy==> getEvent fail: {0}", msg);
                    }
                });
    }
}
