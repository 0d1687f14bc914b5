/*
 * Holds one activity task read from a JSON object. parseJsonObject fills every field, with missing
 * scalar keys becoming empty strings, 0 or false, and builds one GiftPkgInfo per entry of the
 * required gift_package array. The getters expose the values unchanged. toGiftPkgChainInfo
 * repackages the group-level fields and the package list as a GiftPkgChainInfo for code that works
 * with package groups.
 */
package com.lorlabex.giftstore.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityTask {
    /**
     * Read from the key is_sel, not from a key of this name.
     */
    private boolean isSelect;

    private String activity_id;
    private String activity_task_id;
    private String group_id;
    private int is_extra;
    private int times;
    private String gift_pool;
    private int is_page_turn;
    private String reset_time;
    private String label;
    private String group_lang_key;
    private int is_recommend;
    private int task_need;
    private int can_done_times;
    private int has_done_times;
    private int task_process;
    private int rec_status;
    /**
     * Public, unlike the other fields, and has no getter; it is filled from total_score during
     * parsing.
     */
    public int total_score;

    private String name;
    private String desc;

    private List<GiftPkgInfo> giftPkgInfos;

    public List<GiftPkgInfo> getGiftPkgInfos() {
        return giftPkgInfos;
    }

    /**
     * Fields are assigned one by one before gift_package is read. If that key is missing or not an
     * array, or a package fails to parse, the exception leaves this object partly filled. Returns
     * this so a caller can construct, parse and add in one expression.
     */
    public ActivityTask parseJsonObject(JSONObject taskJSONObject) throws Exception {
        activity_id = taskJSONObject.optString("activity_id");
        activity_task_id = taskJSONObject.optString("activity_task_id");
        group_id = taskJSONObject.optString("group_id");
        is_extra = taskJSONObject.optInt("is_extra");
        times = taskJSONObject.optInt("times");
        gift_pool = taskJSONObject.optString("gift_pool");
        is_page_turn = taskJSONObject.optInt("is_page_turn");
        reset_time = taskJSONObject.optString("reset_time");
        label = taskJSONObject.optString("label");
        group_lang_key = taskJSONObject.optString("group_lang_key");
        is_recommend = taskJSONObject.optInt("is_recommend");
        task_need = taskJSONObject.optInt("task_need");
        can_done_times = taskJSONObject.optInt("can_done_times");
        has_done_times = taskJSONObject.optInt("has_done_times");
        task_process = taskJSONObject.optInt("task_process");
        rec_status = taskJSONObject.optInt("rec_status");
        total_score = taskJSONObject.optInt("total_score");

        name = taskJSONObject.optString("name");
        desc = taskJSONObject.optString("desc");
        isSelect = taskJSONObject.optBoolean("is_sel");

        JSONArray giftPkgArray = taskJSONObject.getJSONArray("gift_package");
        // Sized to the array length; an empty gift_package array gives an empty list, never null,
        // after a successful parse.
        giftPkgInfos = new ArrayList<>(giftPkgArray.length());
        for (int i = 0; i < giftPkgArray.length(); i++) {
            GiftPkgInfo giftPkgInfo = new GiftPkgInfo();
            giftPkgInfo.parseJsonObject(giftPkgArray.getJSONObject(i));
            giftPkgInfos.add(giftPkgInfo);
        }

        return this;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public String getActivity_task_id() {
        return activity_task_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public int getIs_extra() {
        return is_extra;
    }

    public int getTimes() {
        return times;
    }

    public String getGift_pool() {
        return gift_pool;
    }

    public int getIs_page_turn() {
        return is_page_turn;
    }

    public String getReset_time() {
        return reset_time;
    }

    public String getLabel() {
        return label;
    }

    public String getGroup_lang_key() {
        return group_lang_key;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public int getTask_need() {
        return task_need;
    }

    public int getCan_done_times() {
        return can_done_times;
    }

    public int getHas_done_times() {
        return has_done_times;
    }

    public int getTask_process() {
        return task_process;
    }

    public int getRec_status() {
        return rec_status;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * The result shares this task's package list rather than a copy, so changes to one list show
     * in the other. Fields not set here keep the GiftPkgChainInfo constructor defaults:
     * curGiftPkgIndex stays -1, isFront stays true, and the image map is empty, so its image
     * accessors return null.
     */
    public GiftPkgChainInfo toGiftPkgChainInfo(){
        GiftPkgChainInfo giftPkgChainInfo = new GiftPkgChainInfo();
        giftPkgChainInfo.desc = this.desc;
        giftPkgChainInfo.groupId = this.group_id;
        giftPkgChainInfo.name = this.name;
        giftPkgChainInfo.giftPkgInfos = this.giftPkgInfos;
        giftPkgChainInfo.label = this.label;
        giftPkgChainInfo.isRecommend = this.is_recommend;
        giftPkgChainInfo.isPageTurn = this.is_page_turn;
        return giftPkgChainInfo;
    }
}
