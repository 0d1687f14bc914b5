/*
 * Creates event senders by reflection from a market name and caches one per name, so each name is
 * built once and then reused. FPMarketUnion fills this cache through getSender during init and
 * later walks allSenders to broadcast events.
 */
package com.obterex.sdk.marketunion;

import com.obterex.sdk.marketunion.util.FPReflect;

import java.util.HashMap;
import java.util.Map;

public final class FPMarketSenderFactory {

    private static final String AD_UNION_PACKAGE_BASE = "com.obterex.sdk.marketunion"; // 广告联盟 包名根路径
    /**
     * Keyed by the exact market name string, so names that differ only in case get separate
     * entries.
     */
    private static final Map<String, IEventSender> AD_SENDER_IMPL = new HashMap<String, IEventSender>();

    public static IEventSender getSender(String marketName) {
        IEventSender sender = AD_SENDER_IMPL.get(marketName);

        if (sender == null) {
            sender = (IEventSender) FPReflect.newInstance(getSenderImplName(marketName));
            AD_SENDER_IMPL.put(marketName, sender);
        }

        return sender;
    }

    /**
     * Returns the cache map itself rather than a copy, so callers see every sender created so far.
     */
    public static Map<String, IEventSender> allSenders() {
        return AD_SENDER_IMPL;
    }

    /**
     * Example: "TikTok" gives com.obterex.sdk.marketunion.tiktok.FPTikTokSenderImpl. The package
     * segment is lower-cased and the class name keeps the given case.
     */
    private static String getSenderImplName(String marketName) {
        return new StringBuilder(64)
                .append(AD_UNION_PACKAGE_BASE)
                .append(".")
                .append(marketName.toLowerCase())
                .append(".")
                .append("FP")
                .append(marketName)
                .append("SenderImpl")
                .toString();
    }
}
