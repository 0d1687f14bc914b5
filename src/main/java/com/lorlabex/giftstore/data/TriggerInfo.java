/*
 * Holds one trigger's ids, event fields, icon names, image sources and gift package chain, all
 * filled by parseJsonObject. PayParams reads trigger_id and the three event fields for its trigger
 * accessors and its BI string.
 */
package com.lorlabex.giftstore.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class TriggerInfo {

    public String                               icon_name;
    public String                               icon_default;
    public String                               trigger_id;
    public String                               event_id;
    public String                               event_type;
    public String                               event_value;
    public boolean                              is_pop;
    public boolean                              dot;
    public Map<String, String>                  img_source      = new HashMap<>();
    public GiftPkgChainInfo                     chainInfo;

    /**
     * event_type and event_value are required and throw when missing; the other scalar keys
     * default to empty strings or false.
     */
    public void parseJsonObject(JSONObject jsonObject) throws Exception {
        icon_name = jsonObject.optString("icon_name");
        icon_default = jsonObject.optString("icon_default");
        trigger_id = jsonObject.optString("trigger_id");
        event_id = jsonObject.optString("event_id");
        event_type = jsonObject.getString("event_type");
        event_value = jsonObject.getString("event_value");
        is_pop = jsonObject.optBoolean("is_pop");
        dot = jsonObject.optBoolean("dot");

        final JSONObject imgSourceJsonObject = jsonObject.optJSONObject("img_source");
        // Every key of img_source is copied as a string. The map is not cleared first, so a second
        // parse overwrites matching keys and keeps the rest.
        if (imgSourceJsonObject != null && imgSourceJsonObject.length() != 0) {
            final Iterator<String> stringIterator = imgSourceJsonObject.keys();
            while (stringIterator.hasNext()) {
                final String key = stringIterator.next();
                img_source.put(key, imgSourceJsonObject.optString(key));
            }
        }

        // The chain is always replaced, and it is parsed with package template -1 rather than with
        // a tab's value.
        final JSONObject chainJsonObject = jsonObject.optJSONObject("group_data");
        chainInfo = new GiftPkgChainInfo();
        chainInfo.parseJsonObject(chainJsonObject, -1);
    }
}
