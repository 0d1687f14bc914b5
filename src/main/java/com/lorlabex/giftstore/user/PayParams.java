/*
 * Gathers the context of one purchase: the tab it came from (ordinary gift package or activity),
 * the gift package chain and the positions in it, the package itself, activity tasks and the
 * action source. Setters return this so calls can be chained. Many getters dereference tabInfo or
 * chainInfo without a null check, so those must be set first. toJsonObject flattens the state and
 * parse rebuilds it, recreating the tab subtype from windowType and a chain object that holds only
 * the serialized fields.
 */
package com.lorlabex.giftstore.user;

import android.text.TextUtils;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import java.util.List;

import org.json.JSONObject;

public class PayParams {

    private TabInfo tabInfo;

    // 礼包链的数据
    private GiftPkgChainInfo chainInfo;

    private int chainIndex;

    private String bigBanner;

    private String actionFrom;

    // 礼包数据
    private GiftPkgInfo giftPkgInfo;

    // 礼包在礼包链的index
    private int giftPkgIndex;

    // 活动的task信息
    private List<ActivityTask> activityTasks;

    // 当前在活动task里的index
    private int taskIndex;

    // 经典礼包
    public static final int NORMAL                = 0;

    // buy n send m
    public static final int BUY_N_SEND_M          = 1;

    // single group sale
    public static final int SINGLE_GROUP_SALES    = 2;

    // optional package
    public static final int OPTIONAL_PACKAGE      = 3;

    // accumulated spend n
    public static final int ACCUMULATED_SPEND_N   = 4;


    /***********************************************************************************************/


    public PayParams windowInfo(TabInfo info) {
        this.tabInfo = info;
        return this;
    }

    public String windowId() {
        return tabInfo.windowId;
    }

    public int windowType() {
        return tabInfo.windowType;
    }

    public String windowFilterId() {
        // Empty or null filters become the literal text Null, which parse later reads back
        // unchanged.
        return TextUtils.isEmpty(tabInfo.filterId) ? "Null" : tabInfo.filterId;
    }

    public String windowFilterGroup() {
        return TextUtils.isEmpty(tabInfo.filterGroup) ? "Null" : tabInfo.filterGroup;
    }

    public boolean isActivity() {

        return (tabInfo instanceof ActivityTabInfo);
    }

    public String activityId() {
        if (tabInfo instanceof ActivityTabInfo) {
            return ((ActivityTabInfo) tabInfo).activityId;
        }

        return "";
    }

    public String activityType() {
        if (tabInfo instanceof ActivityTabInfo) {
            return ((ActivityTabInfo) tabInfo).activityType;
        }

        return "";
    }


    /***********************************************************************************************/


    public PayParams chainInfo(GiftPkgChainInfo info) {
        this.chainInfo = info;

        // A null chain leaves the previous banner in place.
        if (info != null) {
            this.bigBanner = info.bigBanner();
        }

        return this;
    }

    public PayParams chainIndex(int chainIndex) {
        this.chainIndex = chainIndex;
        return this;
    }

    public String chainGroupId() {
        // The chain getters throw NullPointerException when no chain has been set.
        return chainInfo.groupId;
    }

    public String chainAlgorithmName() {
        return chainInfo.algorithmName;
    }

    public int chainIsRecommend() {
        return chainInfo.isRecommend;
    }

    public int chainIndex() {
        return chainIndex;
    }


     /***********************************************************************************************/


    public PayParams activityTaskIndex(int taskIndex) {
        this.taskIndex = taskIndex;
        return this;
    }

    public PayParams activityTask(List<ActivityTask> activityTask) {
        this.activityTasks = activityTask;
        return this;
    }

    public String bigBanner() {
        return bigBanner;
    }

    /**
     * With no tasks this returns empty text; otherwise taskIndex must be inside the list or get
     * throws. Tasks are not serialized, so on a freshly parsed object this returns empty text.
     */
    public String activity_task_id() {

        if (activityTasks == null) {
            return "";
        } else {

            return activityTasks.get(taskIndex).getActivity_task_id();
        }
    }

    /**
     * 取跳转内的结束时间，如果是活动就取活动的结束时间，如果是礼包链就取礼包链的结束时间
     */
    public long endTime() {
        // Activity tabs carry their own end time. Every other tab falls back to the chain's end
        // time, which requires a chain.
        if (tabInfo instanceof ActivityTabInfo) {

            return ((ActivityTabInfo) tabInfo).endTime;
        }

        return chainInfo.endTime;
    }

    /***********************************************************************************************/


    public PayParams giftPkgInfo(GiftPkgInfo info) {
        this.giftPkgInfo = info;
        return this;
    }

    public PayParams giftPkgIndex(int index) {
        this.giftPkgIndex = index;
        return this;
    }

    public GiftPkgInfo giftPkgInfo() {
        return giftPkgInfo;
    }

    public int giftPkgIndex() {
        return giftPkgIndex;
    }

