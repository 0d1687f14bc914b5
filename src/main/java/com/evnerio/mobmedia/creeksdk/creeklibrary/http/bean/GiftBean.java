/*
 * Describes one gift for display and pricing; GiftName picks the localised name from
 * LanguageUtils' current type.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * A gift of the catalogue: icon, animated WebP, localised name, prices and combo cool-down.
 */
public class GiftBean {
    private String id;
    private String icon;
    private String list_webp;
    private GiftName name;
    private String hash;
    /**
     * The gold and silver prices and comboCD are Long, so each is null when unset.
     */
    private Long gold;
    private Long silver;
    private Long comboCD;
    private GiftExtBean ext;

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getList_webp() {
        return list_webp;
    }

    public GiftName getName() {
        return name;
    }

    public String getHash() {
        return hash;
    }

    public Long getGold() {
        return gold;
    }

    public Long getSilver() {
        return silver;
    }

    public Long getComboCD() {
        return comboCD;
    }

    public GiftExtBean getExt() {
        return ext;
    }

    /** The gift's name in each language; getString gives the viewer's. */
    public static class GiftName {
        private String en;
        private String zh_CN;
        private String zh_TW;

        /**
         * Type 1 picks zh_CN and type 2 picks zh_TW; any other type, or a null chosen name, falls
         * back to en. For example, type 2 with zh_TW null returns en, and the result is null only
         * when en is null too.
         */
        public String getString() {
            int type = com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils.getInstance().getType();
            String text = type == 1 ? zh_CN : type == 2 ? zh_TW : null;
            return text != null ? text : en;
        }
    }
}
