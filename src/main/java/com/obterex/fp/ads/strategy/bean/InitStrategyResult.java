package com.obterex.fp.ads.strategy.bean;

import org.json.JSONObject;

/** The strategy server's "data" for the package: its rules. */
public class InitStrategyResult {
    private final StrategyRules rules;

    public InitStrategyResult(JSONObject data) {
        rules = data == null ? null : new StrategyRules(data);
    }

    public StrategyRules getRules() {
        return rules;
    }
}
