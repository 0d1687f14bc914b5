package com.obterex.fp.ads.strategy.bean;

import org.json.JSONObject;

/**
 * pay_use_strategy: purchases reach the ad networks from the strategy server, not from the client;
 * callback_days: days from install during which events are reported at all (0: no limit).
 */
public class StrategyRules {
    private final boolean payUseStrategy;
    private final int callbackDays;

    public StrategyRules(JSONObject json) {
        payUseStrategy = json.optBoolean("pay_use_strategy");
        callbackDays = json.optInt("callback_days");
    }

    public boolean isPayUseStrategy() {
        return payUseStrategy;
    }

    public int getCallbackDays() {
        return callbackDays;
    }

    @Override
    public String toString() {
        return "StrategyRules{payUseStrategy=" + payUseStrategy + ", callbackDays=" + callbackDays + '}';
    }
}
