/*
 * Keeps the current limited-time and permanent coupons, which updateGameCoupon replaces together,
 * and derives display text and icon keys from them. getCouponText writes a localized message or a
 * countdown into the caller's StringBuilder and returns a code for the case taken.
 * getCouponIconKey maps a pay id to an icon key, checking the permanent coupon first. Before any
 * update both coupons are null, so the text code is 0 with empty text and the icon key is null.
 */
package com.lorlabex.giftstore.data;

import android.text.TextUtils;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import org.json.JSONObject;

public class GameCouponManage {
    private GameCoupon limited_time_coupon;
    private GameCoupon permanent_coupon;
    public GameCouponManage() {
    }

    /**
     * Each call replaces both coupons: a key missing from object, or a null object, clears that
     * coupon rather than keeping the old one.
     */
    public void updateGameCoupon(JSONObject object) {
        if (object != null) {
            JSONObject limited_time_coupon = object.optJSONObject("limited_time_coupon");
            JSONObject temporary_coupon = object.optJSONObject("permanent_coupon");
            if (limited_time_coupon != null) {
                this.limited_time_coupon = new GameCoupon(limited_time_coupon);
            } else {
                this.limited_time_coupon = null;
            }
            if (temporary_coupon != null) {
                permanent_coupon = new GameCoupon(temporary_coupon);
            } else {
                permanent_coupon = null;
            }
        } else {
            this.limited_time_coupon = null;
            permanent_coupon = null;
        }
    }

    /**
     * Clears s, then returns 3 when either coupon has rec_status 0, or 2 with a countdown while
     * the limited coupon has not reached end_times. Otherwise it returns 0, 1, 4 or 5 with the
     * claimed text, or 4 for a permanent coupon with rec_status 1, or 0 with s empty.
     */
    public int getCouponText(StringBuilder s) {
        s.setLength(0);
        int i = 0;
        if (limited_time_coupon != null && limited_time_coupon.rec_status == 0) {
            i = 1;
        }

        if (permanent_coupon != null && permanent_coupon.rec_status == 0) {
            i++;
        }

        // 有可领取的优惠券
        if (i > 0) {
            s.append(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__optional_can_claim"));
            return 3;
        }

        // 限时劵倒计时
        if (limited_time_coupon != null && limited_time_coupon.end_times > 0) {
            // Example: currentTimeStamp 5,000,000 gives now 5000; with end_times 8600, the
            // difference 3600 goes to Util.conversion.
            long now = KGGiftStore.get().getConfig().currentTimeStamp / 1000;
            if (limited_time_coupon.end_times > 0 && limited_time_coupon.end_times > now) {
                Util.conversion(s, (int)(limited_time_coupon.end_times - now), 60);
                return 2;
            } else {
                // 限时卷领取完了
                s.append(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__optional_claimed"));
                // An end_times exactly equal to now gives 1 or 5, and a past one gives 0 or 4; the
                // second value of each pair applies when a permanent coupon also exists.
                if (limited_time_coupon.end_times == now) {
                    return permanent_coupon != null ? 5 : 1;
                }
                return permanent_coupon != null ? 4 : 0;
            }
        } else if (permanent_coupon != null && permanent_coupon.rec_status == 1) {
            s.append(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__optional_claimed"));
            return 4;
        }
        return 0;
    }

    /**
     * 生成图标的key: item_christmas_pay_bonus_x[倍数]_event_[序号]
     * @param payId 支付 id
     * @return 没有匹配的优惠券时返回 null
     */
    public String getCouponIconKey(String payId) {
        boolean selectedPermanent = false;
        int permanentMultiple = 2;
        // A permanent coupon with an empty payId matches any payId; a non-empty one matches only
        // an equal payId.
        if (permanent_coupon != null && permanent_coupon.payId != null) {
            if (!TextUtils.isEmpty(permanent_coupon.payId)) {
                selectedPermanent = permanent_coupon.payId.equals(payId);
            } else {
                selectedPermanent = true;
            }
            permanentMultiple = permanent_coupon.multiple;
        }

        boolean selectedLimitedTime = false;
        int limitedTimeMultiple = 2;
        // Checked only when the permanent coupon did not match, so the permanent coupon wins when
        // both match.
        if (!selectedPermanent && limited_time_coupon != null && limited_time_coupon.payId != null) {
            if (!TextUtils.isEmpty(limited_time_coupon.payId)) {
                selectedLimitedTime = limited_time_coupon.payId.equals(payId);
            } else {
                selectedLimitedTime = true;
            }
            limitedTimeMultiple = limited_time_coupon.multiple;
        }

        String k = "item_christmas_pay_bonus_x%s_event_%s";
        if (selectedPermanent) {
            // 永久劵图标
            switch (payId) {
                case "com.obterex.koa.gold0":
                    // The event number is the gold suffix plus one. Example: a permanent multiple
                    // of 3 with the pay id ending in gold2 gives
                    // item_christmas_pay_bonus_x3_event_3.
                    return String.format(k, permanentMultiple, 1);
                case "com.obterex.koa.gold1":
                    return String.format(k, permanentMultiple, 2);
                case "com.obterex.koa.gold2":
                    return String.format(k, permanentMultiple, 3);
                case "com.obterex.koa.gold3":
                    return String.format(k, permanentMultiple, 4);
                case "com.obterex.koa.gold4":
                    return String.format(k, permanentMultiple, 5);
                case "com.obterex.koa.gold5":
                    return String.format(k, permanentMultiple, 6);
            }
        } else if (selectedLimitedTime) {
            // 限时劵图标
            switch (payId) {
                case "com.obterex.koa.gold0":
                    return String.format(k, limitedTimeMultiple, 1);
                case "com.obterex.koa.gold1":
                    return String.format(k, limitedTimeMultiple, 2);
                case "com.obterex.koa.gold2":
                    return String.format(k, limitedTimeMultiple, 3);
                case "com.obterex.koa.gold3":
                    return String.format(k, limitedTimeMultiple, 4);
                case "com.obterex.koa.gold4":
                    return String.format(k, limitedTimeMultiple, 5);
                case "com.obterex.koa.gold5":
                    return String.format(k, limitedTimeMultiple, 6);
            }
        } else {
            return null;
        }
        // Reached when a coupon matched but payId is none of the six gold ids; this fixed key
        // ignores the coupon's multiple.
        return "item_christmas_pay_bonus_x2_event_0";
    }

}
