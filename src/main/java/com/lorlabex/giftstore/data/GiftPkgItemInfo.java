/*
 * Describes one item inside a package. parseJsonObject keeps the raw JSON in originData and copies
 * the fields the store displays, including three optional ItemPropInfo lists. The quality number
 * drives the colour, default frame image and animation chosen by the lookup methods, and each
 * method has its own fallback for values outside its cases. toJsonObject returns the stored raw
 * JSON, so serializing reproduces every key that was received, including keys not parsed into
 * fields.
 */
package com.lorlabex.giftstore.data;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;

import com.lorlabex.giftstore.animation.AnimationUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftPkgItemInfo {
    /**
     * These type values switch defQualityImg to the hero frame set when hero styling is requested.
     */
    private static final String HERO_CARD = "parliament_hero_card"; //英雄卡
    private static final String HERO_CARD_CHIP = "parliament_hero_card_chip";//英雄卡碎片

    // data start
    public String itemId;
    public String      nums;            // 数量
    public int         quality;         // 品质、等级
    public String      type;
    public String name;
    public String desc;
    private String imgQuality;
    private String img;
    private String imgChip;
    public int tips;

    private List<ItemPropInfo> itemPropInfos;
    private List<ItemPropInfo> alliance_gift; //结盟礼包
    private List<ItemPropInfo> altar_summon;
    public int sendNums;
    public String bannerText;
    public String imageCorner;


    // data start, parsed from json
    public JSONObject originData;

    public void parseJsonObject(JSONObject jdata) throws Exception {
        // Stored before anything else is read, so a throw on the required item_id still leaves
        // originData set.
        originData = jdata;
        itemId = jdata.getString("item_id");
        imgQuality = jdata.optString("image_quality");
        img = jdata.optString("image");
        imgChip = jdata.optString("image_chip");
        nums = jdata.optString("nums");
        quality = jdata.optInt("quality");
        name = jdata.optString("name");
        desc = jdata.optString("desc");
        type = jdata.optString("type");
        tips=jdata.optInt("tips");
        bannerText = jdata.optString("banner_text", "");
        imageCorner = jdata.optString("image_corner", "");
        sendNums = jdata.optInt("send_nums", 0);

        // The rate list is parsed with true and the other two lists with false;
        // ItemPropInfo.parseJsonArray decides what that flag changes.
        itemPropInfos = ItemPropInfo.parseJsonArray(jdata.optJSONArray("rate"), true);

        JSONArray jaAttrs = jdata.optJSONArray("alliance_gift");//结盟礼包
        alliance_gift = ItemPropInfo.parseJsonArray(jaAttrs, false);

        JSONArray jaAltar = jdata.optJSONArray("altar_summon");
        altar_summon = ItemPropInfo.parseJsonArray(jaAltar, false);

    }

    /**
     * True only when nums is numerically greater than sendNums, with empty or null nums counted as
     * 0. For example, nums "10" with sendNums 3 gives true, and "3" with 3 gives false. A
     * non-numeric nums makes the BigDecimal constructor throw NumberFormatException.
     */
    public boolean isShowSend(){
        final String zero = "0";
        String seNums = TextUtils.isEmpty(nums) ? zero : nums;
        BigDecimal num = new BigDecimal(seNums);
        BigDecimal limit =  BigDecimal.valueOf(sendNums);
        if(num.compareTo(limit) > 0){
            return true;
        }
        return false;
    }

    public String imgQuality() {
        return imgQuality;
    }

    public String img() {
        return img;
    }

    public String imgChip() {
        return imgChip;
    }
    public List<ItemPropInfo> getItemPropInfos() {
        return itemPropInfos;
    }

    public List<ItemPropInfo> getAltar_summon() {
        return altar_summon;
    }

    public JSONObject toJsonObject(){
        // Returns the stored object itself, so changes to the result also change originData.
        // Before any parse, a new empty object is returned.
        return originData==null ? new JSONObject() : originData;
    }

    /**
     * Qualities 0 to 6 each map to their own colour resource. Anything else, including 7 and 8,
     * which do have frames and animations, falls back to the quality 0 colour.
     */
    public int getQualityColor() {
        Activity activity = KGTools.getActivity();
        switch (quality) {
            case 0:
                return UIUtil.getColor(activity, "sdk__quality_color_0");
            case 1:
                return UIUtil.getColor(activity, "sdk__quality_color_1");
            case 2:
                return UIUtil.getColor(activity, "sdk__quality_color_2");
            case 3:
                return UIUtil.getColor(activity, "sdk__quality_color_3");
            case 4:
                return UIUtil.getColor(activity, "sdk__quality_color_4");
            case 5:
                return UIUtil.getColor(activity, "sdk__quality_color_5");
            case 6:
                return UIUtil.getColor(activity, "sdk__quality_color_6");
            default:
                return UIUtil.getColor(activity, "sdk__quality_color_0");
        }
    }

    public String defQualityImg(boolean isHeroType) {
        // Hero frames apply only when isHeroType is true and type is one of the two hero card
        // values; otherwise the plain frame set is used.
        boolean isHeroBakDiff =isHeroType&&(HERO_CARD.equals(type)||HERO_CARD_CHIP.equals(type));
        if(isHeroBakDiff){
            switch (quality) {
                case 2:
                    return "android_asset://kg-gift-store/sdk__props_hero_quality_2.png";
                case 3:
                    return "android_asset://kg-gift-store/sdk__props_hero_quality_3.png";
                case 4:
                    return "android_asset://kg-gift-store/sdk__props_hero_quality_4.png";
                case 5:
                    return "android_asset://kg-gift-store/sdk__props_hero_quality_5.png";
                // Qualities 0 and 1, and anything above 5, use the hero quality 1 frame.
                default:
                    return "android_asset://kg-gift-store/sdk__props_hero_quality_1.png";
            }
        }else {
            return defQualityImg();
        }
    }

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
            // Quality 0, negative values and anything above 8 use the quality 0 frame.
            default:
                return "android_asset://kg-gift-store/sdk__props_quality_0.png";
        }
    }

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
            // There is no animation for quality 0 or out-of-range values, so callers get null and
            // must handle it.
            default:
                return null;
        }

    }

    public List<ItemPropInfo> getAlliance_gift() {
        return alliance_gift;
    }

    public void setAlliance_gift(List<ItemPropInfo> alliance_gift) {
        this.alliance_gift = alliance_gift;
    }

}
