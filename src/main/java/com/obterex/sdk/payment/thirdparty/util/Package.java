/*
 * Holds one package parsed by fromJson. id, name and price must be present or a JSONException
 * stops the parse, while currency and icon fall back to "". getPriceText joins price and currency
 * for the package grid.
 */
package com.obterex.sdk.payment.thirdparty.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A package of a gateway: {"id","name","price","currency","icon"}, icon optional. */
public class Package {
    private final String id;
    private final String name;
    private final String price;
    private final String currency;
    private final String icon;

    /**
     * A failed getString throws before the object exists, so a half-filled Package is never
     * returned.
     */
    private Package(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("name");
        price = json.getString("price");
        currency = json.optString("currency");
        icon = json.optString("icon");
    }

    public static Package fromJson(JSONObject json) throws JSONException {
        return new Package(json);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The price as the window shows it: "4.99 USD". */
    public String getPriceText() {
        // Without a currency, only the price shows: price "120" with no currency gives "120".
        return currency.isEmpty() ? price : price + " " + currency;
    }

    public String getIcon() {
        return icon;
    }
}
