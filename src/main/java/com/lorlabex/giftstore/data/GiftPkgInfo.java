/*
 * Models one purchasable package inside a group. parseJsonObject fills it from server JSON,
 * including its two item lists and an optional coupon. The price methods then resolve display
 * prices from the price table entry that KGGiftStore's config looks up by productId. In diamond
 * mode, index 4 of that entry is the price; otherwise index 0 is the price and indices 1 and 2
 * feed the original-price calculation. price and originalPrice are cached strings, and the two
 * Spannable builders keep their output until the diamond mode or, for priceSpanned, the player's
 * diamond count changes. toJsonObject and toJsonIdAndNums write the package back out.
 */
package com.lorlabex.giftstore.data;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.animation.AnimationUtil;
import com.lorlabex.giftstore.utils.ComputingUtil;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.component.CenteredImageSpan;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

import kg.sdk.giftstore.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftPkgInfo {

    public String bonusGold;
    public String giftPool;
    public boolean isDefault;
    public String   activity_task_id;
    // data start, from request result
    private   boolean  buyStatus;
    public    Coupon   coupon;
    public    String id;
    private   String payId;
    public    String  discount;
    private   String  price;
    private   String  originalPrice;
    public    String gold;
    public    String md5Code;
    public    String packageId;
    public    String productId;
    public    String mallGroup;
    public    String pkgGroupId;
    public    int    times;
    public    String needTimes;
    public    List<GiftPkgItemInfo> giftPkgItemInfos;
    public    List<GiftPkgItemInfo> receivePkgItemInfos;
    public    String package_label;
    public    int target_score;
    public    int score;
    public    int rec_status;

    /**
     * Starts at -1, so the first priceSpanned call rebuilds the span unless getIsUseDiamond also
     * returns -1.
     */
    private int useDiamond = -1;
    /**
     * Diamond count seen at the last build of priceSpanned; a change triggers a rebuild so the
     * affordability colour stays current.
     */
    private long currentDiamond;
    private SpannableString priceSpanned;
    /**
     * Diamond mode seen at the last build of originalPriceSpanned.
     */
    private boolean originalUseDiamondStatus;
    private SpannableString originalPriceSpanned;

    /**
     * The keys read with get* are required and throw when missing: package_id, product_id,
     * mall_group, discount, times, gold, bonus_gold and md5_code. The other keys default. After a
     * successful parse both item lists are non-null, and each is empty when its array is absent.
     */
    public void parseJsonObject(JSONObject jdata) throws Exception {
        id = jdata.optString("id");
        payId = jdata.optString("pay_id");

        packageId = jdata.getString("package_id");
        productId = jdata.getString("product_id");
        mallGroup = jdata.getString("mall_group");
        pkgGroupId = jdata.optString("package_group_id");
        discount = jdata.getString("discount");
        times = jdata.getInt("times");
        needTimes = jdata.optString("need_times");
        gold = jdata.getString("gold");
        bonusGold = jdata.getString("bonus_gold");
        md5Code = jdata.getString("md5_code");
        giftPool = jdata.optString("gift_pool");
        isDefault = jdata.optBoolean("is_default");

        package_label = jdata.optString("package_label");
        target_score = jdata.optInt("target_score");
        score = jdata.optInt("score");
        rec_status = jdata.optInt("rec_status");

        activity_task_id = jdata.optString("activity_task_id");

        JSONArray jaPkgItemInfos = jdata.optJSONArray("gift_package_item");
        giftPkgItemInfos = new ArrayList<>();
        if (null != jaPkgItemInfos) {
            for (int i = 0; i < jaPkgItemInfos.length(); i++) {
                GiftPkgItemInfo giftPkgItemInfo = new GiftPkgItemInfo();
                giftPkgItemInfo.parseJsonObject(jaPkgItemInfos.getJSONObject(i));
                giftPkgItemInfos.add(giftPkgItemInfo);
            }
        }

        JSONArray jaPkgRewardItemInfos = jdata.optJSONArray("receive_package_item");
        receivePkgItemInfos = new ArrayList<>();
        if (null != jaPkgRewardItemInfos) {
            for (int i = 0; i < jaPkgRewardItemInfos.length(); i++) {
                GiftPkgItemInfo giftPkgItemInfo = new GiftPkgItemInfo();
                giftPkgItemInfo.parseJsonObject(jaPkgRewardItemInfos.getJSONObject(i));
                receivePkgItemInfos.add(giftPkgItemInfo);
            }
        }

        buyStatus=jdata.optBoolean("buy_status",false);
        // An empty coupon object is treated like a missing one, so coupon stays as it was.
        JSONObject jCoupon = jdata.optJSONObject("coupon");
        if (jCoupon != null && jCoupon.length() > 0) {
            coupon = new Coupon(jCoupon);
        }
    }

    /**
     * Looks up the price only when none is cached or isUpdate is true. If the product is not in
     * the config table, the previous value is kept. A price that was never resolved comes back as
     * "" rather than null.
     */
    public String price(boolean isUpdate) {
        if (price == null || isUpdate) {
            KGConfig config = KGGiftStore.get().getConfig();
            String[] productInfo = config.findPriceInfoByProductId(productId);
            if (productInfo != null) {
                if(config.isUseDiamond()){
                    // Diamond mode takes the entry at index 4; the other mode takes index 0.
                    price = productInfo[4];
                }else {
                    price = productInfo[0];
                }
            }
        }
        if (price == null) {
            return "";
        }
        return price;
    }

    public Spannable priceSpanned() {
        KGConfig config = KGGiftStore.get().getConfig();
        int isUseDiamond = config.getIsUseDiamond();
        // Rebuilds when nothing is cached, when the diamond mode changed, or when config.diamond
        // changed since the last build.
        if (priceSpanned == null || isUseDiamond != useDiamond || currentDiamond != config.diamond) {
            currentDiamond = config.diamond;
            useDiamond = isUseDiamond;
            // The asset icon is decoded at 24 scaled units and then resized to 30, both sizes
            // going through KGGiftStore.realSize.
            Bitmap icon = ImgLoader.getDecoder().decodeFromAssets("kg-gift-store/" + "sdk__gift_diamond.png", null,
                    KGGiftStore.realSize(24), KGGiftStore.realSize(24));
            icon = AnimationUtil.changeBitmapSize(icon, KGGiftStore.realSize(30), KGGiftStore.realSize(30));
            if(config.isUseDiamond()){
                // The two leading spaces make room for the icon. The image span covers character 0
                // and character 1 stays as a gap, so price "120" gives "  120" with the icon over
                // the first space.
                priceSpanned = new SpannableString("  "+price(true));
                CenteredImageSpan imageSpan = new CenteredImageSpan(KGTools.getActivity(), icon);
                priceSpanned.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // When the diamond price is higher than config.diamond, everything after the icon
                // gets a fixed colour. For example, a price of 120 with 100 held is coloured,
                // while 120 held is not.
                if (diamond(true)>config.diamond) {
                    priceSpanned.setSpan(new ForegroundColorSpan(Color.parseColor("#e45050")), 1, priceSpanned.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }else {
                // Outside diamond mode the plain refreshed price is used, with no icon and no
                // colour.
                priceSpanned = new SpannableString(price(true));
            }
        }
        return priceSpanned;
    }

    public String [] getProductInfo(){
        KGConfig channelConfig = KGGiftStore.get().getConfig();
        return  channelConfig.findPriceInfoByProductId(productId);
    }

    public String getPayId(){
        return payId;
    }

    /**
     * Returns the localized free label from resources; the package's own data plays no part.
     */
    public String free() {
        return UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__free);
    }
    
    public boolean isFree() {
        // Whether a package is free depends only on payId matching one fixed identifier, not on
        // its price.
        return "com.obterex.koa.free".equals(payId);
    }

    public String originalPrice() {
        return originalPrice(false);
    }

    /**
     * Refreshes price and originalPrice from the same table entry, so this call also overwrites
     * the cached price. In diamond mode, ComputingUtil computes the original from the index-4
     * price and discount. Otherwise config.calculateOriginalPrice gets index 1, discount and index
     * 2.
     */
    public String originalPrice(boolean isUpdate) {
        if (originalPrice == null || isUpdate) {
            KGConfig config = KGGiftStore.get().getConfig();
            String[] productInfo = config.findPriceInfoByProductId(productId);
            if (productInfo != null) {
                if (config.isUseDiamond()){
                    price = productInfo[4];
                    originalPrice = ""+ComputingUtil.calPkgOriginalPrice(productInfo[4],discount);
                }else {
                    price = productInfo[0];
                    originalPrice = config.calculateOriginalPrice(productInfo[1], discount,productInfo[2]);

                }
            }
        }
        if (originalPrice == null) {
            return "";
        }
        return originalPrice;
    }

    /**
     * Always recomputes, ignoring the cache, from the current table entry and the given
     * oldDiamond. The results are stored in price and originalPrice, so later cached reads return
     * them.
     */
    public String mysteryStoreOriginalPrice(long oldDiamond) {
        KGConfig config = KGGiftStore.get().getConfig();
        String[] productInfo = config.findPriceInfoByProductId(productId);
        if (productInfo != null) {
            if (config.isUseDiamond()){
                price = productInfo[4];
                originalPrice = ""+ ComputingUtil.calMysteryDiamondOriginalPrice(productInfo[4], oldDiamond);
            }else {
                price = productInfo[0];
                originalPrice = ComputingUtil.calMysteryOriginalPrice(productInfo[1],oldDiamond,productInfo[2]);
            }
        }
        if (originalPrice == null) {
            return "";
        }
        return originalPrice;
    }

    /**
     * Returns 0 outside diamond mode, and also when the refreshed price string is not a plain
     * integer such as "" or "12.5". Any exception from the lookup is swallowed as well.
     */
    public long diamond(boolean isUpdate){
        long diamond = 0;
        try {
            if(KGGiftStore.get().getConfig().isUseDiamond()){
                diamond = Long.parseLong(price(true));
            }
        }catch (Exception ignored){
        }
        return diamond;
    }

    public Spannable originalPriceSpanned() {
        KGConfig config = KGGiftStore.get().getConfig();
        // Rebuilds only when nothing is cached or the diamond mode changed; unlike priceSpanned it
        // does not follow the diamond count. Each rebuild forces originalPrice(true).
        if (originalPriceSpanned == null || originalUseDiamondStatus != config.isUseDiamond()) {
            originalUseDiamondStatus = config.isUseDiamond();
            if (config.isUseDiamond()) {
                Bitmap icon = ImgLoader.getDecoder().decodeFromAssets("kg-gift-store/" + "sdk__gift_diamond.png", null,
                        KGGiftStore.realSize(24), KGGiftStore.realSize(24));
                icon = AnimationUtil.changeBitmapSize(icon, KGGiftStore.realSize(30), KGGiftStore.realSize(30));
                originalPriceSpanned = new SpannableString("  " + originalPrice(true));
                CenteredImageSpan imageSpan = new CenteredImageSpan(KGTools.getActivity(), icon);
                originalPriceSpanned.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                originalPriceSpanned = new SpannableString(originalPrice(true));
            }
        }
        return originalPriceSpanned;
    }

    public boolean buyStatus(){
        return buyStatus;
    }

    public String bonusGold() {
        String ret = UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__reward_worths_gold_coins);
        String goldStr = Util.formatGold(bonusGold, "");
        // Puts the formatted gold amount in place of the "{0}" placeholder in the localized
        // string.
        return StrUtil.format(ret, "{0}", goldStr);
    }

    /**
     * times 1 gives the once-only label; 2 to 99 gives the remaining-count label with the number
     * filled in. Zero, negative values, and 100 or more give "".
     */
    public String timesHint() {
        if (times == 1) {
            return UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__only_once);
        } else if (times > 1 && times < 100) {
            return StrUtil.format(UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__remaining_count), "{0}", Integer.toString(times));
        } else {
            return "";
        }
    }

    /**
     * Writes back only the raw fields and gift_package_item. receive_package_item, coupon, buy
     * status, scores and labels are left out, so parsing this output loses them.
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
        JSONArray jaPkgItemInfos = new JSONArray();
        if (null != giftPkgItemInfos) {
            for (GiftPkgItemInfo giftPkgItemInfo : giftPkgItemInfos) {
                jaPkgItemInfos.put(giftPkgItemInfo.toJsonObject());
            }
        }
        JsonUtil.put(json, "gift_package_item", jaPkgItemInfos);

        return json;
    }

    public String toJsonIdAndNums() {
        StringBuilder buff = new StringBuilder();
        buff.append('{');
        // Builds JSON object text by hand, mapping each itemId to its nums as a string. For
        // example, items (a,3) and (b,5) give {"a":"3","b":"5"}.
        for (GiftPkgItemInfo giftPkgItemInfo : giftPkgItemInfos) {
            buff.append('\"').append(giftPkgItemInfo.itemId).append('\"').append(':').append('\"').append(giftPkgItemInfo.nums).append('\"').append(',');
        }
        // Drops the trailing comma. With no items the length is 1, so the result is "{}".
        if (buff.length() > 1)
            buff.setLength(buff.length() - 1);
        buff.append('}');
        return buff.toString();
    }

}
