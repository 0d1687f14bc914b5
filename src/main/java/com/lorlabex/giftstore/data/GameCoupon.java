/*
 * Stores one coupon's payId, multiple, rec_status and end_times from JSON; rec_status and
 * end_times default to -1 when absent.
 */
package com.lorlabex.giftstore.data;

import org.json.JSONObject;

class GameCoupon {
    String payId;
    int multiple;
    int rec_status;
    long end_times;

    public GameCoupon(JSONObject o) {
        end_times = o.optLong("end_times", -1);
        rec_status = o.optInt("rec_status", -1);
        multiple = o.optInt("multiple");
        payId = o.optString("pay_id");
    }
}
