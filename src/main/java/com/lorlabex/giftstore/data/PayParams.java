/*
 * Collects what a purchase needs to know about where it came from: the tab (window), the gift
 * package chain and its index, the chosen package, an optional trigger and activity task data.
 * Setters return this so that calls can be chained. Getters derive their values from whichever
 * objects were supplied, so most of them need tabInfo, and often chainInfo, to be set first.
 * giftPkgType maps the tab class and activity type to one of the integer constants. toJsonObject
 * and parse form a round trip over part of the state using the same key names.
 */
package com.lorlabex.giftstore.data;

import android.text.TextUtils;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import java.util.List;

import org.json.JSONObject;

public class PayParams {

    public static final String MALL         = "mall";
    public static final String TRIGGER      = "trigger";

    /**
     * Package type codes returned by giftPkgType; NORMAL also covers activity types it does not
     * list.
     */
    public static final int NORMAL                      = 0;
    public static final int BUY_N_SEND_M                = 1;
    public static final int SINGLE_GROUP_SALES          = 2;
    public static final int OPTIONAL_PACKAGE            = 3;
    public static final int ACCUMULATED_SPEND_N         = 4;
    public static final int FIRST_CHARGE                = 5;
    public static final int DAILY_PACKAGE               = 6;
    public static final int WEEK_MONTH_CARDS            = 7;
    public static final int GOLD_PKG                    = 8;
    public static final int SINGLE_BUY_N_SEND_M         = 9;
    public static final int GROWTH_FUND                 = 10;
    public static final int TASK_CARD                   = 11;
    public static final int PAY_PROGRESS                = 12;

    private String              actionFrom;
    /**
     * New instances start with MALL.
     */
    private String              mallAction      = MALL;

    private TabInfo             tabInfo;
    private TriggerInfo         triggerInfo;

    /**
     * Position of the chosen chain; activity_task_id also uses it to index the task and growth
     * fund lists.
     */
    private int                 chainIndex;
    private GiftPkgChainInfo    chainInfo;

    private int                     taskIndex;
    private List<ActivityTask>      activityTasks;

    private List<GrowthFund>    growthFunds;

    private String              bigBanner;

    private GiftPkgInfo         giftPkgInfo;
    private int                 giftPkgIndex;

    private int                 use_coupon;

    public JSONObject           couponInfoJson;

    public String               extendData;

    public String               special         = "0";

    public PayParams windowInfo(TabInfo tabInfo) {
        this.tabInfo = tabInfo;
        return this;
    }

    public PayParams setMallAction(String mallAction) {
        this.mallAction = mallAction;
        return this;
    }

    public String getMallAction() {
        return mallAction;
    }

    /**
     * A tab with windowType -1 takes its window id and type from the chain instead of from itself.
     * In that case showWindowId below returns the tab's own id; for every other tab it returns an
     * empty string.
     */
    public String windowId() {
        return tabInfo.windowType == -1 ? chainInfo.window_id : tabInfo.windowId;
    }

    public String showWindowId() {
        return tabInfo.windowType == -1 ? tabInfo.windowId : "";
    }

    public String windowKey() {
        return tabInfo.windowKey;
    }

    public int windowType() {
        return tabInfo.windowType == -1 ? chainInfo.window_type : tabInfo.windowType;
    }

    /**
     * Empty or null filter values are reported as the literal string "Null", not as an empty
     * string; windowFilterGroup below does the same.
     */
    public String windowFilterId() {
        return TextUtils.isEmpty(tabInfo.filterId) ? "Null" : tabInfo.filterId;
    }

    public String windowFilterGroup() {
        return TextUtils.isEmpty(tabInfo.filterGroup) ? "Null" : tabInfo.filterGroup;
    }

    public PayParams triggerInfo(TriggerInfo triggerInfo) {
        this.triggerInfo = triggerInfo;
        return this;
    }

    public boolean isTrigger() {
        return triggerInfo != null;
    }

    /**
     * Joins type, id and value with double underscores, so type "a", id "b" and value "c" give
     * "a__b__c". Like the other trigger accessors below, it returns an empty string when no
     * trigger is set.
     */
    public String triggerBI() {
        if (triggerInfo != null) {
            return "" + triggerInfo.event_type + "__" + triggerInfo.event_id + "__" + triggerInfo.event_value;
        } else {
            return "";
        }
    }

    public String triggerId() {
        if (triggerInfo != null) {
            return triggerInfo.trigger_id;
        } else {
            return "";
        }
    }

    public String triggerEventId() {
        if (triggerInfo != null) {
            return triggerInfo.event_id;
        } else {
            return "";
        }
    }

    public String triggerEventType() {
        if (triggerInfo != null) {
            return triggerInfo.event_type;
        } else {
            return "";
        }
    }

