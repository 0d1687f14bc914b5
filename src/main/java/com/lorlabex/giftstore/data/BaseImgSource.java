/*
 * Holds a flat table of image references, filled from a JSON object and read back through
 * fixed-key accessors grouped by store feature. Each accessor is a single HashMap lookup on a
 * literal key, so parseJsonObject must have run with that key before it returns anything but null.
 * Repeated parses merge into the same table: a key sent again is overwritten, and keys not sent
 * again stay from earlier calls. getImgSource hands out that same table, so entries put or removed
 * through it are seen by every accessor.
 */
package com.lorlabex.giftstore.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Final, so callers cannot add accessors by subclassing; a new image key needs a method here or a
 * direct lookup through getImgSource.
 */
public final class BaseImgSource {
    /**
     * Keyed by JSON property name, holding the value's string form; it starts empty and nothing in
     * this class clears or replaces it, so it only grows or has values overwritten.
     */
    private Map<String, String> imgSource = new HashMap<>();

    /**
     * Copies each top-level property of obj into the table without clearing it first, so this
     * merges rather than resets. Nested objects and arrays are not walked: each is stored whole,
     * as its string form, under its own key. A null obj throws on obj.keys() before any entry is
     * written.
     */
    public void parseJsonObject(JSONObject obj) {
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            // optString converts non-string values to text, so a number sent for a key is stored
            // and later returned as text rather than failing.
            imgSource.put(k, obj.optString(k));
        }
    }

    /**
     * Returns the live table, not a copy, so a caller's put or remove changes what every accessor
     * below returns.
     */
    public Map<String, String> getImgSource() {
        return this.imgSource;
    }

    // buy_n_send_m begin
    public String giftBackgroundAtBuyNSendM(int index) {
        // Cycles through the three gift backgrounds by index modulo 3, so a list of any length
        // repeats them in the order 0, 1, 2: index 4 gives 4 % 3 = 1 and the _1 key, and index 6
        // gives 0 and the _0 key.
        String key;
        switch (index % 3) {
            case 1:
                key = "buy_n_send_m_gift_background_1";
                break;
            case 2:
                key = "buy_n_send_m_gift_background_2";
                break;
            // Takes remainder 0 and every negative remainder, since Java's % keeps the sign of
            // index: -1 % 3 is -1 and -2 % 3 is -2, which match no case, so every negative index
            // reads the _0 key.
            default:
                key = "buy_n_send_m_gift_background_0";
                break;
        }
        // Null when the chosen background key was never parsed; there is no fallback to another of
        // the three.
        return imgSource.get(key);
    }

    /**
     * Like the rest of the buy_n_send_m block, this reads the key spelled exactly as the method
     * name. Renaming the method leaves the JSON key it needs unchanged, and a missing key yields
     * null.
     */
    public String buy_n_send_m_button_bg() {
        return imgSource.get("buy_n_send_m_button_bg");
    }

    public String buy_n_send_m_big_background() {
        return imgSource.get("buy_n_send_m_big_background");
    }

    public String buy_n_send_m_big_mask_layer() {
        return imgSource.get("buy_n_send_m_big_mask_layer");
    }

    public String buy_n_send_m_time_background() {
        return imgSource.get("buy_n_send_m_time_background");
    }

    public String buy_n_send_m_time_hourglass() {
        return imgSource.get("buy_n_send_m_time_hourglass");
    }

    public String buy_n_send_m_question_mark() {
        return imgSource.get("buy_n_send_m_question_mark");
    }

    public String buy_n_send_m_small_mask_layer() {
        return imgSource.get("buy_n_send_m_small_mask_layer");
    }

    /**
     * A key of its own, unrelated to buy_n_send_m_small_mask_layer at lookup time; no index
     * chooses this _1 suffix, unlike the gift backgrounds.
     */
    public String buy_n_send_m_small_mask_layer_1() {
        return imgSource.get("buy_n_send_m_small_mask_layer_1");
    }

    public String buy_n_send_m_back_button() {
        return imgSource.get("buy_n_send_m_back_button");
    }

    public String buy_n_send_m_banner() {
        return imgSource.get("buy_n_send_m_banner");
    }

    public String buy_n_send_m_banner_bg() {
        return imgSource.get("buy_n_send_m_banner_bg");
    }

    public String buy_n_send_m_button() {
        return imgSource.get("buy_n_send_m_button");
    }

    public String buy_n_send_m_package_background() {
        return imgSource.get("buy_n_send_m_package_background");
    }
    // buy_n_send_m end


    // single_group_sales begin
    public String single_group_sales_background_border() {
        // The single_group_sales block follows the same one-key lookup. Its only gift background
        // is the _0 key, read directly, with no index-based choice as in
        // giftBackgroundAtBuyNSendM.
        return imgSource.get("single_group_sales_background_border");
    }

    public String single_group_sales_big_background() {
        return imgSource.get("single_group_sales_big_background");
    }

    public String single_group_sales_gift_background_0() {
        return imgSource.get("single_group_sales_gift_background_0");
    }

    public String single_group_sales_package_background() {
        return imgSource.get("single_group_sales_package_background");
    }

    public String single_group_sales_discount_background() {
        return imgSource.get("single_group_sales_discount_background");
    }

    public String single_group_sales_button_bg() {
        return imgSource.get("single_group_sales_button_bg");
    }

    public String single_group_sales_button_left() {
        return imgSource.get("single_group_sales_button_left");
    }

    public String single_group_sales_button_right() {
        return imgSource.get("single_group_sales_button_right");
    }

    public String single_group_sales_time_hourglass() {
        return imgSource.get("single_group_sales_time_hourglass");
    }
    // single_group_sales end


    // optional_package begin
    public String[] optional_package_good_box() {
        // Builds a fresh two-element array on each call, with the _open key at index 0 and the
        // _close key at index 1. Either slot is null when its key is missing, so callers must
        // check each element, not only the array.
        return new String[]{
                imgSource.get("optional_package_good_box_open"),
                imgSource.get("optional_package_good_box_close")
        };
    }

    public String[] optional_package_excellent_box() {
        // Same open-then-close layout as the good box; the four box accessors differ only in the
        // tier word inside their keys.
        return new String[]{
                imgSource.get("optional_package_excellent_box_open"),
                imgSource.get("optional_package_excellent_box_close")
        };
    }

    public String[] optional_package_epic_box() {
        return new String[]{
                imgSource.get("optional_package_epic_box_open"),
                imgSource.get("optional_package_epic_box_close")
        };
    }

    public String[] optional_package_legend_box() {
        return new String[]{
                imgSource.get("optional_package_legend_box_open"),
                imgSource.get("optional_package_legend_box_close")
        };
    }

    /**
     * From here on, each optional_package accessor returns a single string read from one key.
     */
    public String optional_package_button_bg() {
        return imgSource.get("optional_package_button_bg");
    }

    public String optional_package_box_selected() {
        return imgSource.get("optional_package_box_selected");
    }

    public String optional_package_big_background() {
        return imgSource.get("optional_package_big_background");
    }

    public String optional_package_plus() {
        return imgSource.get("optional_package_plus");
    }

    /**
     * The key is read under this exact glod spelling, so the JSON must use that spelling too.
     */
    public String optional_package_glod() {
        return imgSource.get("optional_package_glod");
    }

    /**
     * receive and received are separate keys; neither accessor falls back to the other when its
     * key is absent.
     */
    public String optional_package_free_box_receive() {
        return imgSource.get("optional_package_free_box_receive");
    }

    public String optional_package_free_box_received() {
        return imgSource.get("optional_package_free_box_received");
    }

    public String optional_package_free_box_receive_bg() {
        return imgSource.get("optional_package_free_box_receive_bg");
    }

    public String optional_package_free_txt_receive_bg() {
        return imgSource.get("optional_package_free_txt_receive_bg");
    }

    public String optional_package_line() {
        return imgSource.get("optional_package_line");
    }

    public String optional_package_discount_background() {
        return imgSource.get("optional_package_discount_background");
    }

    public String optional_package_option_red_bg() {
        return imgSource.get("optional_package_option_red_bg");
    }

    public String optional_package_option_blue_bg() {
        return imgSource.get("optional_package_option_blue_bg");
    }

    public String optional_package_option_orange_bg() {
        return imgSource.get("optional_package_option_orange_bg");
    }

    public String optional_package_purchased_bg() {
        return imgSource.get("optional_package_purchased_bg");
    }

    /**
     * Reads a key with the goog spelling, while optional_package_good_box reads keys spelled good,
     * so the images for that tier come from keys with both spellings.
     */
    public String optional_package_goog_txt_bg() {
        return imgSource.get("optional_package_goog_txt_bg");
    }

    public String optional_package_excellent_txt_bg() {
        return imgSource.get("optional_package_excellent_txt_bg");
    }

    public String optional_package_epic_txt_bg() {
        return imgSource.get("optional_package_epic_txt_bg");
    }

    public String optional_package_legend_txt_bg() {
        return imgSource.get("optional_package_legend_txt_bg");
    }

    public String optional_package_time_hourglass() {
        return imgSource.get("optional_package_time_hourglass");
    }
    // optional_package end


    // accumulated_spend_n begin
    public String accumulated_spend_n_button_bg() {
        // In the accumulated_spend_n block, each method reads one literal key and returns null
        // when it is absent.
        return imgSource.get("accumulated_spend_n_button_bg");
    }

    public String accumulated_spend_n_bottom_bg() {
        return imgSource.get("accumulated_spend_n_bottom_bg");
    }

    /**
     * Only an open box image exists here; unlike the optional_package boxes, there is no paired
     * close key.
     */
    public String accumulated_spend_n_box_open() {
        return imgSource.get("accumulated_spend_n_box_open");
    }

    public String accumulated_spend_n_progress_bar_bg() {
        return imgSource.get("accumulated_spend_n_progress_bar_bg");
    }

    public String accumulated_spend_n_progress_bar_top() {
        return imgSource.get("accumulated_spend_n_progress_bar_top");
    }

    public String accumulated_spend_n_free_box_receive() {
        return imgSource.get("accumulated_spend_n_free_box_receive");
    }

    public String accumulated_spend_n_free_box_received() {
        return imgSource.get("accumulated_spend_n_free_box_received");
    }

    public String accumulated_spend_n_free_box_receive_bg() {
        return imgSource.get("accumulated_spend_n_free_box_receive_bg");
    }

    public String accumulated_spend_n_free_txt_receive_bg() {
        return imgSource.get("accumulated_spend_n_free_txt_receive_bg");
    }

    public String accumulated_spend_n_time_hourglass() {
        return imgSource.get("accumulated_spend_n_time_hourglass");
    }

    public String accumulated_spend_n_question_mark() {
        return imgSource.get("accumulated_spend_n_question_mark");
    }

    public String accumulated_spend_n_selected_box_normal() {
        return imgSource.get("accumulated_spend_n_selected_box_normal");
    }

    public String accumulated_spend_n_selected_box_light() {
        return imgSource.get("accumulated_spend_n_selected_box_light");
    }

    public String accumulated_spend_n_selected_box_bg() {
        return imgSource.get("accumulated_spend_n_selected_box_bg");
    }

    public String accumulated_spend_n_middle_item_border() {
        return imgSource.get("accumulated_spend_n_middle_item_border");
    }

    /**
     * Unlike the method name, which says middle twice, the key read is
     * accumulated_spend_n_middle_item_bg; an entry named after the method would never be returned
     * here.
     */
    public String accumulated_spend_n_middle_middle_item_bg() {
        return imgSource.get("accumulated_spend_n_middle_item_bg");
    }

    public String accumulated_spend_n_big_mask_layer() {
        return imgSource.get("accumulated_spend_n_big_mask_layer");
    }

    public String accumulated_spend_n_item_tips() {
        return imgSource.get("accumulated_spend_n_item_tips");
    }

    public String accumulated_spend_n_box_selected() {
        return imgSource.get("accumulated_spend_n_box_selected");
    }

    public String accumulated_spend_n_back_button() {
        return imgSource.get("accumulated_spend_n_back_button");
    }
    // accumulated_spend_n end


    // first_charge begin
    public String first_charge_button_bg() {
        // The first_charge block keeps the same pattern. first_charge_button_left and
        // first_charge_button_right are independent keys, so one side can be present while the
        // other is null.
        return imgSource.get("first_charge_button_bg");
    }

    public String first_charge_big_background() {
        return imgSource.get("first_charge_big_background");
    }

    public String first_charge_item_bg() {
        return imgSource.get("first_charge_item_bg");
    }

    public String first_charge_hero_name() {
        return imgSource.get("first_charge_hero_name");
    }

    public String first_charge_package_background() {
        return imgSource.get("first_charge_package_background");
    }

    public String first_charge_plus_sign() {
        return imgSource.get("first_charge_plus_sign");
    }

    public String first_charge_recommend_box() {
        return imgSource.get("first_charge_recommend_box");
    }

    public String first_charge_bottom_cover() {
        return imgSource.get("first_charge_bottom_cover");
    }

    public String first_charge_tips_bg() {
        return imgSource.get("first_charge_tips_bg");
    }

    public String first_charge_button_right() {
        return imgSource.get("first_charge_button_right");
    }

    public String first_charge_button_left() {
        return imgSource.get("first_charge_button_left");
    }

    public String first_charge_light() {
        return imgSource.get("first_charge_light");
    }
    // first_charge end


    // daily_package begin
    public String daily_package_banner() {
        // In the daily_package block, the two free box states are separate single-string
        // accessors, unlike the optional_package boxes, which return an open/close pair.
        return imgSource.get("daily_package_banner");
    }

    public String daily_package_cavalry() {
        return imgSource.get("daily_package_cavalry");
    }

    public String daily_package_countdown() {
        return imgSource.get("daily_package_countdown");
    }

    public String daily_package_discount() {
        return imgSource.get("daily_package_discount");
    }

    public String daily_package_free_box_close() {
        return imgSource.get("daily_package_free_box_close");
    }

    public String daily_package_free_box_open() {
        return imgSource.get("daily_package_free_box_open");
    }

    public String daily_package_hero_bg() {
        return imgSource.get("daily_package_hero_bg");
    }

    public String daily_package_hero_txt_bg() {
        return imgSource.get("daily_package_hero_txt_bg");
    }

    public String daily_package_hero() {
        return imgSource.get("daily_package_hero");
    }

    public String daily_package_item_blue_bg() {
        return imgSource.get("daily_package_item_blue_bg");
    }

    public String daily_package_item_green_bg() {
        return imgSource.get("daily_package_item_green_bg");
    }

    public String daily_package_item_red_bg() {
        return imgSource.get("daily_package_item_red_bg");
    }

    public String daily_package_skill_icon() {
        return imgSource.get("daily_package_skill_icon");
    }

    public String daily_package_txt_bg() {
        return imgSource.get("daily_package_txt_bg");
    }
    // daily_package end


    // supply_package begin
    public String supply_package_banner() {
        // In the supply_package block, each method reads one literal key with no fallback.
        return imgSource.get("supply_package_banner");
    }

    public String supply_package_button_buy() {
        return imgSource.get("supply_package_button_buy");
    }

    public String supply_package_button_send() {
        return imgSource.get("supply_package_button_send");
    }

    public String supply_package_exc_point() {
        return imgSource.get("supply_package_exc_point");
    }

    public String supply_package_small_item_bg() {
        return imgSource.get("supply_package_small_item_bg");
    }

    public String supply_package_small_middle_bg() {
        return imgSource.get("supply_package_small_middle_bg");
    }

    public String supply_package_gold() {
        return imgSource.get("supply_package_gold");
    }

    public String supply_package_hourglass() {
        return imgSource.get("supply_package_hourglass");
    }

    public String supply_package_tips_bg() {
        return imgSource.get("supply_package_tips_bg");
    }
    // supply_package end


    // growth_fund begin
    public String growth_fund_banner() {
        // In the growth_fund block, left_bright and left_dark are separate keys and nothing here
        // picks between them, so that choice belongs to the caller.
        return imgSource.get("growth_fund_banner");
    }

    public String growth_fund_button_bg() {
        return imgSource.get("growth_fund_button_bg");
    }

    public String growth_fund_border() {
        return imgSource.get("growth_fund_border");
    }

    public String growth_fund_cover() {
        return imgSource.get("growth_fund_cover");
    }

    public String growth_fund_left_bright() {
        return imgSource.get("growth_fund_left_bright");
    }

    public String growth_fund_left_dark() {
        return imgSource.get("growth_fund_left_dark");
    }

    public String growth_fund_button_receive() {
        return imgSource.get("growth_fund_button_receive");
    }

    public String growth_fund_button_done() {
        return imgSource.get("growth_fund_button_done");
    }

    public String growth_fund_package_background() {
        return imgSource.get("growth_fund_package_background");
    }

    public String growth_fund_middle_bg() {
        return imgSource.get("growth_fund_middle_bg");
    }

    public String growth_fund_gold() {
        return imgSource.get("growth_fund_gold");
    }
    // growth_fund end


    // mystery_store begin
    public String mystery_store_package_bg() {
        // The mystery_store block reads plain single keys like the other blocks.
        return imgSource.get("mystery_store_package_bg");
    }

    public String mystery_store_title_bg() {
        return imgSource.get("mystery_store_title_bg");
    }

    public String mystery_store_discount() {
        return imgSource.get("mystery_store_discount");
    }

    public String mystery_store_button_bg() {
        return imgSource.get("mystery_store_button_bg");
    }

    public String mystery_store_discount_gold() {
        // The gold, silver and copper discount images are three independent keys with no shared
        // lookup; another tier needs another accessor or a direct getImgSource lookup.
        return imgSource.get("mystery_store_discount_gold");
    }


    public String mystery_store_discount_silver() {
        return imgSource.get("mystery_store_discount_silver");
    }


    public String mystery_store_discount_copper() {
        return imgSource.get("mystery_store_discount_copper");
    }
    // mystery_store end


    // black_mystery_store begin
    public String black_mystery_store_package_bg() {
        // Mirrors the first four mystery_store accessors with a black_ prefix on each key; neither
        // store falls back to the other's images when a key is missing.
        return imgSource.get("black_mystery_store_package_bg");
    }

    public String black_mystery_store_title_bg() {
        return imgSource.get("black_mystery_store_title_bg");
    }

    public String black_mystery_store_discount() {
        return imgSource.get("black_mystery_store_discount");
    }

    public String black_mystery_store_button_bg() {
        return imgSource.get("black_mystery_store_button_bg");
    }
    // black_mystery_store end

}
