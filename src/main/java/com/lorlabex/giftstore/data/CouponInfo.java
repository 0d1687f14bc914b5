/*
 * Holds a coupon's count, multiple and item details parsed from JSON, and builds a colored hint
 * from them. The constructor reads the top-level numbers, and reads the item fields only when
 * item_info is present. getItemPropMsgSpan fills a localized template, then colors the text that
 * was between the color markers.
 */
package com.lorlabex.giftstore.data;

import android.graphics.Color;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;

import org.json.JSONObject;

public class CouponInfo {
    private int couponNum;
    private int multiple;
    private String image;
    private String imageQuality;
    private String name;
    private String desc;

    public CouponInfo(JSONObject obj) {
        // optInt yields 0 for a missing field, so 0 also stands for absent.
        couponNum = obj.optInt("coupon_num");
        multiple = obj.optInt("multiple");
        JSONObject item_info = obj.optJSONObject("item_info");
        // Without item_info, image, imageQuality, name and desc all stay null.
        if (item_info != null) {
            image = item_info.optString("image");
            imageQuality = item_info.optString("image_quality");
            name = item_info.optString("name");
            desc = item_info.optString("desc");
        }
    }

    public int getCouponNum() {
        return couponNum;
    }

    public void setCouponNum(int couponNum) {
        this.couponNum = couponNum;
    }

    public int getMultiple() {
        return multiple;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageQuality() {
        return imageQuality;
    }

    public void setImageQuality(String imageQuality) {
        this.imageQuality = imageQuality;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public SpannableString getItemPropMsgSpan() {
        String string = UIUtil.getString(KGTools.getActivity(), "kg_gift_store__activity_promotional_coupon_button_item_hint");
        string = StrUtil.format(string, "{0}", name);
        string = StrUtil.format(string, "{1}", String.valueOf(multiple));
        string = StrUtil.format(string, "{2}", name);
        int start = string.indexOf("{color}");
        int end = string.indexOf("{/color}");
        // Both marker positions are taken before the markers are removed. Example: in "Get
        // {color}x2{/color}", start is 4 and end is 13; after removal the text is "Get x2", and 13
        // - 7 = 6 ends the span right after x2.
        string = StrUtil.format(string, new String[]{"{color}", "{/color}"}, "", "");
        // "{color}" 被移除后结束位置前移 7 个字符
        end -= 7;

        SpannableString ss = new SpannableString(string);
        // Skips coloring when {color} is absent. If only {/color} is absent, end becomes -1 - 7 =
        // -8 and this check fails as well.
        if (start != -1 && end >= start) {
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF78C83D")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }
}