    public String triggerEventValue() {
        if (triggerInfo != null) {
            return triggerInfo.event_value;
        } else {
            return "";
        }
    }

    /**
     * The activity accessors below return an empty string for any tab that is not an
     * ActivityTabInfo.
     */
    public boolean isActivity() {
        return this.tabInfo instanceof ActivityTabInfo;
    }

    public String activityId() {
        return this.tabInfo instanceof ActivityTabInfo ? ((ActivityTabInfo) this.tabInfo).activityId : "";
    }

    public String activityType() {
        return this.tabInfo instanceof ActivityTabInfo ? ((ActivityTabInfo) this.tabInfo).activityType : "";
    }

    public String labelKey() {
        return this.tabInfo instanceof ActivityTabInfo ? ((ActivityTabInfo) this.tabInfo).label_key : "";
    }

    /**
     * Caches the chain's banner; passing null leaves any previously cached banner in place.
     */
    public PayParams chainInfo(GiftPkgChainInfo chainInfo) {
        this.chainInfo = chainInfo;
        if (chainInfo != null) {
            bigBanner = chainInfo.bigBanner();
        }
        return this;
    }

    public PayParams chainIndex(int chainIndex) {
        this.chainIndex = chainIndex;
        return this;
    }

    public String chainGroupId() {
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

    public String chainEventId() {
        return chainInfo.event_id;
    }

    public String chainEventValue() {
        return chainInfo.event_value;
    }

    public PayParams activityTaskIndex(int taskIndex) {

        this.taskIndex = taskIndex;
        return this;
    }
    public PayParams activityTask(List<ActivityTask> activityTaskList) {

        this.activityTasks = activityTaskList;
        return this;
    }


    public String bigBanner() {
        return bigBanner;
    }

    /**
     * Pay-progress activities read the task id from the chosen package, so giftPkgInfo must be
     * set. Otherwise the id comes from activityTasks, then from growthFunds, each indexed by
     * chainIndex; when neither list is set the result is an empty string.
     */
    public String activity_task_id() {

        if ("pay_progress".equals(activityType())) {
            return giftPkgInfo.activity_task_id;
        } else {

            if (activityTasks == null) {
                if (growthFunds == null) {
                    return "";
                } else {
                    return growthFunds.get(chainIndex).getActivity_task_id();
                }
            } else {
                return activityTasks.get(chainIndex).getActivity_task_id();
            }
        }
    }

    public PayParams growthFund(List<GrowthFund> funds) {
        this.growthFunds = funds;
        return this;
    }

    /**
     * Activity tabs carry their own end time; every other tab uses the chain's, so chainInfo must
     * be set for those.
     */
    public long endTime() {
        return this.tabInfo instanceof ActivityTabInfo ? ((ActivityTabInfo) this.tabInfo).endTime : chainInfo.endTime;
    }

    public PayParams giftPkgInfo(GiftPkgInfo pkgInfo) {
        this.giftPkgInfo = pkgInfo;
        return this;
    }

    public PayParams giftPkgIndex(int giftPkgIndex) {
        this.giftPkgIndex = giftPkgIndex;
        return this;
    }

    public GiftPkgInfo giftPkgInfo() {
        return giftPkgInfo;
    }

    public int giftPkgIndex() {
        return giftPkgIndex;
    }

    public PayParams actionFrom(String action) {
        actionFrom = action;
        return this;
    }

    public int getUse_coupon() {
        return use_coupon;
    }

    public PayParams setUse_coupon(int use_coupon) {
        this.use_coupon = use_coupon;
        return this;
    }

    public String actionFrom() {
        return actionFrom;
    }

    /**
     * Tabs that are not GiftPkgTabInfo, HomePageTabInfo or GoldPkgTabInfo are cast to
     * ActivityTabInfo, so tabInfo must be one of these four types. Activity type strings not
     * listed below map to NORMAL, and "supply_package" maps to WEEK_MONTH_CARDS.
     */
    public int giftPkgType() {
        if (tabInfo instanceof GiftPkgTabInfo || tabInfo instanceof HomePageTabInfo) {
            return NORMAL;
        }
        if (tabInfo instanceof GoldPkgTabInfo) {
            return GOLD_PKG;
        }
        String type = ((ActivityTabInfo) tabInfo).activityType;
        switch (type) {
            case "buy_n_send_m":
                return BUY_N_SEND_M;
            case "single_group_sales":
                return SINGLE_GROUP_SALES;
            case "accumulated_spend_n":
                return ACCUMULATED_SPEND_N;
            case "first_charge":
                return FIRST_CHARGE;
            case "daily_package":
                return DAILY_PACKAGE;
            case "optional_package":
                return OPTIONAL_PACKAGE;
            case "supply_package":
                return WEEK_MONTH_CARDS;
            case "single_buy_n_send_m":
                return SINGLE_BUY_N_SEND_M;
            case "growth_fund":
                return GROWTH_FUND;
            case "pay_progress":
                return PAY_PROGRESS;
            case "task_card":
                return TASK_CARD;
            default:
                return NORMAL;
        }

    }

    /**
     * Writes the derived window, activity and chain values plus the package, the indexes, the
     * origin, the end time and the banner; tabInfo, chainInfo and giftPkgInfo must all be set.
     * windowKey, trigger data, coupon fields and mallAction are not written, so parse cannot
     * restore them.
     */
    public JSONObject toJsonObject() {
        final JSONObject jsonObject = new JSONObject();
        JsonUtil.put(jsonObject, "windowId", windowId());
        JsonUtil.put(jsonObject, "windowType", windowType());
        JsonUtil.put(jsonObject, "windowFilterId", windowFilterId());
        JsonUtil.put(jsonObject, "windowFilterGroup", windowFilterGroup());
        JsonUtil.put(jsonObject, "activityId", activityId());
        JsonUtil.put(jsonObject, "activityType", activityType());
        JsonUtil.put(jsonObject, "chainGroupId", chainGroupId());
        JsonUtil.put(jsonObject, "chainIsRecommend", chainIsRecommend());
        JsonUtil.put(jsonObject, "chainAlgorithmName", chainAlgorithmName());
        JsonUtil.put(jsonObject, "chainIndex", chainIndex);
        JsonUtil.put(jsonObject, "giftPkgIndex", giftPkgIndex);
        JsonUtil.put(jsonObject, "giftPkgInfo", giftPkgInfo.toJsonObject());
        JsonUtil.put(jsonObject, "actionFrom", actionFrom);
        JsonUtil.put(jsonObject, "endTime", endTime());
        JsonUtil.put(jsonObject, "bigBanner", bigBanner);
        return jsonObject;
    }

    /**
     * Rebuilds state from the output of toJsonObject. chainIndex, chainGroupId, chainIsRecommend,
     * giftPkgIndex, giftPkgInfo and actionFrom use required getters. If one of them is missing it
     * throws, the exception is only logged, and fields assigned before the failure keep their new
     * values.
     */
    public void parse(JSONObject jsonObject) {
        try {
            chainIndex = jsonObject.getInt("chainIndex");
            final int type = jsonObject.optInt("windowType");
            chainInfo = new GiftPkgChainInfo();
            chainInfo.groupId = jsonObject.getString("chainGroupId");
            chainInfo.isRecommend = jsonObject.getInt("chainIsRecommend");
            chainInfo.algorithmName = jsonObject.optString("chainAlgorithmName");
            // The stored window type chooses the tab class. 1 gives a GiftPkgTabInfo with a
            // required end time on the chain, 2 gives an ActivityTabInfo with a required id, type
            // and end time on the tab, and 3 gives a GoldPkgTabInfo with an optional chain end
            // time. Any other value leaves tabInfo as it was before the lines below write into it.
            switch (type) {
                case 1:
                    tabInfo = new GiftPkgTabInfo();
                    chainInfo.endTime = jsonObject.getLong("endTime");

                    break;
                case 2:
                    tabInfo = new ActivityTabInfo();
                    ((ActivityTabInfo) tabInfo).activityId = jsonObject.getString("activityId");
                    ((ActivityTabInfo) tabInfo).activityType = jsonObject.getString("activityType");
                    ((ActivityTabInfo) tabInfo).endTime = jsonObject.getLong("endTime");

                    break;
                case 3:
                    tabInfo = new GoldPkgTabInfo();
                    chainInfo.endTime = jsonObject.optLong("endTime");
                    break;
            }
            tabInfo.windowId = jsonObject.optString("windowId");
            tabInfo.filterId = jsonObject.optString("windowFilterId");
            tabInfo.filterGroup = jsonObject.optString("windowFilterGroup");

            giftPkgIndex = jsonObject.getInt("giftPkgIndex");
            final JSONObject pkgJsonObject = jsonObject.getJSONObject("giftPkgInfo");
            // The package object is created fresh and fills itself from the nested JSON.
            giftPkgInfo = new GiftPkgInfo();
            giftPkgInfo.parseJsonObject(pkgJsonObject);
            bigBanner = jsonObject.optString("bigBanner");
            actionFrom = jsonObject.getString("actionFrom");
        } catch (Exception e) {
            KGLog.w("[sdk-log-gift-store]", "[PayParams|parse]==> parse error: " + jsonObject, e);
        }
    }

}
