/*
 * Holds one prize entry read from JSON and turns its numeric tiers into display text, colors and
 * images. parseJsonObject copies each field with opt* reads, so an absent key becomes 0 or an
 * empty string. parseJsonArray builds lists from it and can drop entries whose chance is not
 * positive. getItemPropMsgSpan combines chance, the min/max amount, the name and, when configured,
 * chanceRate into a localized sentence, then colors marked text white and the name with
 * getQualityColor. The quality value also selects a frame image through defQualityImg and a frame
 * animation through getQualityAnimation.
 */
package com.lorlabex.giftstore.data;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.animation.AnimationUtil;
import com.lorlabex.giftstore.utils.SpanUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemPropInfo {

    /**
     * Tier from 1 to 6 that picks the chance wording in getItemPropMsgSpan; parseJsonArray treats
     * 0 or below as not drawable when asked to filter.
     */
    private int     chance;
    private String  item_id;
    /**
     * The amount is shown as one number when min equals max, and as "min-max" otherwise.
     */
    private int     min_value;
    private int     max_value;
    private String  name;
    private String  image;
    private String  image_chip;
    private String  image_quality;
    /**
     * Rarity index that drives getQualityColor, both defQualityImg overloads and
     * getQualityAnimation; each of them maps out-of-range values to its own fallback.
     */
    private int     quality;
    /**
     * Compared against the two hero card type constants in defQualityImg(boolean).
     */
    private String  type;
    /**
     * Read from the "chance_rate" key; when non-empty and the store config enables specific
     * probabilities, it replaces the tier wording.
     */
    private String  chanceRate;
    private String  desc;
    private String  nums;

    /**
     * Uses only opt* getters, so a missing key never throws. Strings fall back to an empty string
     * and ints to 0, which for chance means parseJsonArray(..., true) filters the entry out.
     */
    public static ItemPropInfo parseJsonObject(JSONObject jsonObject) {
        ItemPropInfo info = new ItemPropInfo();
        info.chance = jsonObject.optInt("chance");
        info.item_id = jsonObject.optString("item_id");
        info.min_value = jsonObject.optInt("min_value");
        info.max_value = jsonObject.optInt("max_value");
        info.name = jsonObject.optString("name");
        info.image = jsonObject.optString("image");
        info.image_chip = jsonObject.optString("image_chip");
        info.image_quality = jsonObject.optString("image_quality");
        info.quality = jsonObject.optInt("quality");
        info.type = jsonObject.optString("type");
        info.chanceRate = jsonObject.optString("chance_rate");
        info.desc = jsonObject.optString("desc");
        info.nums = jsonObject.optString("nums");
        return info;
    }

    /**
     * A null array yields an empty list rather than null. getJSONObject throws if any element is
     * not an object, which aborts the whole parse. With checkChance true, entries whose chance is
     * 0 or negative are skipped, including those missing the key; the remaining entries keep their
     * order.
     */
    public static List<ItemPropInfo> parseJsonArray(JSONArray jsonArray, boolean checkChance) throws Exception {

        final List<ItemPropInfo> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                ItemPropInfo info = parseJsonObject(jsonArray.getJSONObject(i));
                if (checkChance) {
                    if (info.chance > 0)
                        list.add(info);
                } else {
                    list.add(info);
                }
            }
        }
        return list;
    }

    public int getChance() {
        return chance;
    }

    public String getItem_id() {
        return item_id;
    }

    public int getMin_value() {
        return min_value;
    }

    public int getMax_value() {
        return max_value;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getImage_chip() {
        return image_chip;
    }

    public String getImage_quality() {
        return image_quality;
    }

    public int getQuality() {
        return quality;
    }

    public String getNums() {
        return nums;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Builds the display sentence in three stages: pick a template, fill its placeholders, then
     * strip the {color} markers and apply color spans. String and color resources come through
     * KGTools.getActivity().
     */
    public Spannable getItemPropMsgSpan() {
        String msg;
        final Activity  activity = KGTools.getActivity();
        // Tiers 1-5 each have their own string; 6 and any other value, including 0, use the
        // definite-chance wording.
        switch (chance) {
            case 1:
                msg = UIUtil.getString(activity, "kg_gift_store__very_low_chance");
                break;
            case 2:
                msg = UIUtil.getString(activity, "kg_gift_store__low_chance");
                break;
            case 3:
                msg = UIUtil.getString(activity, "kg_gift_store__medium_chance");
                break;
            case 4:
                msg = UIUtil.getString(activity, "kg_gift_store__high_chance");
                break;
            case 5:
                msg = UIUtil.getString(activity, "kg_gift_store__very_high_chance");
                break;
            case 6:
                msg = UIUtil.getString(activity, "kg_gift_store__definite_chance");
                break;
            default:
                msg = UIUtil.getString(activity, "kg_gift_store__definite_chance");
                break;
        }

        String min_val;
        // For example, min 5 and max 5 give "5", while min 1 and max 3 give "1-3".
        if (min_value == max_value) {
            min_val = min_value + "";
        } else {
            min_val = min_value + "-" + max_value;
        }
        // The configured-probability template takes three values ({0} rate, {1} amount, {2} name)
        // and overrides the tier wording picked above. Otherwise the tier template receives only
        // the amount and the name.
        if (!TextUtils.isEmpty(chanceRate) && KGGiftStore.get().getConfig() != null && KGGiftStore.get().getConfig().isShowSpecificProbability) {

            msg = UIUtil.getString(activity, "kg_gift_store__darkness_megalosaurus");
            msg = SpanUtil.format(msg, new String[]{"{0}", "{1}", "{2}"}, chanceRate, min_val, name);
        } else {
            msg = SpanUtil.format(msg, new String[]{"{0}", "{1}"}, min_val, name);
        }

        // Marker positions are taken from the filled text while the markers are still present, so
        // they must be read before the next format call removes them.
        int color_start = msg.indexOf("{color}");
        int color_end = msg.indexOf("{/color}");

        // Removing the 7-character "{color}" tag shifts everything after it to the left, hence the
        // end adjustment below. Example: "ab{color}cd{/color}" gives start 2 and end 11; after
        // stripping, the text is "abcd", the end is 11 - 7 = 4, and "cd" at 2..4 is highlighted.
        msg = SpanUtil.format(msg, new String[]{"{color}", "{/color}"}, "", "");

        // 计算新的最后范围
        color_end = color_end - "{color}".length();

        SpannableString spanString = new SpannableString(msg);

        // Skips the white span when the template has no opening marker or when the adjusted end
        // falls before the start.
        if (color_start != -1 && color_end >= color_start) {
            ForegroundColorSpan span3 = new ForegroundColorSpan(Color.WHITE);
            spanString.setSpan(span3, color_start, color_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Only the first occurrence of the name in the final text gets the quality color.
        int start = msg.indexOf(name);
        int end = start + name.length();
        ForegroundColorSpan span3 = new ForegroundColorSpan(getQualityColor());
        spanString.setSpan(span3, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString;
    }

    /**
     * Qualities 0-6 each map to their own color resource; anything else reuses the quality 0
     * color.
     */
    public int getQualityColor() {
        final Activity activity = KGTools.getActivity();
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
    private static final String HERO_CARD = "parliament_hero_card";
    private static final String HERO_CARD_CHIP = "parliament_hero_card_chip";
    /**
     * Hero artwork is used only when the caller asks for it and type is one of the two hero card
     * types. Within it, qualities 2-5 have their own image and every other value, including 0 and
     * 6 or more, gets the quality 1 image. All other items fall back to defQualityImg().
     */
    public String defQualityImg(boolean isHeroCard) {
        if (isHeroCard && (HERO_CARD.equals(type) || HERO_CARD_CHIP.equals(type))) {
            switch (quality) {
                case 2 :
                    return "android_asset://kg-gift-store/sdk__props_hero_quality_2.png";
                case 3 :
                    return "android_asset://kg-gift-store/sdk__props_hero_quality_3.png";
                case 4 :
                    return "android_asset://kg-gift-store/sdk__props_hero_quality_4.png";
                case 5 :
                    return "android_asset://kg-gift-store/sdk__props_hero_quality_5.png";
                default:
                    return "android_asset://kg-gift-store/sdk__props_hero_quality_1.png";
            }
        } else {
            return defQualityImg();
        }
    }

    /**
     * Qualities 1-8 have dedicated asset paths; 0, negatives and values above 8 use the quality 0
     * image.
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
            default:
                return "android_asset://kg-gift-store/sdk__props_quality_0.png";
        }
    }

    /**
     * Returns null for quality 0 or any value outside 1-8, so callers must check the result before
     * starting the animation.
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
            default:
                return null;
        }
    }

}
