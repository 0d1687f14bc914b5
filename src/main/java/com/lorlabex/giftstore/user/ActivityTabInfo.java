/*
 * Parses one activity tab from JSON. After the parent TabInfo reads its part, the activity_info
 * object supplies the activity's id, type, end time, tips, texts, rules and image strings, and the
 * activity_task array becomes ActivityTask objects. getTaskChainInfo turns those tasks into
 * GiftPkgChainInfo groups, and the image accessors look keys up in the stored image map.
 */
package com.lorlabex.giftstore.user;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityTabInfo extends TabInfo{
    public ActivityTabInfo(){
        super(2);
    }

    public int isRecommendActivity;// 是否是推荐活动 1 推荐活动   0 不推荐活动
    public String activityId;
    public String activityType;// 活动类型, buy_n_send_m：购买n送m（多档礼包），optional_package：可选礼包，accumulated_spend_n：累计消耗n，single_group_sales：单档礼包折扣
    /**
     * Example: an end_time of 60 becomes 60000.
     */
    public long endTime; // 活动结束时间秒转毫秒

    public String activityTitle;
    public String activitySlogan;
    public String activityDetail;
    public String[] activityRule;

    public List<ActivityTask> activityTasks;
    private Map<String, String> imgSource;

    /**
     * Each image accessor returns null when the JSON had no img_source or it was empty, because
     * the map is only created when img_source has keys.
     */
    public String big_banner(){ return imgSource == null ? null : imgSource.get("big_banner");}
    public String  banner(){return imgSource == null ? null  : imgSource.get("banner"); }
    public String banner_bg(){return imgSource == null ? null : imgSource.get("banner_bg");}
    public String icon(){ return imgSource == null ? null : imgSource.get("icon"); }

    /**
     * Reads the key package_background, not a key matching the method name.
     */
    public String single_group_sales_package_background(){return imgSource == null ? null : imgSource.get("package_background");}
    public String big_background(){return imgSource == null ? null : imgSource.get("big_background");}

    public boolean isTips;
    public TipsData tips;

    /**
     * Source-only constants for the activity_type values; activityType itself is a plain String
     * and is not checked against them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActivityType {
        String BUY_N_SEND_M = "buy_n_send_m";
        String OPTIONAL_PACKAGE = "optional_package";
        String ACCUMULATED_SPEND_N = "accumulated_spend_n";
        String SINGLE_GIFT_SALE = "single_group_sales";
    }

    @Override
    public void parseJsonObject(JSONObject jsonObject) throws Exception {
        super.parseJsonObject(jsonObject);
        JSONObject activityInfo = jsonObject.getJSONObject("activity_info");
        isRecommendActivity = activityInfo.getInt("is_recommend");
        activityId = activityInfo.getString("activity_id");
        activityType = activityInfo.getString("activity_type");
        endTime = activityInfo.getLong("end_time") * 1000L;
        isTips = activityInfo.getInt("is_tips") == 1;
        // tips is built only when is_tips equals 1 and a tips object exists, so isTips can be true
        // while tips stays null. activityId must be read before this point because it becomes the
        // tips id.
        if (isTips) {
            JSONObject tipsTmp = activityInfo.optJSONObject("tips");
            if (tipsTmp != null) {
                tips = new TipsData();
                tips.id = activityId;
                tips.tips = tipsTmp.optString("tips");
                tips.tipsInterval = tipsTmp.optLong("tips_interval");
                tips.tipsMaxCount = tipsTmp.optInt("tips_max");
                tips.tipsTimes = tipsTmp.optLong("tips_times");
            }
        }

        JSONObject langSource = activityInfo.getJSONObject("lang_source");
        activityTitle = langSource.optString("activity_title");
        activitySlogan = langSource.optString("activity_slogan");
        activityDetail = langSource.optString("activity_detail");

        JSONArray ruleJsonArray = activityInfo.optJSONArray("activity_rule");
        // A missing or empty activity_rule leaves activityRule null rather than an empty array.
        if(ruleJsonArray != null && ruleJsonArray.length() != 0){
            activityRule = new String[ruleJsonArray.length()];
            for (int i =0;i<ruleJsonArray.length();i++){
                activityRule[i] = ruleJsonArray.getString(i);
            }
        }

        JSONObject imgSrc = activityInfo.optJSONObject("img_source");
        if(imgSrc != null && imgSrc.length() > 0){
            imgSource = new HashMap<>();
            Iterator<String> keys = imgSrc.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                imgSource.put(key, imgSrc.getString(key));
            }
        }

        JSONArray activityJSONArray = jsonObject.optJSONArray("activity_task");
        // The list is always created, so after a successful parse it is empty rather than null
        // when activity_task is absent.
        activityTasks = new ArrayList<>();
        if (activityJSONArray != null) {
            for (int i = 0; i < activityJSONArray.length(); i++) {
                ActivityTask activityTask = new ActivityTask();
                activityTasks.add(activityTask.parseJsonObject(activityJSONArray.getJSONObject(i)));
            }
        }
    }

    /**
     * Builds a new list on every call with one group per task, in task order; before any parse it
     * returns an empty list.
     */
    public List<GiftPkgChainInfo> getTaskChainInfo(){
        List<GiftPkgChainInfo> chainInfos = new ArrayList<>();
        if(activityTasks != null){
            for(int i = 0;i < activityTasks.size(); i ++){
                chainInfos.add(activityTasks.get(i).toGiftPkgChainInfo());
            }
        }
        return chainInfos;
    }
}
