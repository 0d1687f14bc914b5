/*
 * Carries the gift sent in a room and its sender as two nested objects, a GiftBean and a
 * UserInfoBean. The outer class has getters only, so the gift and sender are set when it is filled
 * and not changed through it. Inside GiftBean, the icon, animated icon, name, md5, gold and silver
 * have setters, so callers can swap them after reading.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftExtBean;

/**
 * The attrs of a gift sent in the room (RTM 73): the gift and its sender.
 */
public class RTMGiftInfoBean {
    private GiftBean gift;
    private UserInfoBean userInfo;

    public GiftBean getGift() {
        return gift;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    /**
     * One gift: its id, images, gold and silver amounts and combo counters. getGift returns this
     * object itself, not a copy, so a setter call changes what every holder of the bean sees.
     */
    public static class GiftBean {
        private String id;
        private String icon;
        private String animeicon;
        private String name;
        private String md5;
        /**
         * Gold and silver are boxed, so they can be null, while the int and boolean fields fall
         * back to 0 and false when unset; unboxing a null one throws.
         */
        private Long gold;
        private Long silver;
        private int combo;
        private int stage;
        private int curNum;
        private boolean record;
        private boolean animation;
        private GiftExtBean giftExtBean;

        public String getId() {
            return id;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getAnimeicon() {
            return animeicon;
        }

        public void setAnimeicon(String animeicon) {
            this.animeicon = animeicon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setGold(Long gold) {
            this.gold = gold;
        }

        public Long getSilver() {
            return silver;
        }

        public void setSilver(Long silver) {
            this.silver = silver;
        }

        public int getCombo() {
            return combo;
        }

        public int getStage() {
            return stage;
        }

        public int getCurNum() {
            return curNum;
        }

        public boolean isRecord() {
            return record;
        }

        public boolean isAnimation() {
            return animation;
        }

        public GiftExtBean getGiftExtBean() {
            return giftExtBean;
        }
    }
}
