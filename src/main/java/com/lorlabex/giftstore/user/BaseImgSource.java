/*
 * Stores image strings keyed by name, filled from a flat JSON object, and serves them through one
 * accessor per key, grouped by activity type: buy_n_send_m, single_group_sales, optional_package
 * and accumulated_spend_n. The map is created in the constructor, so every accessor is a plain
 * lookup that returns null for a key the JSON did not contain. parseJsonObject must run before the
 * accessors return anything. Calling it again adds keys and overwrites values with the same key,
 * without clearing earlier ones.
 */
package com.lorlabex.giftstore.user;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class BaseImgSource {
    /**
     * Never null: assigned once in the constructor and only added to afterwards.
     */
    private Map<String, String> imgSource;

    public BaseImgSource(){
        imgSource = new HashMap<>();
    }

    /**
     * Uses optString, so a non-string value is stored as its string form instead of stopping the
     * loop.
     */
    public void parseJsonObject(JSONObject jsonObject){
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            imgSource.put(key, jsonObject.optString(key));
        }
    }

    /**
     * The index selects one of three keys by remainder: 0 and 3 give background_0, 1 and 4 give
     * background_1, and 2 and 5 give background_2. A negative index gives a negative remainder in
     * Java; for example, -1 % 3 is -1, which falls to the default branch and returns background_0.
     */
    public String giftBackgroundAtBuyNSendM(int index){
        // three background templates, used in turn
        switch (index % 3) {
            case 0:
                return imgSource.get("buy_n_send_m_gift_background_0");
            case 1:
                return imgSource.get("buy_n_send_m_gift_background_1");
            case 2:
                return imgSource.get("buy_n_send_m_gift_background_2");
            default:
                return imgSource.get("buy_n_send_m_gift_background_0");
        }
    }

    /**
     * Like most single-string accessors here, returns the value stored under the key identical to
     * the method name, or null if that key was not in the JSON.
     */
    public String buy_n_send_m_button_bg(){
        return imgSource.get("buy_n_send_m_button_bg");
    }

    public String buy_n_send_m_big_background(){
        return imgSource.get("buy_n_send_m_big_background");
    }

    public String buy_n_send_m_big_mask_layer(){
        return imgSource.get("buy_n_send_m_big_mask_layer");
    }

    public String buy_n_send_m_time_background(){
        return imgSource.get("buy_n_send_m_time_background");
    }

    public String buy_n_send_m_time_hourglass(){
        return imgSource.get("buy_n_send_m_time_hourglass");
    }

    public String buy_n_send_m_question_mark(){
        return imgSource.get("buy_n_send_m_question_mark");
    }

    public String buy_n_send_m_small_mask_layer(){
        return imgSource.get("buy_n_send_m_small_mask_layer");
    }

    /**
     * Reads a key separate from buy_n_send_m_small_mask_layer, so the two can hold different
     * images.
     */
    public String buy_n_send_m_small_mask_layer_1(){
        return imgSource.get("buy_n_send_m_small_mask_layer_1");
    }

    public String buy_n_send_m_back_button(){
        return imgSource.get("buy_n_send_m_back_button");
    }

    public String buy_n_send_m_banner(){
        return imgSource.get("buy_n_send_m_banner");
    }

    public String buy_n_send_m_banner_bg(){
        return imgSource.get("buy_n_send_m_banner_bg");
    }

    public String buy_n_send_m_button(){
        return imgSource.get("buy_n_send_m_button");
    }

    public String buy_n_send_m_package_background(){
        return imgSource.get("buy_n_send_m_package_background");
    }

    /**
     * The single_group_sales accessors start here and use the same name-equals-key lookup.
     */
    public String single_group_sales_background_border(){
        return imgSource.get("single_group_sales_background_border");
    }

    public String single_group_sales_big_background(){
        return imgSource.get("single_group_sales_big_background");
    }

    /**
     * Unlike the buy_n_send_m backgrounds, this is a single fixed index-0 key with no rotation by
     * index.
     */
    public String single_group_sales_gift_background_0(){
        return imgSource.get("single_group_sales_gift_background_0");
    }

    public String single_group_sales_package_background(){
        return imgSource.get("single_group_sales_package_background");
    }

    public String single_group_sales_discount_background(){
        return imgSource.get("single_group_sales_discount_background");
    }

    public String single_group_sales_button_bg(){
        return imgSource.get("single_group_sales_button_bg");
    }

    public String single_group_sales_button_left(){
        return imgSource.get("single_group_sales_button_left");
    }

    public String single_group_sales_button_right(){
        return imgSource.get("single_group_sales_button_right");
    }

    public String single_group_sales_time_hourglass(){
        return imgSource.get("single_group_sales_time_hourglass");
    }

    /**
     * Each box accessor returns a new two-element array with the open image at index 0 and the
     * closed image at index 1. Either element is null when its key is absent, but the array itself
     * never is.
     */
    public String[] optional_package_good_box(){
        return new String[]{imgSource.get("optional_package_good_box_open"), imgSource.get("optional_package_good_box_close")};
    }

    public String[] optional_package_excellent_box(){
        return new String[]{imgSource.get("optional_package_excellent_box_open"), imgSource.get("optional_package_excellent_box_close")};
    }

    public String[] optional_package_epic_box(){
        return new String[]{imgSource.get("optional_package_epic_box_open"), imgSource.get("optional_package_epic_box_close")};
    }

    public String[] optional_package_legend_box(){
        return new String[]{imgSource.get("optional_package_legend_box_open"), imgSource.get("optional_package_legend_box_close")};
    }

    /**
     * The optional_package accessors below pass the method name, spelled exactly as written, as
     * the key, so the JSON must use the same spelling for them to find a value.
     */
    public String optional_package_button_bg(){
        return imgSource.get("optional_package_button_bg");
    }

    public String optional_package_box_selected(){
        return imgSource.get("optional_package_box_selected");
    }

    public String optional_package_big_background(){
        return imgSource.get("optional_package_big_background");
    }

    public String optional_package_plus(){
        return imgSource.get("optional_package_plus");
    }

    public String optional_package_glod(){
        return imgSource.get("optional_package_glod");
    }

    /**
     * receive and received are separate keys, so the two states can show different images.
     */
    public String optional_package_free_box_receive(){
        return imgSource.get("optional_package_free_box_receive");
    }

    public String optional_package_free_box_received(){
        return imgSource.get("optional_package_free_box_received");
    }

    public String optional_package_free_box_receive_bg(){
        return imgSource.get("optional_package_free_box_receive_bg");
    }

    public String optional_package_free_txt_receive_bg(){
        return imgSource.get("optional_package_free_txt_receive_bg");
    }

    public String optional_package_line(){
        return imgSource.get("optional_package_line");
    }

    public String optional_package_discount_background(){
        return imgSource.get("optional_package_discount_background");
    }

    public String optional_package_option_red_bg(){
        return imgSource.get("optional_package_option_red_bg");
    }

    public String optional_package_option_blue_bg(){
        return imgSource.get("optional_package_option_blue_bg");
    }

    public String optional_package_option_orange_bg(){
        return imgSource.get("optional_package_option_orange_bg");
    }

    public String optional_package_purchased_bg(){
        return imgSource.get("optional_package_purchased_bg");
    }

    public String optional_package_goog_txt_bg(){
        return imgSource.get("optional_package_goog_txt_bg");
    }

    public String optional_package_excellent_txt_bg(){
        return imgSource.get("optional_package_excellent_txt_bg");
    }

    public String optional_package_epic_txt_bg(){
        return imgSource.get("optional_package_epic_txt_bg");
    }

    public String optional_package_legend_txt_bg(){
        return imgSource.get("optional_package_legend_txt_bg");
    }

    public String optional_package_time_hourglass(){
        return imgSource.get("optional_package_time_hourglass");
    }

    /**
     * The accumulated_spend_n accessors start here and use the same lookup.
     */
    public String accumulated_spend_n_button_bg(){
        return imgSource.get("accumulated_spend_n_button_bg");
    }

    public String accumulated_spend_n_bottom_bg(){
        return imgSource.get("accumulated_spend_n_bottom_bg");
    }

    /**
     * Only an open key exists for this box, unlike the optional_package boxes that pair open with
     * close.
     */
    public String accumulated_spend_n_box_open(){
        return imgSource.get("accumulated_spend_n_box_open");
    }

    /**
     * The progress bar has separate bg and top keys, returned independently.
     */
    public String accumulated_spend_n_progress_bar_bg(){
        return imgSource.get("accumulated_spend_n_progress_bar_bg");
    }

    public String accumulated_spend_n_progress_bar_top(){
        return imgSource.get("accumulated_spend_n_progress_bar_top");
    }

    /**
     * free_box_receive and free_box_received are separate keys, read the same way as their
     * optional_package counterparts.
     */
    public String accumulated_spend_n_free_box_receive(){
        return imgSource.get("accumulated_spend_n_free_box_receive");
    }

    public String accumulated_spend_n_free_box_received(){
        return imgSource.get("accumulated_spend_n_free_box_received");
    }

    public String accumulated_spend_n_free_box_receive_bg(){
        return imgSource.get("accumulated_spend_n_free_box_receive_bg");
    }

    public String accumulated_spend_n_free_txt_receive_bg(){
        return imgSource.get("accumulated_spend_n_free_txt_receive_bg");
    }

    public String accumulated_spend_n_time_hourglass(){
        return imgSource.get("accumulated_spend_n_time_hourglass");
    }

    public String accumulated_spend_n_question_mark(){
        return imgSource.get("accumulated_spend_n_question_mark");
    }

    /**
     * normal and light are separate keys for the selected box, read independently.
     */
    public String accumulated_spend_n_selected_box_normal(){
        return imgSource.get("accumulated_spend_n_selected_box_normal");
    }

    public String accumulated_spend_n_selected_box_light(){
        return imgSource.get("accumulated_spend_n_selected_box_light");
    }

    public String accumulated_spend_n_selected_box_bg(){
        return imgSource.get("accumulated_spend_n_selected_box_bg");
    }

    public String accumulated_spend_n_middle_item_border(){
        return imgSource.get("accumulated_spend_n_middle_item_border");
    }

    /**
     * The method name doubles middle, but the key read is accumulated_spend_n_middle_item_bg.
     */
    public String accumulated_spend_n_middle_middle_item_bg(){
        return imgSource.get("accumulated_spend_n_middle_item_bg");
    }

    public String accumulated_spend_n_big_mask_layer(){
        return imgSource.get("accumulated_spend_n_big_mask_layer");
    }

    public String accumulated_spend_n_item_tips(){
        return imgSource.get("accumulated_spend_n_item_tips");
    }

    public String accumulated_spend_n_box_selected(){
        return imgSource.get("accumulated_spend_n_box_selected");
    }

    /**
     * Last accessor. A new key needs its own method in the same style, because the map is private
     * and has no general getter.
     */
    public String accumulated_spend_n_back_button(){
        return imgSource.get("accumulated_spend_n_back_button");
    }

}
