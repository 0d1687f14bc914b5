/*
 * Parses a stage from JSON into private fields, then copies them into a GiftPkgChainInfo for
 * display, adding a caller-given purchase flag. parseJsonObject must run first; until then the
 * fields and the gift list are null or 0.
 */
package com.lorlabex.giftstore.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One stage of a growth fund activity (activity_growth_fund[]). Fields hold the JSON values under
 * the same snake_case keys.
 */
public class GrowthFund {
    private String activity_id;
    private String activity_task_id;
    private String group_id;
    private int is_page_turn;
    private String label;
    private int is_recommend;
    private int rec_status;
    private String name;
    private String desc;

    private List<GiftPkgInfo> giftPkgInfos;

    /**
     * Scalars use opt reads; gift_package is required. Returns this so the caller can add the
     * result directly.
     */
    public GrowthFund parseJsonObject(JSONObject jsonObject) throws Exception {
        // optString gives "" and optInt gives 0 for a missing key, so only gift_package can fail.
        activity_id = jsonObject.optString("activity_id");
        activity_task_id = jsonObject.optString("activity_task_id");
        group_id = jsonObject.optString("group_id");
        is_page_turn = jsonObject.optInt("is_page_turn");
        label = jsonObject.optString("label");
        is_recommend = jsonObject.optInt("is_recommend");
        rec_status = jsonObject.optInt("rec_status");
        name = jsonObject.optString("name");
        desc = jsonObject.optString("desc");

        // Throws JSONException when gift_package is missing or not an array. The scalars above are
        // already set by then, so a failed parse leaves this object half filled.
        JSONArray giftPkgArray = jsonObject.getJSONArray("gift_package");
        giftPkgInfos = new ArrayList<>(giftPkgArray.length());
        for (int i = 0; i < giftPkgArray.length(); i++) {
            GiftPkgInfo giftPkgInfo = new GiftPkgInfo();
            // getJSONObject throws if an element is not an object, so one bad element aborts the
            // whole parse.
            giftPkgInfo.parseJsonObject(giftPkgArray.getJSONObject(i));
            giftPkgInfos.add(giftPkgInfo);
        }
        return this;
    }

    public String getActivity_task_id() {
        return activity_task_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public int getRec_status() {
        return rec_status;
    }

    /**
     * Like ActivityTask.toGiftPkgChainInfo, plus whether the fund is bought and the stage's
     * reward state.
     */
    public GiftPkgChainInfo toGiftPkgChainInfo(boolean isBuyFund) {
        GiftPkgChainInfo giftPkgChainInfo = new GiftPkgChainInfo();
        giftPkgChainInfo.desc = this.desc;
        giftPkgChainInfo.groupId = this.group_id;
        giftPkgChainInfo.name = this.name;
        // This hands over the same list object, not a copy, so changes to it show on both sides.
        giftPkgChainInfo.giftPkgInfos = this.giftPkgInfos;
        giftPkgChainInfo.label = this.label;
        giftPkgChainInfo.isRecommend = this.is_recommend;
        giftPkgChainInfo.isPageTurn = this.is_page_turn;
        // One flag from the caller, applied alike to every stage converted with it.
        giftPkgChainInfo.isBuy = isBuyFund;
        giftPkgChainInfo.rec_status = this.rec_status;
        return giftPkgChainInfo;
    }
}
