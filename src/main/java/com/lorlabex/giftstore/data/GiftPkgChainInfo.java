/*
 * Holds one gift package group parsed from server JSON, with its list of GiftPkgInfo packages and
 * a map of named image URLs. parseJsonObject must run first. It fills the fields, builds each
 * package through GiftPkgInfo.parseJsonObject and chooses the starting package index. The image
 * getters then look up fixed keys in imgSrc and return null when a key was absent. curGiftPkgIndex
 * is public and can be changed by callers, while defGiftPkgIndex keeps the index chosen at parse
 * time.
 */
package com.lorlabex.giftstore.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class  GiftPkgChainInfo {

    public String groupId;
    public String label;
    public String desc;
    public long endTime;
    public String name;
    public String sell_cycle;
    public int isRecommend;
    public boolean isBuy;
    public boolean isCoupon;
    public String slogan;
    public int isPageTurn;
    public int card_expired;
    public long buffer_expired;
    public String algorithmName;
    public boolean isTips;
    public int packageTpl;

    public String event_id;
    public String event_value;
    public int weight;

    public TipsData   tips;
    public List<GiftPkgInfo> giftPkgInfos;
    /**
     * -1 means no package is selected yet; parseJsonObject relies on this sentinel so that only
     * the first default package is taken.
     */
    public int                curGiftPkgIndex  = -1;
    public int                defGiftPkgIndex;
    public boolean            isFront          = true;
    public Map<String, String> imgSrc           = new HashMap<>();
    public String window_id;
    public int         window_type;
    /**
     * Set to true once any parsed package reports buyStatus(); the shown code only ever sets it to
     * true.
     */
    private boolean     optionalIsBuy;
    public String goto_type;
    public int rec_status;

    /**
     * The type argument is stored as packageTpl. The keys "name" and "gift_package" are read with
     * getString and getJSONArray, so if either is missing the parse throws and the fields already
     * set are kept. Every other key falls back to an opt default.
     */
    public void parseJsonObject(JSONObject jdata, int type) throws Exception {
        this.packageTpl = type;
        groupId = jdata.optString("group_id");
        algorithmName = jdata.optString("algorithm_name"); // 算法名称

        isPageTurn = jdata.optInt("is_page_turn");

        label = jdata.optString("label");

        isRecommend = jdata.optInt("is_recommend");

        name = jdata.getString("name");

        slogan = jdata.optString("slogan");

        desc = jdata.optString("desc");

        // end_time arrives in seconds and is stored in milliseconds, so 120 becomes 120000; a
        // missing key gives 0.
        endTime = jdata.optLong("end_time") * 1000;

        isTips = jdata.optInt("is_tips") == 1;

        event_id = jdata.optString("event_id");

        event_value = jdata.optString("event_value");

        weight = jdata.optInt("weight");

        goto_type=jdata.optString("goto_type");
        sell_cycle=jdata.optString("sell_cycle");

        isCoupon = jdata.optInt("is_coupon") > 0;

        window_id = jdata.optString("window_id");
        // Integer.MIN_VALUE marks a missing window_type, so it can be told apart from an explicit
        // 0.
        window_type = jdata.optInt("window_type", Integer.MIN_VALUE);

        // Tips are built only when is_tips equals 1 and a "tips" object is present; otherwise tips
        // stays null. The TipsData id reuses the group id.
        if (isTips) {
            JSONObject jTips = jdata.optJSONObject("tips");
            if (jTips != null) {
                tips = new TipsData();
                tips.id = groupId;
                tips.tips = jTips.optString("tips");
                tips.tipsInterval = jTips.optLong("tips_interval");
                tips.tipsMaxCount = jTips.optInt("tips_max");
                tips.tipsTimes = jTips.optLong("tips_times");
            }
        }

        JSONObject jImgSrc = jdata.optJSONObject("img_source");
        if (jImgSrc != null) {
            // Copies every entry of img_source into imgSrc and overwrites any key that is already
            // there; the map is not cleared first.
            Iterator<String> keys = jImgSrc.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                imgSrc.put(name, jImgSrc.getString(name));
            }
        }

        JSONArray jaPkgInfos = jdata.getJSONArray("gift_package");
        giftPkgInfos = new ArrayList<GiftPkgInfo>(jaPkgInfos.length());
        for (int i = 0; i < jaPkgInfos.length(); i++) {
            GiftPkgInfo giftPkgInfo = new GiftPkgInfo();
            giftPkgInfo.parseJsonObject(jaPkgInfos.getJSONObject(i));
            if (giftPkgInfo.buyStatus()) {
                optionalIsBuy = true;
            }

            giftPkgInfos.add(giftPkgInfo);

            // Only the first package whose isDefault is set becomes current; later defaults keep
            // their flag but are not selected. For example, flags [false, true, true] give index
            // 1.
            if (curGiftPkgIndex < 0 && giftPkgInfo.isDefault)
                curGiftPkgIndex = i;
        }

        // If no package is marked default, the first one is selected and flagged default so the
        // list and the index agree. An empty gift_package array leaves the index at -1.
        if (curGiftPkgIndex < 0 && !giftPkgInfos.isEmpty()) {
            curGiftPkgIndex = 0;
            giftPkgInfos.get(curGiftPkgIndex).isDefault = true;
        }

        // Copies the parse-time choice, so it stays available after curGiftPkgIndex is changed;
        // both are -1 for an empty package list.
        defGiftPkgIndex = curGiftPkgIndex;
    }

    public String icon() {
        return imgSrc.get("icon");
    }

    public String smallBanner() {
        return imgSrc.get("small_banner");
    }

    public String smallBg() {
        return imgSrc.get("small_item_bg");
    }

    public String smallBgMid() {
        return imgSrc.get("small_middle_bg");
    }

    public String smallLabel() {
        return imgSrc.get("small_label");
    }

    public String smallDiscountTag() {
        return imgSrc.get("small_discount_tag");
    }

    public String bigBg() {
        return imgSrc.get("big_bg");
    }

    public String bigBanner() {
        return imgSrc.get("big_banner");
    }

    public String bigLabel() {
        return imgSrc.get("big_label");
    }

    public String bigDiscountTag() {
        return imgSrc.get("big_discount_tag");
    }

    public String buy_n_send_m_gift_pkg_bg() {
        return imgSrc.get("package_background");
    }

    public String itemBg() {
        return imgSrc.get("item_bg");
    }

    public String discountBg() {
        return imgSrc.get("discount_bg");
    }

    public String button_bg() {
        return imgSrc.get("button_bg");
    }

    public String background() {
        return imgSrc.get("background");
    }

    public boolean isOptionalIsBuy() {
        return optionalIsBuy;
    }

    /**
     * Chooses the bright or the dark arrow image from the argument, not from the isFront field.
     */
    public String arrowImg(boolean isFront) {
        if (isFront)
            return imgSrc.get("left_bright");
        else
            return imgSrc.get("left_dark");
    }

    //成长基金
    public String growthFundBanner() {
        // Reads the plain "banner" key, which is separate from small_banner and big_banner.
        return imgSrc.get("banner");
    }

    public String bannerId(){
        return imgSrc.get("banner_id");
    }
}
