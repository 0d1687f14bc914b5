/*
 * Captures one coupon's fields from JSON as strings, read once at construction and never parsed
 * further.
 */
package com.lorlabex.giftstore.data;

import org.json.JSONObject;

public class Coupon {
    private String coupon_item_id;
    private String buffer_type;
    private String pay_id;
    private String start_time;
    private String end_time;
    private String nums;
    public String icon;

    /**
     * optString gives an empty string for a missing field, so a partial object still builds a
     * Coupon; a null json throws.
     */
    public Coupon(JSONObject json) {
        this.coupon_item_id = json.optString("coupon_item_id");
        this.icon = json.optString("icon");
        this.buffer_type = json.optString("buffer_type");
        this.pay_id = json.optString("pay_id");
        this.start_time = json.optString("start_time");
        this.end_time = json.optString("end_time");
        this.nums = json.optString("nums");
    }
}
