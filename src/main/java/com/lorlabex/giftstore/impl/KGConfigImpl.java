/*
 * Holds the gift store's per-app configuration. initConfigDiff reads the "userInfo" string from
 * the default config and sets the global encryption flag. It then stores a serialized copy of that
 * user info stamped with platform and SDK version, records the diamond balance and language, and
 * forces left-to-right layout. Prices arrive separately through setIapConfig, which fills
 * iapConfig; findPriceInfoByProductId reads those entries and calculateOriginalPrice formats price
 * strings.
 */
package com.lorlabex.giftstore.impl;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;

import com.lorlabex.giftstore.KGApi;
import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.utils.LayoutDirectionUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KGConfigImpl extends KGConfig {


    /**
     * Sent as "sdkVersion" in every user info string built by parseUserInfo.
     */
    private static final String KOA_SDK_VERSION     = "1.97";
    public static final String  FREE_PRODUCT_ID     = "com.obterex.koa.free";

    /**
     * Maps product_id to a five-element array: formatted price, raw price string, currency,
     * product id, and diamond (an empty string when absent). It stays null until setIapConfig
     * parses a list successfully.
     */
    public  ArrayMap<String, String[]>  iapConfig;


    @Override
    public void initConfigDiff(JSONObject defConfigJson) throws JSONException {
        // userInfo is stored as a JSON string, not a nested object; getString throws JSONException
        // if the key is missing, which aborts the whole init.
        JSONObject  userInfoJson = JsonUtil.buildJSONObject(defConfigJson.getString("userInfo"));
        // Encryption is on unless isDecrypt is present and nonzero, because a missing key counts
        // as 0.
        KGApi.mEncrypt = userInfoJson.optInt("isDecrypt", 0) == 0;

        parseUserInfo(userInfoJson);

        this.diamond = userInfoJson.optLong("diamond", 0);

        String  lang = userInfoJson.optString("lang");
        if(!TextUtils.isEmpty(lang)) {
            KGTools.setLang(lang);
        }

        // View.LAYOUT_DIRECTION_LTR exists only from API 17, so older devices skip the call; on
        // newer ones the layout stays left-to-right even for a language set just above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LayoutDirectionUtil.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }


    @Override
    public void parseUserInfo(JSONObject info) {
        // Null or empty input returns early and leaves the previous userInfo string untouched.
        if (info == null || info.length() == 0)
            return;

        JsonUtil.put(info, "platform", "android");
        JsonUtil.put(info, "sdkVersion", KOA_SDK_VERSION);
        this.userInfo = StrUtil.toString(info);
    }


    @Override
    public void updateUserInfo(JSONObject diffInfo) {
        //不需要更新userInfo。
    }


    @Override
    public String[] findPriceInfoByProductId(String productId) {
        // Returns null both when no price list has been loaded yet and when the product is not in
        // the loaded list.
        return iapConfig == null ? null : iapConfig.get(productId);
    }


    @Override
    public String calculateOriginalPrice(String priceMicros, String qualifiedQuantity, String currencySymbol) {
        // BigDecimal keeps the string arithmetic exact, and a non-numeric string throws
        // NumberFormatException to the caller. Example: priceMicros "199000000", quantity "2" and
        // symbol "$" give 398000000 / 100000000 = 3.98, which rounds half-up to one decimal, so
        // the result is "$4.0".
        BigDecimal price    = new BigDecimal(priceMicros);
        BigDecimal quantity = new BigDecimal(qualifiedQuantity);
        BigDecimal million  = new BigDecimal("100000000");
        return "" + currencySymbol + price.multiply(quantity).divide(million, 1, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    @Override
    public void setIapConfig(JSONObject data) {
        try {
            String  method = data.optString("method");
            // An app store list always replaces the current map, whatever was loaded before.
            if("setAppStoreIapList".equals(method)) {
                JSONArray   jsonArray = data.getJSONObject("parameters").getJSONArray("iapConfig");
                ArrayMap<String, String[]>  priceInfo = new ArrayMap<>(jsonArray.length());
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject  jsonObject = jsonArray.getJSONObject(i);
                    String      itemId     = jsonObject.getString("product_id");
                    String      priceMicro = jsonObject.getString("price");
                    String      currency   = jsonObject.getString("currency");
                    // A repeated product_id overwrites the earlier entry, so the last one in the
                    // array wins.
                    priceInfo.put(itemId, new String[] { jsonObject.getString("formattedPrice"), priceMicro, currency, itemId, jsonObject.optString("diamond", "") });
                }

                // Assigned only after every entry has parsed, so a failure midway through the
                // array keeps the old map intact.
                this.iapConfig = priceInfo;
            }
            else if("setDefaultIapList".equals(method)) {
                // The default list acts only as a fallback: it is applied only while no non-empty
                // list is loaded, so it never overrides app store prices. Any other method value
                // is ignored entirely.
                if(this.iapConfig == null || this.iapConfig.isEmpty()) {
                    JSONArray   jsonArray = data.getJSONObject("parameters").getJSONArray("iapConfig");
                    ArrayMap<String, String[]>  priceInfo = new ArrayMap<>(jsonArray.length());
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject  jsonObject = jsonArray.getJSONObject(i);
                        String      itemId     = jsonObject.getString("product_id");
                        String      priceMicro = jsonObject.getString("price");
                        String      currency   = jsonObject.getString("currency");
                        priceInfo.put(itemId, new String[] { jsonObject.getString("formattedPrice"), priceMicro, currency, itemId, jsonObject.optString("diamond", "") });
                    }

                    this.iapConfig = priceInfo;
                }
                else {
                    KGLog.i("[sdk-log-gift-store]", "[KGConfigImpl|setIapConfig]==> already set app store iap config");
                }
            }
        }
        catch (Exception e) {
            // Any missing field or wrong type in the payload ends up here and is only logged, with
            // iapConfig left as it was.
            KGLog.e("[sdk-log-gift-store]", "[KGConfigImpl|setIapConfig]==> parse iap config failed: " + StrUtil
                .toString(data), e);
        }
    }

}
