/*
 * One rate entry of a gift item: a chance level, item id, quantity range, name, images and
 * quality, all read from JSON with lenient opt accessors. parseJsonArray turns a possibly absent
 * array into a list. getItemPropMsgSpan builds a localized message in which the chance phrase and
 * the item name are colored. The quality color and image tables match those in GiftPkgItemInfo.
 */
package com.lorlabex.giftstore.user;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemPropInfo {

    private int    chance;

    private String item_id;

    private int    min_value;

    private int    max_value;

    private String name;

    private String image;

    private String image_chip;

    private String image_quality;

    private int    quality;


    /**
     * Every key is read with an opt accessor, so missing keys give 0 or empty text and this method
     * does not throw on them.
     */
    public static ItemPropInfo parseJsonObject(JSONObject jsonObject) {
        ItemPropInfo itemPropInfo = new ItemPropInfo();
        itemPropInfo.chance = jsonObject.optInt("chance");
        itemPropInfo.item_id = jsonObject.optString("item_id");
        itemPropInfo.min_value = jsonObject.optInt("min_value");
        itemPropInfo.max_value = jsonObject.optInt("max_value");
        itemPropInfo.name = jsonObject.optString("name");
        itemPropInfo.image = jsonObject.optString("image");
        itemPropInfo.image_chip = jsonObject.optString("image_chip");
        itemPropInfo.image_quality = jsonObject.optString("image_quality");
        itemPropInfo.quality = jsonObject.optInt("quality");

        return itemPropInfo;
    }

    /**
     * A null array yields an empty list; an element that is not an object makes getJSONObject
     * throw and aborts the whole list.
     */
    public static List<ItemPropInfo> parseJsonArray(JSONArray jsonArray) throws Exception {
        List<ItemPropInfo> rets = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                rets.add(parseJsonObject(json));
            }
        }

        return rets;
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

    /**
     * Chance levels 1 to 5 each pick a template and a color for the chance phrase; 6 and every
     * other value use the definite-chance template and its color. Templates carry {0} for the
     * count, {1} for the name, and {color}…{/color} around the text to color.
     */
    public Spannable getItemPropMsgSpan() {

        Activity activity = KGTools.getActivity();

        String msg;
        ForegroundColorSpan chanceSpanColor;
        switch (chance) {
        case 1:
            msg = UIUtil.getString(activity, "kg_gift_store__very_low_chance");
            chanceSpanColor = new ForegroundColorSpan(
                    Color.parseColor("#E60E00"));
            break;
        case 2:
            msg = UIUtil.getString(activity, "kg_gift_store__low_chance");
            chanceSpanColor = new ForegroundColorSpan(
                    Color.parseColor("#D27100"));
            break;
        case 3:
            msg = UIUtil.getString(activity, "kg_gift_store__medium_chance");
            chanceSpanColor = new ForegroundColorSpan(
                    Color.parseColor("#A200A5"));
            break;
        case 4:
            msg = UIUtil.getString(activity, "kg_gift_store__high_chance");
            chanceSpanColor = new ForegroundColorSpan(
                    Color.parseColor("#017EC8"));
            break;
        case 5:
            msg = UIUtil.getString(activity, "kg_gift_store__very_high_chance");
            chanceSpanColor = new ForegroundColorSpan(
                    Color.parseColor("#437A0F"));
            break;
        case 6:
            msg = UIUtil.getString(activity, "kg_gift_store__definite_chance");
            chanceSpanColor = new ForegroundColorSpan(
                    Color.parseColor("#FFFFFF"));
            break;
        default:
            msg = UIUtil.getString(activity, "kg_gift_store__definite_chance");
            chanceSpanColor = new ForegroundColorSpan(
                    Color.parseColor("#FFFFFF"));
            break;
        }

		String groupCount;
		// Equal bounds print one number, otherwise a range: min 3 and max 3 give 3, while min 2
		// and max 5 give 2-5.
		if (min_value == max_value) {
			groupCount = min_value + "";
		} else {
			groupCount = min_value + "-" + max_value;
		}
		msg = StrUtil.format(msg, "{0}", groupCount);

		msg = StrUtil.format(msg, "{1}", name);
		// Marker positions are taken after {0} and {1} are filled but before the markers are
		// removed, so they still count the marker characters.
		int start = msg.indexOf("{color}");
		int end = msg.indexOf("{/color}");
		String replacement = "";
		msg = StrUtil.format(msg, new String[] { "{color}", "{/color}" },
				new String[] { replacement, replacement });
		// Removing the 7-character {color} shifts everything after it left by 7. start needs no
		// shift because the colored text begins where {color} began. Example: ab{color}xy{/color}
		// gives start 2 and end 11; the text becomes abxy, and end 4 covers xy.
		end -= 7;

		Spannable spannable = new SpannableString(msg);
		// Coloring is skipped when either marker is missing: no {color} leaves start at -1, and no
		// {/color} leaves end at -8.
		if (start != -1 && end >= start) {
			spannable.setSpan(chanceSpanColor, start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// 设置物品名的颜色
		start = msg.indexOf(name);
		// The name span covers the first occurrence of name in the final text and is colored by
		// the item's quality.
		end = start + name.length();
		ForegroundColorSpan nameSpanColor = new ForegroundColorSpan(
				getQualityColor());
		spannable.setSpan(nameSpanColor, start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spannable;
	}

	/**
	 * Same table as in GiftPkgItemInfo: qualities 1 to 6 have their own colors and everything else
	 * gets the fallback color.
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
     * Same asset table as GiftPkgItemInfo.defQualityImg, with out-of-range values using the
     * quality 0 image.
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
}
