/*
 * Holds one activity tab of the gift store, filled from a server JSON object. parseJsonObject
 * first lets TabInfo read the shared fields, then reads the nested activity_info block into plain
 * fields, keeps image URLs in a private map, and builds the task and growth-fund lists from arrays
 * next to that block. The image getters read the map by key, and getImgSourceByKey also falls back
 * to the store-wide base image config. The task and fund lists become GiftPkgChainInfo lists on
 * demand, and the ActivityType constants list activity type strings to compare with activityType.
 */
package com.lorlabex.giftstore.data;

import android.text.TextUtils;

import com.lorlabex.giftstore.KGGiftStore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityTabInfo extends TabInfo {

    public int isRecommendActivity;

    public String activityId;

    public String activityType;

    public String label_key;

    /**
     * Milliseconds: parseJsonObject multiplies the seconds from end_time by 1000.
     */
    public long endTime;

    public boolean isTips;

    public TipsData tips;

    public boolean showVipTip;

    public int vipLevel;

    public boolean isBuyFund;

    public String productId;

    /**需替换的道具 id*/
    public String objectId;

    /**替换道具的名称*/
    public String objectName;

    public String activityTitle;

    public String activitySlogan;

    public String activitySubTitle;

    public String activityDetail;

    public String rewardLimit;

    public String rewardType;

    public FormatText name;

    public List<FormatText> attr;

    public String[] activityRule;

    /**
     * Image URL per key, copied from img_source; stays null when that object is missing or empty,
     * which every getter below checks.
     */
    private Map<String, String> imgSource;

    public List<ActivityTask> activityTasks;

    public List<GrowthFund> growthFunds;

    public int mysteryDiscount;

    public String theme;

    /**
     * Set only when activity_discount is present and non-empty; any non-zero is_read counts as
     * read.
     */
    public boolean isRead = false;

    public ActivityTabInfo () {
        super(2);
    }

    @Override
    public void parseJsonObject (JSONObject joy) throws Exception {
        super.parseJsonObject(joy);
        JSONObject infoJoy = joy.getJSONObject("activity_info");
        isRecommendActivity = infoJoy.getInt("is_recommend");
        activityId = infoJoy.getString("activity_id");
        activityType = infoJoy.getString("activity_type");
        label_key = infoJoy.optString("label_key");
        // For example, end_time 86400 becomes 86400000.
        endTime = infoJoy.getLong("end_time") * 1000L;
        isTips = infoJoy.getInt("is_tips") == 1;
        rewardLimit = infoJoy.optString("reward_limit");
        rewardType = infoJoy.optString("reward_type");
        // tips is built only when is_tips is 1 and a tips object exists, and its id reuses
        // activityId.
        if (isTips) {
            JSONObject tipsJoy = infoJoy.optJSONObject("tips");
            if (tipsJoy != null) {
                tips = new TipsData();
                tips.id = this.activityId;
                tips.tips = tipsJoy.optString("tips");
                tips.tipsInterval = tipsJoy.optLong("tips_interval");
                tips.tipsMaxCount = tipsJoy.optInt("tips_max");
                tips.tipsTimes = tipsJoy.optLong("tips_times");
            }
        }
        this.showVipTip = infoJoy.optInt("is_show_vip", 0) == 1;
        this.vipLevel = infoJoy.optInt("need_vip_level", 0);

        this.isBuyFund = infoJoy.optInt("is_buy", 0) == 1;
        this.productId = infoJoy.optString("product_id");
        this.objectId = infoJoy.optString("object_id");
        this.objectName = infoJoy.optString("object_name");

        JSONObject langSourceJoy = infoJoy.getJSONObject("lang_source");
        activityTitle = langSourceJoy.optString("activity_title");
        activitySlogan = langSourceJoy.optString("activity_slogan");
        activitySubTitle = langSourceJoy.optString("activity_subtitle");
        activityDetail = langSourceJoy.optString("activity_detail");

        JSONObject extra_lang_source_joy = infoJoy.optJSONObject("extra_lang_source");
        // name and attr are assigned only for a non-empty extra_lang_source; attr then becomes a
        // list, possibly empty, with one parsed entry per array element.
        if (extra_lang_source_joy != null && extra_lang_source_joy.length() != 0) {
            name = FormatText.parseObject(extra_lang_source_joy.optJSONObject("name"));
            List<FormatText> tempList = new ArrayList<>();
            JSONArray jsonArray = extra_lang_source_joy.optJSONArray("attr");
            if (null != jsonArray && jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    FormatText temp = FormatText.parseObject(jsonArray.optJSONObject(i));
                    tempList.add(temp);
                }
            }
            attr = tempList;
        }

        // activityRule stays unset for a missing or empty array.
        JSONArray ruleJoyAry = infoJoy.optJSONArray("activity_rule");
        if (ruleJoyAry != null && ruleJoyAry.length() != 0) {
            activityRule = new String[ruleJoyAry.length()];
            for (int i = 0; i < ruleJoyAry.length(); i++) {
                activityRule[i] = ruleJoyAry.getString(i);
            }
        }

        JSONObject imgSrcJoy = infoJoy.optJSONObject("img_source");
        if (imgSrcJoy != null && imgSrcJoy.length() > 0) {
            imgSource = new HashMap<>();
            // Copies every key, so any image key the server sends can be read through
            // getImgSourceByKey.
            Iterator<String> keys = imgSrcJoy.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                imgSource.put(key, imgSrcJoy.getString(key));
            }
        }

        JSONObject activityDiscount = infoJoy.optJSONObject("activity_discount");
        if (activityDiscount != null && activityDiscount.length() > 0){
            mysteryDiscount = activityDiscount.optInt("discount");
            theme = activityDiscount.optString("theme");
            isRead = (activityDiscount.optInt("is_read", 0) == 0) ? false:true;
        }

        // Tasks and growth funds come from the outer object, not from activity_info. Both lists
        // are replaced with new ones on each parse and stay empty when the array is absent; each
        // entry is whatever the element's parseJsonObject returns.
        JSONArray activityTaskJoy = joy.optJSONArray("activity_task");
        activityTasks = new ArrayList<>();
        if (activityTaskJoy != null) {
            for (int i = 0; i < activityTaskJoy.length(); i++) {
                ActivityTask activityTask = new ActivityTask();
                activityTasks.add(activityTask.parseJsonObject(activityTaskJoy.getJSONObject(i)));
            }
        }

        JSONArray growthFundJoy = joy.optJSONArray("activity_growth_fund");
        growthFunds = new ArrayList<>();
        if (growthFundJoy != null) {
            for (int i = 0; i < growthFundJoy.length(); i++) {
                GrowthFund growthFund = new GrowthFund();
                growthFunds.add(growthFund.parseJsonObject(growthFundJoy.getJSONObject(i)));
            }
        }
    }


    /**横幅*/
    public String big_banner (){
        return imgSource == null ? null : imgSource.get("big_banner");
    }


    /**条幅*/
    public String banner (){
        return imgSource == null ? null : imgSource.get("banner");
    }

    /**条幅背景*/
    public String banner_bg (){
        return imgSource == null ? null : imgSource.get("banner_bg");
    }

    /**icon*/
    public String icon (){
        return imgSource == null ? null : imgSource.get("icon");
    }

    /**单档礼包前景*/
    public String single_group_sales_package_background (){
        return imgSource == null ? null : imgSource.get("package_background");
    }

    /**横幅背景，活动未配置时取商店的通用配置*/
    public String big_background (){
        return getImgSourceByKey("big_background");
    }

    /**英雄*/
    public String hero (){
        return imgSource == null ? null : imgSource.get("hero");
    }

    /**骑兵*/
    public String cavalry (){
        return imgSource == null ? null : imgSource.get("cavalry");
    }

    /**多档礼包前景*/
    public String package_background (){
        return imgSource == null ? null : imgSource.get("package_background");
    }

    /**多档礼包推荐框*/
    public String recommend_box (){
        return imgSource == null ? null : imgSource.get("recommend_box");
    }

    /**完成标记*/
    public String tag_ture (){
        return imgSource == null ? null : imgSource.get("tag_true");
    }

    /**未完成标记*/
    public String tag_false (){
        return imgSource == null ? null : imgSource.get("tag_false");
    }

    /**沙漏*/
    public String time_hourglass (){
        return imgSource == null ? null : imgSource.get("time_hourglass");
    }

    /**礼包折扣*/
    public String discount() {
        return imgSource == null ? null : imgSource.get("discount");
    }

    /**任务背景*/
    public String task_bg (){
        return imgSource == null ? null : imgSource.get("task_bg");
    }

    /**
     * Returns the activity's own URL for key when it is non-empty. Otherwise it looks up
     * activityType, an underscore and key in the store-wide base image map: for example, type
     * growth_fund with key big_background reads growth_fund_big_background. Returns null when
     * neither source has the entry, and the cast expects that map to hold String values.
     */
    public String getImgSourceByKey(String key) {
        if (imgSource != null) {
            String url = imgSource.get(key);
            if (!TextUtils.isEmpty(url)) return url;
        }
        BaseImgSource baseImgSource = KGGiftStore.get().getConfig().baseImgSrc;
        if (baseImgSource != null && baseImgSource.getImgSource() != null) {
            return (String) baseImgSource.getImgSource().get(activityType + "_" + key);
        }
        return null;
    }

    /**
     * Builds a new list with one converted entry per task, in order; the list is empty when there
     * are no tasks.
     */
    public List<GiftPkgChainInfo> getTaskChainInfo(){
        List<GiftPkgChainInfo> chainInfos = new ArrayList<>();
        if (activityTasks != null) {
            for (int i = 0; i < activityTasks.size(); ++i) {
                ActivityTask task = activityTasks.get(i);
                chainInfos.add(task.toGiftPkgChainInfo());
            }
        }
        return chainInfos;
    }

    /**
     * Works like getTaskChainInfo, but every fund entry is converted with the tab's isBuyFund
     * flag, so all entries share the same is_buy value.
     */
    public List<GiftPkgChainInfo> getGrowthFundInfo(){
        List<GiftPkgChainInfo> chainInfos = new ArrayList<>();
        if (growthFunds != null) {
            for (int i = 0; i < growthFunds.size(); ++i) {
                GrowthFund task = growthFunds.get(i);
                chainInfos.add(task.toGiftPkgChainInfo(isBuyFund));
            }
        }
        return chainInfos;
    }

    /**
     * SOURCE retention means the annotation is dropped at compile time, while the String constants
     * stay usable for comparing with activityType and for building fallback image keys. The value
     * of WEEK_MONTH_CARDS is spelled differently from its constant name, so compare through the
     * constant.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActivityType {
        /**累计花费N*/
        String ACCUMULATED_SPEND_N = "accumulated_spend_n";
        /**黑市*/
        String BLACK_MYSTERY_STORE = "black_mystery_store";
        /**累计消费N,赠送M*/
        String BUY_N_SEND_M = "buy_n_send_m";
        /**首冲*/
        String FIRST_CHARGE = "first_charge";
        /**基金*/
        String GROWTH_FUND = "growth_fund";
        /**多档礼包*/
        String OPTIONAL_PACKAGE = "optional_package";
        /**累计充值*/
        String PAY_PROGRESS = "pay_progress";
        /**几日礼包*/
        String DAILY_PACKAGE = "daily_package";
        /**周月卡*/
        String WEEK_MONTH_CARDS = "supply_package";
        /**单换赠*/
        String SINGLE_BUY_N_SEND_M = "single_buy_n_send_m";
        /**单档售卖类型*/
        String SINGLE_GIFT_SALE = "single_group_sales";
        /**任务卡*/
        String TASK_CARD = "task_card";
        /**神秘商店*/
        String MYSTERY_STORE = "mystery_store";
    }


}
