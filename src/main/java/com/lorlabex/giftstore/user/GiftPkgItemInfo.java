/*
 * Describes one item in a gift package, read from JSON where only item_id is required, together
 * with its rate entries parsed by ItemPropInfo. Its integer quality selects a text color, a
 * default asset image and a frame animation. toJsonObject writes back the same keys
 * parseJsonObject reads.
 */
package com.lorlabex.giftstore.user;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;

import com.lorlabex.giftstore.animation.AnimationUtil;
import com.lorlabex.tools.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class GiftPkgItemInfo {

    public     String       itemId;

    private    String       imgQuality;

    private    String       img;

    private    String       imgChip;

    public     String       nums;

    public     String       desc;

    public     String       name;

    public     int          quality;

    private    List<ItemPropInfo> itemPropInfos;

    /**
     * Missing optional keys become empty text or 0. A missing rate array reaches parseJsonArray as
     * null and becomes an empty list, so itemPropInfos is non-null after a parse.
     */
    public void parseJsonObject(JSONObject jsonObject) throws Exception {
        itemId = jsonObject.getString("item_id");
        imgQuality = jsonObject.optString("image_quality");
        img = jsonObject.optString("image");
        imgChip = jsonObject.optString("image_chip");
        nums = jsonObject.optString("nums");
        quality = jsonObject.optInt("quality");
        name = jsonObject.optString("name");
        desc = jsonObject.optString("desc");
        itemPropInfos = ItemPropInfo.parseJsonArray(jsonObject.optJSONArray("rate"));
    }

    public String imgQuality() { return imgQuality; }

    public String img() { return img; }

    public String imgChip() {
        return imgChip;
    }

    public List<ItemPropInfo> getItemPropInfos() {
        return itemPropInfos;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "item_id", itemId);
        JsonUtil.put(json, "image_quality", imgQuality);
        JsonUtil.put(json, "image", img);
        JsonUtil.put(json, "image_chip", imgChip);
        JsonUtil.put(json, "nums", nums);
        JsonUtil.put(json, "quality", quality);
        JsonUtil.put(json, "name", name);
        JsonUtil.put(json, "desc", desc);
        // The rate value is passed as the ItemPropInfo list itself rather than as JSON objects, so
        // what lands under the key depends on JsonUtil.put.
        JsonUtil.put(json, "rate", itemPropInfos);

        return json;
    }

    /**
     * Qualities 1 to 6 each have their own color. 0, 7, 8 and any other value share the fallback
     * color, even though 7 and 8 have their own images and animations.
     */
    public int getQualityColor() {
        switch (quality) {
        case 1:
            return Color.rgb(0x33, 0x90, 0x25);
        case 2:
            return Color.rgb(0x39, 0x74, 0xa7);
        case 3:
            return Color.rgb(0xd2, 0x32, 0xf0);
        case 4:
            return Color.rgb(0xc9, 0x61, 0x01);
        case 5:
            return Color.rgb(0xc5, 0x92, 0x00);
        case 6:
            return Color.rgb(0xd4, 0x2a, 0x2a);
        case 0:
        default:
            return Color.rgb(0x86, 0x8a, 0x84);
        }
    }

    /**
     * Qualities 0 to 8 map to the matching bundled asset sdk__props_quality_N.png; values outside
     * that range fall back to the quality 0 image.
     */
    public String defQualityImg() {
        switch (quality) {
        case 1:
            return "android_asset://kg-gift-store/sdk__props_quality_1.png";
        case 2:
            return "android_asset://kg-gift-store/sdk__props_quality_2.png";
        case 3:
            return "android_asset://kg-gift-store/sdk__props_quality_3.png";
        case 4:
            return "android_asset://kg-gift-store/sdk__props_quality_4.png";
        case 5:
            return "android_asset://kg-gift-store/sdk__props_quality_5.png";
        case 6:
            return "android_asset://kg-gift-store/sdk__props_quality_6.png";
        case 7:
            return "android_asset://kg-gift-store/sdk__props_quality_7.png";
        case 8:
            return "android_asset://kg-gift-store/sdk__props_quality_8.png";
        case 0:
        default:
            return "android_asset://kg-gift-store/sdk__props_quality_0.png";
        }
    }

    /**
     * Only qualities 1 to 8 have an animation; 0 and anything else return null, so callers must
     * check for null.
     */
    public AnimationDrawable getQualityAnimation() {
        switch (quality) {
        case 1:
            return AnimationUtil.getQuality_1();
        case 2:
            return AnimationUtil.getQuality_2();
        case 3:
            return AnimationUtil.getQuality_3();
        case 4:
            return AnimationUtil.getQuality_4();
        case 5:
            return AnimationUtil.getQuality_5();
        case 6:
            return AnimationUtil.getQuality_6();
        case 7:
            return AnimationUtil.getQuality_7();
        case 8:
            return AnimationUtil.getQuality_8();
        }

        return null;
    }
}
