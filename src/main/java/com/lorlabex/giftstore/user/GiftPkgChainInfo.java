/*
 * Describes one package group. parseJsonObject reads group fields, tips, image strings and the
 * gift_package list from JSON and picks the selected package index;
 * ActivityTask.toGiftPkgChainInfo fills some fields directly without parsing. The image accessors
 * look keys up in imgSrc, and isOptionalIsBuy reports whether any parsed package had buyStatus
 * true.
 */
package com.lorlabex.giftstore.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftPkgChainInfo {
    public int packageTpl;
    /**
     * A fresh instance parsed with an empty gift_package array keeps -1.
     */
    public int curGiftPkgIndex = -1; // 当前选中的礼包
    public int defGiftPkgIndex; // 失败恢复的索引
    public String groupId;// 礼包组id
    public String algorithmName;
    public String desc; // 礼包组描述
    /**
     * parseJsonObject never changes it, so it keeps its initial true unless set directly.
     */
    public boolean isFront = true;// 是否显示前端数据
    public String name;// 礼包组名称
    public List<GiftPkgInfo> giftPkgInfos; // 礼包组礼包数组
    public int isPageTurn; // 是否礼包组需要翻面展示
    public String label; // 礼包组标签
    public int isRecommend; // 是否使用推荐样式模版

    private boolean optionalIsBuy;// 礼包组中是否有礼包的 buyStatus 为真

    private Map<String, String> imgSrc;

    public boolean isTips;
    public TipsData tips;

    public long endTime;

    public GiftPkgChainInfo() {
        imgSrc = new HashMap<>();
    }

    /**
     * name, desc and gift_package are read with get methods and throw when missing; the other keys
     * fall back to empty strings, 0 or false, so endTime becomes 0 when end_time is absent.
     */
    public void parseJsonObject(JSONObject groupInfoObj, int packageTpl) throws Exception {
        this.packageTpl = packageTpl;

        groupId = groupInfoObj.optString("group_id");
        algorithmName = groupInfoObj.optString("algorithm_name");
        isPageTurn = groupInfoObj.optInt("is_page_turn");
        label = groupInfoObj.optString("label");
        isRecommend = groupInfoObj.optInt("is_recommend");
        name = groupInfoObj.getString("name");
        desc = groupInfoObj.getString("desc");
        endTime = groupInfoObj.optLong("end_time") * 1000L;
        isTips = groupInfoObj.optInt("is_tips") == 1;
        // As in ActivityTabInfo, tips is built only when is_tips is 1 and a tips object exists,
        // and its id is the group id read above.
        if (isTips) {
            JSONObject tipsTmp = groupInfoObj.optJSONObject("tips");
            if (tipsTmp != null) {
                tips = new TipsData();
                tips.id = groupId;
                tips.tips = tipsTmp.optString("tips");
                tips.tipsInterval = tipsTmp.optLong("tips_interval");
                tips.tipsMaxCount = tipsTmp.optInt("tips_max");
                tips.tipsTimes = tipsTmp.optLong("tips_times");
            }
        }

        JSONObject imgSource = groupInfoObj.optJSONObject("img_source");
        // Keys are added to the map created in the constructor, so a second parse keeps keys from
        // the first that the new JSON lacks.
        if (imgSource != null) {
            Iterator<String> keys = imgSource.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                imgSrc.put(key, imgSource.getString(key));
            }
        }

        JSONArray giftPackage = groupInfoObj.getJSONArray("gift_package");
        giftPkgInfos = new ArrayList<>(giftPackage.length());
        for (int i = 0; i < giftPackage.length(); i++) {
            GiftPkgInfo giftPkgInfo = new GiftPkgInfo();
            giftPkgInfo.parseJsonObject(giftPackage.getJSONObject(i));
            // Only ever set to true here, so one bought package is enough to set the flag.
            if (giftPkgInfo.buyStatus()) optionalIsBuy = true;
            giftPkgInfos.add(giftPkgInfo);
            // Keeps the first package marked isDefault: with defaults at positions 1 and 3,
            // curGiftPkgIndex becomes 1.
            if (curGiftPkgIndex < 0 && giftPkgInfo.isDefault) {
                curGiftPkgIndex = i;
            }
        }
        // With no package marked default, the first package becomes the selection and is also
        // marked isDefault, so the list and the index agree.
        if (curGiftPkgIndex < 0 && !giftPkgInfos.isEmpty()) {
            curGiftPkgIndex = 0;
            giftPkgInfos.get(0).isDefault = true;
        }
        // Copied after the choice above, so it equals curGiftPkgIndex at the end of parsing.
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

    /**
     * Reads the key package_background, not a key named like the method.
     */
    public String buy_n_send_m_gift_pkg_bg() {
        return imgSrc.get("package_background");
    }

    public boolean isOptionalIsBuy() {
        return optionalIsBuy;
    }
}
