/*
 * Holds one gift package read from a JSON object: its ids, discount, purchase-count limits, gold
 * amounts and a list of items, each parsed by GiftPkgItemInfo. The price and original price are
 * never read from the JSON. They are looked up by productId in the store config on first use and
 * then cached in fields. toJsonObject writes back the keys parseJsonObject reads except
 * buy_status, so a round trip leaves buyStatus false. The display helpers fetch localized
 * templates through the current activity.
 */
package com.lorlabex.giftstore.user;

import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftPkgInfo {

    public  String         mallGroup;

    public String          pkgGroupId;

    public String          packageId;

    public  String         productId;

    public String          id;

    private String         payId;

    public String          giftPool;

    public  String         md5Code;

    private String         price;

    private String         originalPrice;

    private String         bonusGold;

    public  List<GiftPkgItemInfo> giftPkgItemInfos;

    public  String         discount;

    public  String         gold;

    public  String         needTimes;

    public  int            times;

    private boolean        buyStatus;

    public  boolean        isDefault;


    /**
     * The get* calls throw when a key is missing, so package_id, product_id, mall_group,
     * package_group_id, discount, times, gold, bonus_gold, md5_code, gift_pool and
     * gift_package_item are required, while the opt* keys default to empty text or false. A throw
     * partway leaves the earlier fields already assigned.
     */
    public void parseJsonObject(JSONObject jsonObject) throws Exception {
        id = jsonObject.optString("id");
        payId = jsonObject.optString("pay_id");

        packageId = jsonObject.getString("package_id");
        productId = jsonObject.getString("product_id");
        mallGroup = jsonObject.getString("mall_group");
        pkgGroupId = jsonObject.getString("package_group_id");

        discount = jsonObject.getString("discount");
        times = jsonObject.getInt("times");
        needTimes = jsonObject.optString("need_times");
        gold = jsonObject.getString("gold");
        bonusGold = jsonObject.getString("bonus_gold");
        md5Code = jsonObject.getString("md5_code");
        giftPool = jsonObject.getString("gift_pool");
        isDefault = jsonObject.optBoolean("is_default");

        JSONArray giftPackageItemConfigArray = jsonObject.getJSONArray("gift_package_item");

        // A fresh list is made on each call, so parsing again replaces the items instead of
        // appending to them; one item that fails to parse aborts the whole parse.
        giftPkgItemInfos = new ArrayList<>();
        for (int i = 0; i < giftPackageItemConfigArray.length(); i++) {
            GiftPkgItemInfo giftPkgItemInfo = new GiftPkgItemInfo();
            giftPkgItemInfo.parseJsonObject(giftPackageItemConfigArray.getJSONObject(i));
            giftPkgItemInfos.add(giftPkgItemInfo);
        }

        buyStatus = jsonObject.optBoolean("buy_status", false);
    }

    public String price() {
        // Only a successful lookup is cached; when the config has no entry for productId the
        // method returns null and tries the lookup again on the next call.
        if (price == null) {
            String[] priceInfo = KGGiftStore.get().getConfig().findPriceInfoByProductId(productId);
            if (priceInfo != null) {
                price = priceInfo[0];
            }
        }

        return price;
    }

    public String free() { return UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__free); }

    public boolean isFree() { return "com.obterex.koa.free".equals(payId); }

    public String originalPrice() {

        // Also fills price from the same lookup, so either getter can populate it. Entry 1 is the
        // base value and entry 2 goes with discount into the config's calculation, so the entry
        // needs at least three elements.
        if (originalPrice == null) {
            KGConfig kgConfig = KGGiftStore.get().getConfig();
            String[] priceInfo = kgConfig.findPriceInfoByProductId(productId);
            if (priceInfo != null) {
                price = priceInfo[0];

                String originalPriceValue = priceInfo[1];
                originalPrice = kgConfig.calculateOriginalPrice(originalPriceValue, discount, priceInfo[2]);
            }
        }

        return originalPrice;
    }

    public boolean buyStatus() { return buyStatus; }

    public String bonusGold() {
        // Puts the formatted bonus gold into the {0} slot of the localized reward template.
        return StrUtil.format(UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__reward_worths_gold_coins), "{0}", Util.formatGold(bonusGold, ""));
    }

    /**
     * A times of 1 gives the only-once text, 0 or more than 1 gives the remaining-count text with
     * the number (e.g. times 3 shows 3), and a negative count gives empty text.
     */
    public String timesHint() {

        // 有且仅有一次
        if (this.times == 1) {
            return UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__only_once);
        }
        // 剩余次数
        if ((this.times > 1) || (this.times == 0)) {
            return StrUtil.format(UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__remaining_count), "{0}", Integer.toString(this.times));
        }

        return "";
    }

    /**
     * Mirrors parseJsonObject's keys so PayParams can store the package and rebuild it later;
     * price, originalPrice and buy_status are not written.
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "id", id);
        JsonUtil.put(json, "pay_id", payId);
        JsonUtil.put(json, "package_id", packageId);
        JsonUtil.put(json, "product_id", productId);
        JsonUtil.put(json, "mall_group", mallGroup);
        JsonUtil.put(json, "package_group_id", pkgGroupId);

        JsonUtil.put(json, "discount", discount);
        JsonUtil.put(json, "times", times);
        JsonUtil.put(json, "need_times", needTimes);
        JsonUtil.put(json, "gold", gold);
        JsonUtil.put(json, "bonus_gold", bonusGold);
        JsonUtil.put(json, "md5_code", md5Code);
        JsonUtil.put(json, "gift_pool", giftPool);
        JsonUtil.put(json, "is_default", isDefault);

        JSONArray array = new JSONArray();
        for (GiftPkgItemInfo info : giftPkgItemInfos) {
            array.put(info.toJsonObject());
        }

        JsonUtil.put(json, "gift_package_item", array);

        return json;
    }

    /**
     * Builds a flat object text that maps each itemId to its nums, both quoted: items A with 2 and
     * B with 5 give {"A":"2","B":"5"}.
     */
    public String toJsonIdAndNums() {

        StringBuilder builder = new StringBuilder();
        builder.append('{');

        for (GiftPkgItemInfo info : giftPkgItemInfos) {
            builder.append('"').append(info.itemId).append('"');
            builder.append(':');
            builder.append('"').append(info.nums).append('"');
            builder.append(',');
        }

        // A length above 1 means at least one pair was added, so the trailing comma is dropped; an
        // empty item list yields {}.
        if (builder.length() > 1) {
            builder.setLength(builder.length() - 1);
        }

        builder.append('}');

        return builder.toString();
    }
}
