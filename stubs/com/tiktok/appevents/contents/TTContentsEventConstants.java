/* Stand-in for the TikTok Business SDK's currency codes (see com.tiktok.TikTokBusinessSdk). */
package com.tiktok.appevents.contents;

public class TTContentsEventConstants {
    public enum Currency {
        AED, AUD, BRL, CAD, CHF, CNY, EUR, GBP, HKD, IDR, INR, JPY, KRW, MXN, MYR, PHP, RUB, SAR, SGD, THB,
        TRY, TWD, USD, VND
    }
}
