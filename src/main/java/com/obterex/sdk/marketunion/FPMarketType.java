/*
 * Maps integer market codes, as read from manifest meta-data or from the deprecated initMarket
 * list, to the market names that FPMarketSenderFactory turns into class names.
 */
package com.obterex.sdk.marketunion;

public class FPMarketType {
    /** 快手 */
    public static final int KUAISHOU = 101;

    /** 广点通 */
    public static final int GDT = 102;

    /** 头条 */
    public static final int TOUTIAO = 103;
    public static final int TikTok = 104;


    public static String getValue(int marketType) {
        String result;
        switch (marketType) {
            case KUAISHOU:
                result = "KuaiShou";
                break;
            case GDT:
                result = "GDT";
                break;
            case TOUTIAO:
                result = "TouTiao";
                break;
            case TikTok:
                result = "TikTok";
                break;
            // Unknown codes give null, and initMarket skips those.
            default:
                result = null;
                break;
        }

        return result;
    }
}