    public PayParams actionFrom(String actionFrom) {
        this.actionFrom = actionFrom;
        return this;
    }

    public String actionFrom() {
        return actionFrom;
    }


    /***********************************************************************************************/


    /**
     * 获取礼包类型
     */
    public int giftPkgType() {
        // Any tab that is not a GiftPkgTabInfo is cast to ActivityTabInfo, so another TabInfo
        // subclass throws ClassCastException, and a null activityType throws in the string switch.
        // Unknown activity types map to NORMAL: optional_package gives 3, but an unlisted name
        // gives 0.
        if (this.tabInfo instanceof GiftPkgTabInfo) { return NORMAL; }

        switch (((ActivityTabInfo) this.tabInfo).activityType) {
            case "buy_n_send_m":
                return PayParams.BUY_N_SEND_M;
            case "single_group_sales":
                return PayParams.SINGLE_GROUP_SALES;
            case "optional_package":
                return PayParams.OPTIONAL_PACKAGE;
            case "accumulated_spend_n":
                return PayParams.ACCUMULATED_SPEND_N;

        }

        return PayParams.NORMAL;
    }


    /***********************************************************************************************/


    public JSONObject toJsonObject() {
        // Needs tabInfo, chainInfo and giftPkgInfo set, since it reads through all three; the key
        // names match those parse expects.
        JSONObject json = new JSONObject();

        JsonUtil.put(json, "windowId",           windowId());
        JsonUtil.put(json, "windowType",         windowType());
        JsonUtil.put(json, "windowFilterId",     windowFilterId());
        JsonUtil.put(json, "windowFilterGroup",  windowFilterGroup());

        JsonUtil.put(json, "activityId",           activityId());
        JsonUtil.put(json, "activityType",         activityType());

        JsonUtil.put(json, "chainGroupId",         chainGroupId());
        JsonUtil.put(json, "chainIsRecommend",     chainIsRecommend());
        JsonUtil.put(json, "chainAlgorithmName",   chainAlgorithmName());
        JsonUtil.put(json, "chainIndex",           chainIndex);

        JsonUtil.put(json, "giftPkgIndex",         giftPkgIndex);
        JsonUtil.put(json, "giftPkgInfo",          giftPkgInfo.toJsonObject());
        JsonUtil.put(json, "actionFrom",           actionFrom);
        JsonUtil.put(json, "endTime",              endTime());
        JsonUtil.put(json, "bigBanner",            bigBanner);

        return json;
    }

    public void parse(JSONObject json) {

        try {
            // The get* calls throw on missing keys, and any throw lands in the catch below,
            // leaving the fields assigned before it in place. For example, a missing chainGroupId
            // leaves chainIndex updated and chainInfo replaced by an empty chain.
            chainIndex = json.getInt("chainIndex");
            chainInfo = new GiftPkgChainInfo();
            chainInfo.groupId = json.getString("chainGroupId");
            chainInfo.isRecommend = json.getInt("chainIsRecommend");
            chainInfo.algorithmName = json.optString("chainAlgorithmName");

            int windowType = json.optInt("windowType");
            // A windowType of 1 rebuilds a gift package tab with the end time stored on the chain.
            // A value of 2 rebuilds an activity tab holding its own end time, matching where
            // endTime() reads it. Any other value leaves tabInfo unchanged, so on a fresh object
            // the next line throws and the parse is logged as failed.
            switch (windowType) {
                case 1:
                    tabInfo = new GiftPkgTabInfo();
                    chainInfo.endTime = json.getLong("endTime");
                    break;
                case 2:
                    tabInfo = new ActivityTabInfo();
                    ((ActivityTabInfo) tabInfo).activityId = json.getString("activityId");
                    ((ActivityTabInfo) tabInfo).activityType = json.getString("activityType");
                    ((ActivityTabInfo) tabInfo).endTime = json.getLong("endTime");
                    break;
            }

            tabInfo.windowId = json.getString("windowId");
            tabInfo.filterId = json.getString("windowFilterId");
            tabInfo.filterGroup = json.getString("windowFilterGroup");

            giftPkgIndex = json.getInt("giftPkgIndex");

            // The package goes through GiftPkgInfo.parseJsonObject, so the package's own required
            // keys must be present too.
            JSONObject jsonObject = json.getJSONObject("giftPkgInfo");
            giftPkgInfo = new GiftPkgInfo();
            giftPkgInfo.parseJsonObject(jsonObject);

            // bigBanner is optional and becomes empty text when absent; actionFrom is required.
            bigBanner = json.optString("bigBanner");
            actionFrom = json.getString("actionFrom");
        } catch (Exception e) {
            // Errors, including null dereferences, are only logged. The method returns normally,
            // so callers cannot tell a failed parse from a good one.
            KGLog.w("[sdk-log-gift-store]", "[PayParams|parse]==> parse error: " + json, e);
        }

    }
}
